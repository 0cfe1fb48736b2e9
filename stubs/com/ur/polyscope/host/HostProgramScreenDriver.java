// Stand-in for the host program (not the maker's code): drives the Program screen for screenshots.
package com.ur.polyscope.host;

import com.ur.polyscope.driver.api.program.ProgramScreenDriver;

import java.awt.Container;

public class HostProgramScreenDriver implements ProgramScreenDriver {
  private final HostWindow window;

  public HostProgramScreenDriver(HostWindow window) {
    this.window = window;
  }

  @Override
  public void select() {
    window.selectProgramTab();
  }

  @Override
  public void insertNode(String title) {
    window.insertNode(title);
  }

  @Override
  public void selectNode(String title, boolean undefinedOnly) {
    window.selectProgramNode(title, undefinedOnly);
  }

  @Override
  public Container getScreen() {
    return window.getProgramScreen();
  }
}
