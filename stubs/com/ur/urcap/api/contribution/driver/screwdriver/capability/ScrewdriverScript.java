// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.driver.screwdriver.capability;

import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.domain.script.ScriptWriter;

public interface ScrewdriverScript {
  void generateScript(ScriptWriter scriptWriter, ScrewdriverParameters parameters);
}
