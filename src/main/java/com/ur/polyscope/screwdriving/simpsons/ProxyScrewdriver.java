package com.ur.polyscope.screwdriving.simpsons;

import com.ur.polyscope.installation.urcap.proxy.DriverNodeBuilder;
import com.ur.polyscope.screwdriving.simpsons.installation.ProxyScrewdriverInstallationNodeService;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverContribution;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Follows every ScrewdriverContribution service, present at start or registered later. Each is
 * wrapped in a ProxyScrewdriverInstallationNodeService, which is registered as an installation node
 * service of its own and offered in the screwdriving node's screwdriver list until the driver goes.
 */
public class ProxyScrewdriver implements ServiceTrackerCustomizer<ScrewdriverContribution, ProxyScrewdriverInstallationNodeService> {

  /**
   * The wrapped drivers of the current start, shared with the screwdriving installation node.
   */
  private static final List<ProxyScrewdriverInstallationNodeService> SCREWDRIVERS = new CopyOnWriteArrayList<>();

  private final BundleContext bundleContext;
  private final Map<ProxyScrewdriverInstallationNodeService, ServiceRegistration<?>> registrations = new ConcurrentHashMap<>();

  public ProxyScrewdriver(BundleContext bundleContext) {
    this.bundleContext = bundleContext;
    // A new start follows the drivers afresh; entries of an earlier start are not kept.
    SCREWDRIVERS.clear();
    new ServiceTracker<>(bundleContext, ScrewdriverContribution.class, this).open();
  }

  /**
   * The live list of wrapped drivers.
   */
  public static List<ProxyScrewdriverInstallationNodeService> getScrewdrivers() {
    return SCREWDRIVERS;
  }

  @Override
  public ProxyScrewdriverInstallationNodeService addingService(ServiceReference<ScrewdriverContribution> reference) {
    ScrewdriverContribution service = bundleContext.getService(reference);
    ContributionConfigurationImpl configuration = new ContributionConfigurationImpl();
    // A failing driver is still wrapped and listed; the proxy keeps the failure.
    RuntimeException exception = null;
    try {
      service.configureContribution(configuration);
    } catch (RuntimeException e) {
      exception = e;
    }
    ProxyScrewdriverInstallationNodeService proxy =
        new ProxyScrewdriverInstallationNodeService(service, configuration, exception, new DriverNodeBuilder());
    registrations.put(proxy, bundleContext.registerService(SwingInstallationNodeService.class, proxy, null));
    SCREWDRIVERS.add(proxy);
    return proxy;
  }

  @Override
  public void modifiedService(ServiceReference<ScrewdriverContribution> reference, ProxyScrewdriverInstallationNodeService proxy) {
  }

  @Override
  public void removedService(ServiceReference<ScrewdriverContribution> reference, ProxyScrewdriverInstallationNodeService proxy) {
    SCREWDRIVERS.remove(proxy);
    registrations.remove(proxy).unregister();
    bundleContext.ungetService(reference);
  }
}
