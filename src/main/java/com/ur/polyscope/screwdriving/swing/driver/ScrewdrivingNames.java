package com.ur.polyscope.screwdriving.swing.driver;

/**
 * The component names that the screwdriving views carry and the UI drivers look for.
 */
public interface ScrewdrivingNames {
  String okInputComboBox();

  String nokInputComboBox();

  String startOutputComboBox();

  String followScrewCheckBox();

  String addHandlerButton();

  String handlerTypeComboBox();

  /**
   * The undefined handler's button for one handler type, by the type's name().
   */
  String handlerTypeButton(String handlerTypeName);
}
