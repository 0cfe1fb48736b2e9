// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.urcaps.extensions.installationnodecontribution.menu;

import javax.swing.Icon;

/** An installation node that names the Installation screen section it belongs to, and its title and logo there. */
public interface InstallationMenuCategory {
  InstallationMenu getInstallationMenu();

  String getTitle();

  Icon getLogo();

  enum InstallationMenu {
    GENERAL
  }
}
