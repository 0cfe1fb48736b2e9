/*
 * Sets up the screwdriving installation node for tests in other packages: either user-defined
 * signals on the host's standard IO and the first TCP, or the last contributed driver.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.host.HostModel;
import com.ur.polyscope.screwdriving.simpsons.ProxyScrewdriver;
import com.ur.urcap.api.domain.io.IO;

/** Sets up the screwdriving installation node for the tests of other packages. */
public final class InstallationSetup {
    private InstallationSetup() {
    }

    /** OK, NOT OK, ready: digital_in[0..2]; program: two bits or a register; start: digital_out[1]. */
    public static void userDefined(HostModel host, boolean ready, boolean integerProgram) {
        ScrewdrivingInstallationNodeContribution node = host.getInstallationNode(ScrewdrivingInstallationNodeContribution.class);
        node.setOKInput(io(host, "digital_in[0]"));
        node.setNOKInput(io(host, "digital_in[1]"));
        node.setReadyInput(ready ? io(host, "digital_in[2]") : null);
        node.setProgramOutput(io(host, integerProgram ? "output_int_register_24" : "digital_out[2]"), 1);
        node.setProgramOutput(integerProgram ? null : io(host, "digital_out[3]"), 2);
        node.setStartOutput(io(host, "digital_out[1]"));
        node.setTCP(host.getInstallationAPI().getTCPModel().getTCPs().iterator().next());
    }

    /**
     * Picks the last driver in the proxy list.
     */
    public static void exampleDriver(HostModel host) {
        host.getInstallationNode(ScrewdrivingInstallationNodeContribution.class)
                .setSD(ProxyScrewdriver.getScrewdrivers().get(ProxyScrewdriver.getScrewdrivers().size() - 1));
    }

    /**
     * Takes the first IO whose default name matches. With no match, iterator().next() throws
     * NoSuchElementException.
     */
    private static IO io(HostModel host, String name) {
        return host.getInstallationAPI().getIOModel().getIOs(io -> io.getDefaultName().equals(name)).iterator().next();
    }
}
