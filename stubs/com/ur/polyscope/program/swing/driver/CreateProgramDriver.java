// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.program.swing.driver;

public interface CreateProgramDriver {
  /** Starts a new empty program; the old one is thrown away. */
  void createNewAndDiscard();
}
