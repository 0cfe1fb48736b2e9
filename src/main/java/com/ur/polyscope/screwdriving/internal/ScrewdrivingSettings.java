/*
 * Reads the sdEnabled flag from screwdriving.properties and treats a missing key as true.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.lang.persist.WriteableModuleSettings;

class ScrewdrivingSettings {
  private static WriteableModuleSettings settings = new WriteableModuleSettings("screwdriving.properties");

  private ScrewdrivingSettings() {
  }

  static boolean isScrewdrivingEnabled() {
    return settings.properties().getBoolean("sdEnabled", true);
  }
}
