// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.driver.api.installation;

import java.awt.Container;

public interface InstallationScreenDriver {
  void select();

  void selectSection(InstallationSectionName sectionName);

  /** Shows the installation node with this title. */
  void selectNode(String title);

  /** The Installation screen, where a driver looks for components by name. */
  Container getScreen();
}
