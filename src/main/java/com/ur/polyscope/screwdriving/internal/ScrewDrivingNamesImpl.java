/*
 * Returns fixed Swing component names that the screwdriving views set on their lists, check box
 * and buttons, with prefixes by area: installation, program and handler.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingNames;

public class ScrewDrivingNamesImpl implements ScrewdrivingNames {
  @Override
  public String okInputComboBox() {
    return "screwdriving.installation.okInput";
  }

  @Override
  public String nokInputComboBox() {
    return "screwdriving.installation.nokInput";
  }

  @Override
  public String startOutputComboBox() {
    return "screwdriving.installation.startOutput";
  }

  @Override
  public String followScrewCheckBox() {
    return "screwdriving.program.followScrew";
  }

  @Override
  public String addHandlerButton() {
    return "screwdriving.program.addHandler";
  }

  @Override
  public String handlerTypeComboBox() {
    return "screwdriving.handler.type";
  }

  @Override
  public String handlerTypeButton(String handlerTypeName) {
    // One name per handler type: a type named Retry gives screwdriving.handler.type.Retry.
    return "screwdriving.handler.type." + handlerTypeName;
  }
}
