/*
 * Gives a driver the host's localization by looking it up anew through the installation API
 * provider on each call. Only the provider is stored.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.urcap.api.contribution.driver.screwdriver.SystemConfiguration;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.domain.system.localization.Localization;

/**
 * The host's system settings as a driver sees them in configureInstallation.
 */
public class SystemConfigurationImpl implements SystemConfiguration {
  private final InstallationAPIProvider installationAPIProvider;

  public SystemConfigurationImpl(InstallationAPIProvider installationAPIProvider) {
    this.installationAPIProvider = installationAPIProvider;
  }

  @Override
  public Localization getLocalization() {
    // Walks from the system API to its settings to their localization each time this is called.
    return installationAPIProvider.getSystemAPI().getSystemSettings().getLocalization();
  }
}
