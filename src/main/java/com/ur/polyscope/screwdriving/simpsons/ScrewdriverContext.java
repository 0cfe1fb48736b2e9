package com.ur.polyscope.screwdriving.simpsons;

/**
 * One driver's capabilities definition and whether the driver may register capabilities now
 * (only while its configureScrewdriver runs).
 */
public class ScrewdriverContext {
  private final CapabilitiesDefinition capabilitiesDefinition = new CapabilitiesDefinition(false);
  private boolean capabilityRegistrationAllowed;

  public CapabilitiesDefinition getCapabilitiesDefinition() {
    return capabilitiesDefinition;
  }

  public boolean isCapabilityRegistrationAllowed() {
    return capabilityRegistrationAllowed;
  }

  public void setCapabilityRegistrationAllowed(boolean capabilityRegistrationAllowed) {
    this.capabilityRegistrationAllowed = capabilityRegistrationAllowed;
  }
}
