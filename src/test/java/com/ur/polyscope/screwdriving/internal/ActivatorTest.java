/*
 * Tests the module's activator with the enabled setting set to true and to false. It writes a
 * properties file to a temporary folder, points the settings system property at it and then starts
 * the host. It counts the node services that are registered, and it records the framework state
 * whenever the services binder changes.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.injection.ServicesBinder;
import com.ur.polyscope.host.Host;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.system.localization.UnitType;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ActivatorTest {

  @ParameterizedTest
  @ValueSource(booleans = {true, false})
  void registersTheNodeServicesOnlyWhenTheSettingAllows(boolean enabled, @TempDir Path settings) throws Exception {
    // The setting comes from a file named screwdriving.properties in the folder that the system
    // property names.
    Files.write(settings.resolve("screwdriving.properties"), ("sdEnabled=" + enabled).getBytes(StandardCharsets.UTF_8));
    // The property is set before Host.start, so the activator sees it when the module starts.
    System.setProperty("polyscope.settings.dir", settings.toString());
    Host.Started host = Host.start(Locale.ENGLISH, UnitType.METRIC);
    // The framework's state each time the binder changes: the module's stop unregisters it while Felix still runs.
    List<Integer> binderUnregistered = new ArrayList<>();
    try {
      BundleContext context = host.felix.getBundleContext();
      // The listener is added after start, so it doesn't see the binder's registration. It records
      // only later events, which happen during host.stop.
      context.addServiceListener(event -> binderUnregistered.add(host.felix.getState()), "(objectClass=" + ServicesBinder.class.getName() + ")");
      // The binder is registered whether or not the setting enables screwdriving.
      assertEquals(1, context.getServiceReferences(ServicesBinder.class, null).size());
      assertEquals(enabled ? 1 : 0, context.getServiceReferences(SwingInstallationNodeService.class, "(COMPOSITE=SCREWDRIVER)").size());
      assertEquals(enabled ? 1 : 0, context.getServiceReferences(SwingProgramNodeService.class, "(COMPOSITE=SCREWDRIVER)").size());
      // The handler and machine error handler services, and the wrapped example driver.
      assertEquals(enabled ? 3 : 0, context.getServiceReferences(SwingProgramNodeService.class, null).size());
      assertEquals(enabled ? 2 : 0, context.getServiceReferences(SwingInstallationNodeService.class, null).size());
      // Of those, only one program node can be inserted by the user.
      assertEquals(enabled ? 1 : 0, host.model.getInsertableServices().size());
    } finally {
      host.stop();
      // Cleared so later tests don't read this folder.
      System.clearProperty("polyscope.settings.dir");
    }
    // Exactly one binder event occurred, and the framework was still ACTIVE when it fired.
    assertEquals(Collections.singletonList(Bundle.ACTIVE), binderUnregistered);
  }
}
