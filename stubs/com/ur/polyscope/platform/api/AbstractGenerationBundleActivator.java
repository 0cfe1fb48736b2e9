// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.platform.api;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** Reads the robot generation (system property polyscope.generation, g5 when unset) on start. */
public abstract class AbstractGenerationBundleActivator implements BundleActivator {
  private GenerationService.Generation generation;

  public void start(BundleContext context) {
    generation = GenerationService.Generation.valueOf(System.getProperty("polyscope.generation", "g5").toUpperCase());
  }

  protected GenerationService.Generation getGeneration() {
    return generation;
  }
}
