/*
 * Produces a fixed series of screenshots by driving the UI through the screwdriving installation
 * node, program node and handler screens. Every driver and the screenshot persistence are supplied
 * through the injected constructor. initEnvironment does nothing, so all work happens in
 * makeScreenshots. That method runs its steps in strict order, and each save captures the screen
 * as the preceding steps left it. Reordering the calls would change what each named image shows.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.polyscope.driver.api.installation.InstallationScreenDriver;
import com.ur.polyscope.driver.api.installation.InstallationSectionName;
import com.ur.polyscope.driver.api.program.ProgramScreenDriver;
import com.ur.polyscope.program.swing.driver.CreateProgramDriver;
import com.ur.polyscope.screenshot.ScreenshotBuilderContribution;
import com.ur.polyscope.screenshot.ScreenshotPersistence;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingHandlerDriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingInstallationDriver;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingProgramDriver;

import javax.inject.Inject;

public class ScrewDrivingScreenshotContribution implements ScreenshotBuilderContribution {

  private ScrewdrivingInstallationDriver screwdrivingInstallationDriver;
  private ScrewdrivingProgramDriver screwdrivingProgramDriver;
  private ScrewdrivingHandlerDriver screwdrivingHandlerDriver;
  private ScreenshotPersistence screenshotPersistence;
  private InstallationScreenDriver installationScreenDriver;
  private ProgramScreenDriver programScreenDriver;
  private CreateProgramDriver createProgramDriver;

  @Inject
  public ScrewDrivingScreenshotContribution(ScrewdrivingInstallationDriver screwdrivingInstallationDriver,
          ScrewdrivingProgramDriver screwdrivingProgramDriver,
          ScrewdrivingHandlerDriver screwdrivingHandlerDriver,
          ScreenshotPersistence screenshotPersistence,
          InstallationScreenDriver installationScreenDriver, ProgramScreenDriver programScreenDriver,
          CreateProgramDriver createProgramDriver) {
    this.screwdrivingInstallationDriver = screwdrivingInstallationDriver;
    this.screwdrivingProgramDriver = screwdrivingProgramDriver;
    this.screwdrivingHandlerDriver = screwdrivingHandlerDriver;
    this.screenshotPersistence = screenshotPersistence;
    this.installationScreenDriver = installationScreenDriver;
    this.programScreenDriver = programScreenDriver;
    this.createProgramDriver = createProgramDriver;
  }

  @Override
  public void initEnvironment() {
  }

  @Override
  public void makeScreenshots() {
    // Begins from a new program, and repeats the same call at the end, so the run both starts and
    // finishes on a new program.
    createProgramDriver.createNewAndDiscard();
    /*
     * installation node
     */
    installationScreenDriver.select();
    // The screwdriving installation node is reached through the GENERAL section, which must be
    // selected first.
    installationScreenDriver.selectSection(InstallationSectionName.GENERAL);
    screwdrivingInstallationDriver.selectScrewdrivingNode();
    screenshotPersistence.save("screwdriving_installation_node");
    // The signals are set after the installation screenshot, so the saved image shows the node
    // before any signal is chosen.
    screwdrivingInstallationDriver.setOKSignal("digital_in[0]");
    screwdrivingInstallationDriver.setNOKSignal("digital_in[1]");
    screwdrivingInstallationDriver.setStartSignal("digital_out[1]");
    // Switches to the program screen; the program steps below expect it to be showing.
    programScreenDriver.select();

    // Program node
    screwdrivingProgramDriver.addScrewdrivingNode();
    screenshotPersistence.save("screwdriving_program_node");
    // Follow screw is toggled after the program node screenshot, so that image shows the initial
    // setting.
    screwdrivingProgramDriver.toggleFollowScrew();
    screwdrivingProgramDriver.addHandler();
    // addHandler leaves an undefined handler, and the driver must navigate to it before a type can
    // be picked.
    screwdrivingHandlerDriver.navigateToFirstUndefinedHandler();
    // Handler Until
    screenshotPersistence.save("screwdriving_undefined_handler");
    // The first type is chosen from the undefined handler; each later type replaces it through the
    // dropdown on the same handler, with one save after each choice.
    screwdrivingHandlerDriver.selectHandlerFromUndefined(ScrewdrivingHandlerDriver.HandlerType.UNTIL_OK);
    screenshotPersistence.save("screwdriving_until_ok");
    screwdrivingHandlerDriver.selectHandlerFromDropDown(ScrewdrivingHandlerDriver.HandlerType.UNTIL_DISTANCE);
    screenshotPersistence.save("screwdriving_until_distance");
    screwdrivingHandlerDriver.selectHandlerFromDropDown(ScrewdrivingHandlerDriver.HandlerType.UNTIL_TIME);
    screenshotPersistence.save("screwdriving_until_time");
    screwdrivingHandlerDriver.selectHandlerFromDropDown(ScrewdrivingHandlerDriver.HandlerType.UNTIL_EXPRESSION);
    screenshotPersistence.save("screwdriving_until_expression");
    // Handler Error
    screwdrivingProgramDriver.selectScrewdrivingNode();
    screwdrivingProgramDriver.addHandler();
    screwdrivingHandlerDriver.navigateToFirstUndefinedHandler();
    // The error types follow the same pattern as the until types: an undefined pick first, then
    // dropdown changes.
    screwdrivingHandlerDriver.selectHandlerFromUndefined(ScrewdrivingHandlerDriver.HandlerType.ERROR_NOK);
    screenshotPersistence.save("screwdriving_error_nok");
    screwdrivingHandlerDriver.selectHandlerFromDropDown(ScrewdrivingHandlerDriver.HandlerType.ERROR_DISTANCE);
    screenshotPersistence.save("screwdriving_error_distance");
    screwdrivingHandlerDriver.selectHandlerFromDropDown(ScrewdrivingHandlerDriver.HandlerType.ERROR_TIMEOUT);
    screenshotPersistence.save("screwdriving_error_timeout");
    createProgramDriver.createNewAndDiscard();
  }
}
