package com.ur.polyscope.screwdriving.simpsons.installation;

import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgramList;

import java.util.List;

/**
 * The programs a screwdriver offers; a driver fills it through addAll.
 */
public interface ProgramList extends ScrewdriverProgramList {
  List<ScrewdriverProgram> getPrograms();
}
