package com.ur.polyscope.screwdriving.simpsons;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * A service of another plug-in that this module wraps; knows which plug-in provides it.
 */
public abstract class AbstractProxiedService {
  private final Class<?> serviceClass;

  protected AbstractProxiedService(Class<?> serviceClass) {
    this.serviceClass = serviceClass;
  }

  /**
   * The providing bundle's symbolic name, or the class's package name when the class was not loaded
   * from a bundle.
   */
  public String getSymbolicName() {
    Bundle bundle = FrameworkUtil.getBundle(serviceClass);
    return bundle != null ? bundle.getSymbolicName() : serviceClass.getPackage().getName();
  }
}
