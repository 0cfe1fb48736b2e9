/*
 * Shared base for tests that need a running host with a screwdriving node in its program. insert
 * must run first: it starts the host and fills host, node and sd, and it builds the node's view
 * into panel. The other helpers read those fields, and stop shuts the host after each test. define
 * and enter drive the keypads the way a user types a value, and find and isBalanced inspect the
 * view and the script.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.host.Host;
import com.ur.polyscope.host.HostKeyboardInput;
import com.ur.polyscope.host.HostURCapProgramNode;
import com.ur.polyscope.screwdriving.program.ScrewdrivingProgramNodeContribution;
import com.ur.urcap.api.domain.system.localization.UnitType;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.*;

import org.junit.jupiter.api.AfterEach;

/** A host with a screwdriving node inserted and shown, and the user's moves. */
public abstract class ScrewdrivingNodeTestBase {
    /**
     * One panel per test instance. Views are built into it, and find searches it.
     */
    protected final JPanel panel = new JPanel();
    protected Host.Started host;
    protected HostURCapProgramNode node;
    protected ScrewdrivingProgramNodeContribution sd;

    /**
     * The node is found by the service's title "Screwdriving". The locale is English, so messages
     * and titles can be compared as text.
     */
    protected void insert(UnitType unitType) throws Exception {
        host = Host.start(Locale.ENGLISH, unitType);
        node = host.model.insertURCapNode(host.model.findProgramNodeService("Screwdriving"));
        sd = (ScrewdrivingProgramNodeContribution) node.getContribution();
        node.buildView(panel);
    }

    @AfterEach
    void stop() throws Exception {
        host.stop();
    }

    protected String script() {
        return host.model.generateProgramScript();
    }

    /**
     * The index counts every child of the screwdriving node, including a machine error handler or
     * move node when present.
     */
    protected HostURCapProgramNode handler(int child) {
        return (HostURCapProgramNode) node.getTreeNode().getChildren().get(child).getProgramNode();
    }

    /** Returns the keypad's answer to the value, if any. */
    protected String define(int handler, HandlerType type, String value) {
        ScrewdrivingHandlersNodeContribution contribution = (ScrewdrivingHandlersNodeContribution) handler(handler).getContribution();
        contribution.setHandlerType(type);
        return value == null ? null : enter(contribution.getDoubleKeyboard(type), contribution.getHandlerDoubleCallback(type), value);
    }

    /**
     * The keypad is shown with the callback so that enter can validate. It returns the keypad's
     * message, or null when the value is accepted.
     */
    protected static String enter(Object keypad, KeyboardInputCallback<?> callback, String text) {
        ((HostKeyboardInput) keypad).show(null, callback);
        return ((HostKeyboardInput) keypad).enter(text);
    }

    /** As many def/thread/if/while blocks opened as ends. */
    protected static boolean isBalanced(String script) {
        return Arrays.stream(script.split("\n")).mapToInt(l -> l.trim().matches("(def|thread|if|while) .*:") ? 1
                : l.trim().equals("end") ? -1 : 0).sum() == 0;
    }

    /** By name, or else by the text of a label or button. */
    protected static Component find(Container container, String nameOrText) {
        for (Component child : container.getComponents()) {
            String text = child instanceof JLabel ? ((JLabel) child).getText() : child instanceof AbstractButton ? ((AbstractButton) child).getText() : "";
            Component found = nameOrText.equals(child.getName()) || nameOrText.equals(text) ? child : find((Container) child, nameOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
