// Stand-in for the host program (not the maker's code): the start, on Apache Felix and Guice.
package com.ur.polyscope.host;

import com.example.screwdriver.ExampleScrewdriverContribution;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.ur.injection.ServicesBinder;
import com.ur.lang.resources.LocaleProvider;
import com.ur.polyscope.driver.api.installation.InstallationScreenDriver;
import com.ur.polyscope.driver.api.program.ProgramScreenDriver;
import com.ur.polyscope.program.swing.driver.CreateProgramDriver;
import com.ur.polyscope.screenshot.ScreenshotBuilderContribution;
import com.ur.polyscope.screenshot.ScreenshotPersistence;
import com.ur.polyscope.screwdriving.internal.Activator;
import com.ur.polyscope.tcp.urcap.TcpConfigurationFactory;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverContribution;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.system.localization.UnitType;
import com.ur.util.logging.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Starts Felix, the example driver and the module, builds the injector, creates the installation
 * nodes, registers the program node services and opens the window. Options: --print-script prints
 * the installation and program script; --screenshots DIR runs the bound screenshot contributions.
 */
public final class Host {
  /** Services with this property are shown in the Installation screen or offered for insertion. */
  public static final String COMPOSITE = "COMPOSITE";

  private Host() {
  }

  public static void main(String[] args) throws Exception {
    UnitType units = UnitType.valueOf(System.getProperty("polyscope.units", "METRIC"));
    Started host = start(Locale.ENGLISH, units);
    if (args.length == 0) {
      host.window.show();
      return;
    }
    int status = 1;
    try {
      if (args.length == 1 && args[0].equals("--print-script")) {
        System.out.print(host.model.generateScript());
        status = 0;
      } else if (args.length == 2 && args[0].equals("--screenshots")) {
        host.screenshots.setDirectory(new File(args[1]));
        host.makeScreenshots();
        status = 0;
      } else {
        System.err.println("Options: [--print-script | --screenshots DIR]");
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
    } finally {
      host.stop();
    }
    System.exit(status);
  }

  /** Starts everything but opens no window, so a test can run it headless. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static Started start(Locale locale, UnitType unitType) throws Exception {
    Path storage = Files.createTempDirectory("polyscope-felix");
    Map<String, String> config = new HashMap<>();
    config.put(Constants.FRAMEWORK_STORAGE, storage.toString());
    config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
    Framework felix = new FrameworkFactory().newFramework(config);
    felix.start();
    BundleContext context = felix.getBundleContext();

    context.registerService(ScrewdriverContribution.class, new ExampleScrewdriverContribution(), null);
    Activator activator = new Activator();
    activator.start(context);

    HostModel model = new HostModel(locale, unitType);
    HostWindow window = new HostWindow(model);
    HostScreenshots screenshots = new HostScreenshots(window);
    List<ServicesBinder> binders = new ArrayList<>();
    for (ServiceReference<ServicesBinder> reference : context.getServiceReferences(ServicesBinder.class, null)) {
      binders.add(context.getService(reference));
    }
    Injector injector = GuiceBinder.createInjector(binders, binder -> {
      binder.bind(LocaleProvider.class).toInstance(model.getSystem());
      binder.bind(TcpConfigurationFactory.class).toInstance(new TcpConfigurationFactory());
      binder.bind(ScreenshotPersistence.class).toInstance(screenshots);
      binder.bind(InstallationScreenDriver.class).toInstance(new HostInstallationScreenDriver(window));
      binder.bind(ProgramScreenDriver.class).toInstance(new HostProgramScreenDriver(window));
      binder.bind(CreateProgramDriver.class).toInstance(model::discardProgram);
      Multibinder.newSetBinder(binder, ScreenshotBuilderContribution.class);
    });

    new ServiceTracker<SwingInstallationNodeService, SwingInstallationNodeService>(context, SwingInstallationNodeService.class,
        new Customizer<SwingInstallationNodeService>(context) {
          @Override
          void add(SwingInstallationNodeService service, boolean composite) {
            try {
              model.createInstallationNode(service, composite);
            } catch (RuntimeException e) {
              Log.error("Cannot create the installation node of " + service, e);
            }
          }
        }).open();
    new ServiceTracker<SwingProgramNodeService, SwingProgramNodeService>(context, SwingProgramNodeService.class,
        new Customizer<SwingProgramNodeService>(context) {
          @Override
          void add(SwingProgramNodeService service, boolean composite) {
            model.registerProgramNodeService(service, composite);
          }
        }).open();
    return new Started(felix, activator, storage, model, window, injector, screenshots);
  }

  /** Hands each service once to add(), with whether it carries the COMPOSITE property. */
  private abstract static class Customizer<S> implements ServiceTrackerCustomizer<S, S> {
    private final BundleContext context;

    Customizer(BundleContext context) {
      this.context = context;
    }

    abstract void add(S service, boolean composite);

    @Override
    public S addingService(ServiceReference<S> reference) {
      S service = context.getService(reference);
      add(service, reference.getProperty(COMPOSITE) != null);
      return service;
    }

    @Override
    public void modifiedService(ServiceReference<S> reference, S service) {
    }

    @Override
    public void removedService(ServiceReference<S> reference, S service) {
      context.ungetService(reference);
    }
  }

  /** A started host. */
  public static final class Started {
    public final Framework felix;
    public final HostModel model;
    public final HostWindow window;
    public final Injector injector;
    public final HostScreenshots screenshots;
    private final Activator activator;
    private final Path storage;

    Started(Framework felix, Activator activator, Path storage, HostModel model, HostWindow window, Injector injector, HostScreenshots screenshots) {
      this.felix = felix;
      this.activator = activator;
      this.storage = storage;
      this.model = model;
      this.window = window;
      this.injector = injector;
      this.screenshots = screenshots;
    }

    /** Runs every bound screenshot contribution: initEnvironment(), then makeScreenshots(). */
    public void makeScreenshots() {
      Set<ScreenshotBuilderContribution> contributions =
          injector.getInstance(Key.get(new TypeLiteral<Set<ScreenshotBuilderContribution>>() {
          }));
      for (ScreenshotBuilderContribution contribution : contributions) {
        contribution.initEnvironment();
        contribution.makeScreenshots();
      }
    }

    /** Stops the module, then Felix, and deletes Felix's storage folder. */
    public void stop() throws Exception {
      activator.stop(felix.getBundleContext());
      felix.stop();
      felix.waitForStop(10000);
      try (Stream<Path> paths = Files.walk(storage)) {
        paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
      }
    }
  }
}
