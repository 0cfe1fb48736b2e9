/*
 * Hands a driver the capability service it registers through. The service is fixed at
 * construction, and the same instance is returned on every call.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.CapabilityService;

/**
 * Handed to a driver's configureScrewdriver.
 */
public class ScrewdriverConfigurationImpl implements ScrewdriverConfiguration {
  private final CapabilityService capabilityService;

  public ScrewdriverConfigurationImpl(CapabilityService capabilityService) {
    this.capabilityService = capabilityService;
  }

  @Override
  public CapabilityService getCapabilityService() {
    return capabilityService;
  }
}
