// Stand-in for the host program (not the maker's code): drives the Installation screen for screenshots.
package com.ur.polyscope.host;

import com.ur.polyscope.driver.api.installation.InstallationScreenDriver;
import com.ur.polyscope.driver.api.installation.InstallationSectionName;

import java.awt.Container;

public class HostInstallationScreenDriver implements InstallationScreenDriver {
  private final HostWindow window;

  public HostInstallationScreenDriver(HostWindow window) {
    this.window = window;
  }

  @Override
  public void select() {
    window.selectInstallationTab();
  }

  /** The stand-in lists all nodes in one section. */
  @Override
  public void selectSection(InstallationSectionName sectionName) {
  }

  @Override
  public void selectNode(String title) {
    window.showInstallationNode(title);
  }

  @Override
  public Container getScreen() {
    return window.getInstallationScreen();
  }
}
