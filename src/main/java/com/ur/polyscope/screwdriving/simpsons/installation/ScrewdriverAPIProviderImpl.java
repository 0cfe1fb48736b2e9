/*
 * Carries the host's pose factory, system API and IO model to a driver. All three are fixed at
 * construction, and each getter returns the instance it was given.
 */
package com.ur.polyscope.screwdriving.simpsons.installation;

import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverAPIProvider;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.value.PoseFactory;

/**
 * The host APIs a driver gets in configureScrewdriver and configureInstallation.
 */
public class ScrewdriverAPIProviderImpl implements ScrewdriverAPIProvider {
  private final PoseFactory poseFactory;
  private final SystemAPI systemAPI;
  private final IOModel ioModel;

  /**
   * No argument is checked, so a null passed here is returned as it is by its getter.
   */
  public ScrewdriverAPIProviderImpl(PoseFactory poseFactory, SystemAPI systemAPI, IOModel ioModel) {
    this.poseFactory = poseFactory;
    this.systemAPI = systemAPI;
    this.ioModel = ioModel;
  }

  @Override
  public PoseFactory getPoseFactory() {
    return poseFactory;
  }

  @Override
  public SystemAPI getSystemAPI() {
    return systemAPI;
  }

  @Override
  public IOModel getIOModel() {
    return ioModel;
  }
}
