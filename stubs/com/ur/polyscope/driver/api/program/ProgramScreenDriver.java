// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.driver.api.program;

import java.awt.Container;

public interface ProgramScreenDriver {
  void select();

  /** Inserts a node of the program node service with this title at the end of the program and shows it. */
  void insertNode(String title);

  /** Shows the first node whose title starts with this text; with undefinedOnly, the first such undefined node. */
  void selectNode(String title, boolean undefinedOnly);

  /** The Program screen, where a driver looks for components by name. */
  Container getScreen();
}
