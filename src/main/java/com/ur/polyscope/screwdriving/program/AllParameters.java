package com.ur.polyscope.screwdriving.program;

import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;

/**
 * The operation parameters a screwdriving node registers for its capability functions.
 */
public interface AllParameters extends ScrewdriverParameters {
}
