// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.urcaps.extensions.programnodecontribution.menu;

/** A program node that names the Program screen menu it is offered in. */
public interface ProgramMenuCategory {
  ProgramMenu getProgramMenu();

  enum ProgramMenu {
    BASIC,
    ADVANCED
  }
}
