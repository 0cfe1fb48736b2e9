// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.driver.screwdriver;

import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;

/** What one screwdriving operation asks of the driver. */
public interface ScrewdriverParameters {
  ScrewdriverProgram getScrewdriverProgram();

  ScrewdriverOperationType getScrewdriverOperationType();
}
