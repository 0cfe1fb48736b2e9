// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.driver.screwdriver;

import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.value.PoseFactory;

public interface ScrewdriverAPIProvider {
  PoseFactory getPoseFactory();

  SystemAPI getSystemAPI();

  IOModel getIOModel();
}
