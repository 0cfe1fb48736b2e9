/*
 * Tests a screwdriver driver that is contributed as an OSGi service. One test selects the example
 * driver and checks the installation script it produces: its own preamble block, then the
 * functions the screwdriving node writes for the first program node. The other registers a driver
 * whose configuration throws, then unregisters it, and checks how the installation node reports
 * each state.
 */
package com.ur.polyscope.screwdriving.installation;

import com.example.screwdriver.ExampleScrewdriverContribution;
import com.ur.polyscope.host.Host;
import com.ur.polyscope.screwdriving.simpsons.ProxyScrewdriver;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverAPIProvider;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverContribution;
import com.ur.urcap.api.domain.system.localization.UnitType;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceRegistration;

import static org.junit.jupiter.api.Assertions.*;

class ContributedScrewdriverTest {

    /**
     * Reuses the example driver but throws when it is configured, so its setup never completes.
     */
    static class FailingDriver extends ExampleScrewdriverContribution {
        @Override
        public void configureScrewdriver(ScrewdriverConfiguration configuration, ScrewdriverAPIProvider apiProvider) {
            throw new IllegalStateException();
        }
    }

    @Test
    void exampleDriverWritesItsPreambleAndItsFunctionsPerProgramNode() throws Exception {
        Host.Started host = Host.start(Locale.ENGLISH, UnitType.METRIC);
        try {
            // The first insertable service is the screwdriving program node. Inserting it gives
            // the installation a program node with functions suffixed _1.
            host.model.insertURCapNode(host.model.getInsertableServices().get(0));
            InstallationSetup.exampleDriver(host.model);
            String script = host.model.generateInstallationScript();
            // The driver's preamble comes first, wrapped in begin/end markers that name its source
            // and type, before the per-node functions.
            assertTrue(script.startsWith("# begin: URCap Installation Node\n#  Source: com.example.screwdriver\n"
                    + "#  Type: Example Screwdriver\ndef example_screwdriver_port():\n  return 5\nend\n"
                    + "# end: URCap Installation Node\n"), script);
            assertTrue(script.contains("def screwdriver_is_ok_set_1():\n  return get_standard_digital_in(2)\nend\n"), script);
            assertTrue(script.contains("def screwdriver_perform_program_selection_1():\n  write_output_integer_register(24, 0)"), script);
            assertTrue(script.contains("def screwdriver_prepare_to_drive_1():"), script);
        } finally {
            host.stop();
        }
    }

    @Test
    void failingDriverIsListedButNotDefinedAndWhenGoneIsMissing() throws Exception {
        Host.Started host = Host.start(Locale.ENGLISH, UnitType.METRIC);
        try {
            // The driver is registered at runtime through the framework's bundle context, and the
            // proxy list then holds two drivers.
            ServiceRegistration<?> failing = host.felix.getBundleContext()
                    .registerService(ScrewdriverContribution.class, new FailingDriver(), null);
            assertEquals(2, ProxyScrewdriver.getScrewdrivers().size());
            host.model.insertURCapNode(host.model.getInsertableServices().get(0));
            ScrewdrivingInstallationNodeContribution node = host.model.getInstallationNode(ScrewdrivingInstallationNodeContribution.class);
            node.setSD(ProxyScrewdriver.getScrewdrivers().get(0));
            assertTrue(node.isDefined());
            // Selecting the failing driver makes the node undefined, because its configure call
            // threw.
            node.setSD(ProxyScrewdriver.getScrewdrivers().get(1));
            assertFalse(node.isDefined());

            // After the service is gone, the node keeps the choice but reports the plug-in as
            // missing. It stays undefined, and the installation script is empty.
            failing.unregister();
            assertEquals("The screwdriver driver plug-in is missing", node.getTitle());
            assertFalse(node.isDefined());
            assertEquals("", host.model.generateInstallationScript());
        } finally {
            host.stop();
        }
    }
}
