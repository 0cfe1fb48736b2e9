package com.ur.polyscope.screwdriving.swing.driver;

import com.ur.polyscope.driver.api.program.ProgramScreenDriver;
import com.ur.polyscope.screwdriving.internal.TextResource;

import javax.inject.Inject;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;

/**
 * Drives a screwdriving handler node as a user would: selects the first undefined handler and
 * picks its type, first from the undefined view's buttons, later from the type drop-down.
 */
public class ScrewdrivingHandlerDriver {

  /**
   * The handler types a driver user can pick, each mapped to the module's handler type.
   */
  public enum HandlerType {
    UNTIL_OK(com.ur.polyscope.screwdriving.handlers.HandlerType.HANDLER_UNTIL_OK),
    UNTIL_TIME(com.ur.polyscope.screwdriving.handlers.HandlerType.HANDLER_UNTIL_TIME),
    UNTIL_DISTANCE(com.ur.polyscope.screwdriving.handlers.HandlerType.HANDLER_UNTIL_DISTANCE),
    UNTIL_EXPRESSION(com.ur.polyscope.screwdriving.handlers.HandlerType.HANDLER_UNTIL_EXPRESSION),
    ERROR_NOK(com.ur.polyscope.screwdriving.handlers.HandlerType.HANDLER_ERROR_NOT_OK),
    ERROR_DISTANCE(com.ur.polyscope.screwdriving.handlers.HandlerType.HANDLER_ERROR_DISTANCE),
    ERROR_TIMEOUT(com.ur.polyscope.screwdriving.handlers.HandlerType.HANDLER_ERROR_TIMEOUT);

    private final com.ur.polyscope.screwdriving.handlers.HandlerType handlerType;

    HandlerType(com.ur.polyscope.screwdriving.handlers.HandlerType handlerType) {
      this.handlerType = handlerType;
    }

    public com.ur.polyscope.screwdriving.handlers.HandlerType getHandlerType() {
      return handlerType;
    }
  }

  private final ScrewdrivingNames names;
  private final TextResource textResource;
  private final ProgramScreenDriver programScreenDriver;

  @Inject
  public ScrewdrivingHandlerDriver(ScrewdrivingNames names, TextResource textResource,
          ProgramScreenDriver programScreenDriver) {
    this.names = names;
    this.textResource = textResource;
    this.programScreenDriver = programScreenDriver;
  }

  /**
   * An undefined handler's title starts with the until text.
   */
  public void navigateToFirstUndefinedHandler() {
    programScreenDriver.selectNode(textResource.until(), true);
  }

  public void selectHandlerFromUndefined(HandlerType type) {
    String buttonName = names.handlerTypeButton(type.getHandlerType().name());
    ScrewdrivingInstallationDriver.find(programScreenDriver.getScreen(), buttonName, AbstractButton.class).doClick();
  }

  public void selectHandlerFromDropDown(HandlerType type) {
    JComboBox<?> comboBox = ScrewdrivingInstallationDriver.find(programScreenDriver.getScreen(),
            names.handlerTypeComboBox(), JComboBox.class);
    ScrewdrivingInstallationDriver.selectItem(comboBox, type.getHandlerType());
  }
}
