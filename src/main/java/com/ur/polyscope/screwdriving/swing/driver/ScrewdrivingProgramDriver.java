/*
 * Carries out program-screen actions as a user would. It inserts or selects the node by its
 * localized title, and it clicks the follow-screw check box or the add-handler button by component
 * name. Clicks rely on the depth-first lookup in ScrewdrivingInstallationDriver.
 */
package com.ur.polyscope.screwdriving.swing.driver;

import com.ur.polyscope.driver.api.program.ProgramScreenDriver;
import com.ur.polyscope.screwdriving.internal.TextResource;

import javax.inject.Inject;
import javax.swing.AbstractButton;

/**
 * Drives the screwdriving program node as a user would: inserts and selects it, toggles follow
 * screw and adds handlers.
 */
public class ScrewdrivingProgramDriver {

  private final ScrewdrivingNames names;
  private final TextResource textResource;
  private final ProgramScreenDriver programScreenDriver;

  @Inject
  public ScrewdrivingProgramDriver(ScrewdrivingNames names, TextResource textResource,
          ProgramScreenDriver programScreenDriver) {
    this.names = names;
    this.textResource = textResource;
    this.programScreenDriver = programScreenDriver;
  }

  public void addScrewdrivingNode() {
    programScreenDriver.insertNode(textResource.screwdriving());
  }

  public void selectScrewdrivingNode() {
    programScreenDriver.selectNode(textResource.screwdriving(), false);
  }

  public void toggleFollowScrew() {
    click(names.followScrewCheckBox());
  }

  public void addHandler() {
    click(names.addHandlerButton());
  }

  /**
   * The lookup throws IllegalStateException when no AbstractButton carries this name. doClick
   * fires the button's listeners, so each toggleFollowScrew call flips the check box once.
   */
  private void click(String buttonName) {
    ScrewdrivingInstallationDriver.find(programScreenDriver.getScreen(), buttonName, AbstractButton.class).doClick();
  }
}
