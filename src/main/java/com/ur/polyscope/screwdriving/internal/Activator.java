/*
 * Registers this bundle's OSGi services when the bundle starts. It always registers a
 * ServicesBinder carrying the platform generation. Only when ScrewdrivingSettings reports
 * screwdriving enabled does it also register the node services and create a ProxyScrewdriver. The
 * installation and program node services share one ScrewdrivingProgramContext and carry the
 * COMPOSITE=SCREWDRIVER property. The handler and machine error services carry no properties.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.injection.ServicesBinder;
import com.ur.polyscope.platform.api.AbstractGenerationBundleActivator;
import com.ur.polyscope.screwdriving.handlers.MachineErrorProgramNodeService;
import com.ur.polyscope.screwdriving.handlers.ScrewdrivingHandlersNodeService;
import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeService;
import com.ur.polyscope.screwdriving.program.ScrewdrivingProgramNodeService;
import com.ur.polyscope.screwdriving.simpsons.ProxyScrewdriver;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator extends AbstractGenerationBundleActivator {

  /**
   * Holds only the ServicesBinder registration, which is the one registration that stop releases.
   */
  private ServiceRegistration registration;
  /**
   * Service property key, paired with PROP_VALUE, that is attached to the installation and program
   * node registrations.
   */
  public static final String PROP_KEY = "COMPOSITE";
  public static final String PROP_VALUE = "SCREWDRIVER";

  public void start(BundleContext bundleContext) {
    // Runs the base activator's start before getGeneration() is read for the binder.
    super.start(bundleContext);
    registration = bundleContext.registerService(ServicesBinder.class, new ServiceBinderImpl(getGeneration()), null);

    if (ScrewdrivingSettings.isScrewdrivingEnabled()) {
      Dictionary<String, String> dict = new Hashtable<String, String>();
      dict.put(PROP_KEY, PROP_VALUE);

      // A single context instance is passed to both the installation and program node services, so
      // the two work on the same object.
      ScrewdrivingProgramContext screwdrivingProgramContext = new ScrewdrivingProgramContext();
      
      bundleContext.registerService(SwingInstallationNodeService.class, new ScrewdrivingInstallationNodeService(screwdrivingProgramContext), dict);
      bundleContext.registerService(SwingProgramNodeService.class, new ScrewdrivingProgramNodeService(screwdrivingProgramContext), dict);
      
      // Registered with null properties, so these program node services carry no COMPOSITE tag.
      bundleContext.registerService(SwingProgramNodeService.class, new ScrewdrivingHandlersNodeService(), null);
      bundleContext.registerService(SwingProgramNodeService.class, new MachineErrorProgramNodeService(), null);
    
      // The proxy receives the bundle context; no reference to it is kept here.
      new ProxyScrewdriver(bundleContext);
    }
  }

  public void stop(BundleContext bundleContext) {
    // Needs start to have run first; otherwise registration is null and this call throws.
    registration.unregister();
  }
}
