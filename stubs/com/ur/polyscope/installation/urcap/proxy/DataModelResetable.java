// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.installation.urcap.proxy;

public interface DataModelResetable {
  void finalizeDataModelReset();

  boolean isFinalizeRequired();
}
