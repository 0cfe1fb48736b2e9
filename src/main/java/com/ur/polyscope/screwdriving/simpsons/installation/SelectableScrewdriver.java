package com.ur.polyscope.screwdriving.simpsons.installation;

import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * An entry of the installation node's screwdriver list other than the user-defined screwdriver.
 */
public interface SelectableScrewdriver {
  String getTitle(Locale locale);

  ImageIcon getLogo();

  /**
   * The driver's own configuration view, or null when there is none.
   */
  BasicScrewdriverInstallationNodeView getView();

  void updateWrappedView();

  boolean isConfiguredCorrectly();
}
