/*
 * Tests the screwdriving installation node on a HostModel without a running framework. The node's
 * view is built into a panel before each test, and a ScrewdrivingProgramContext shared with the
 * node service stands in for program nodes. Each test sets inputs, outputs or keypad values
 * through the contribution, then checks the generated installation script, the combo boxes or the
 * outputs' stop actions.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.host.HostKeyboardInput;
import com.ur.polyscope.host.HostModel;
import com.ur.polyscope.screwdriving.internal.ScrewDrivingNamesImpl;
import com.ur.polyscope.screwdriving.internal.ScrewdrivingProgramContext;
import com.ur.polyscope.screwdriving.model.IOFilter;
import com.ur.polyscope.screwdriving.program.ScrewdriverProgramImpl;
import com.ur.polyscope.urcaps.extensions.io.IOextension;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverOperationType;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.system.localization.UnitType;

import java.awt.Component;
import java.awt.Container;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.ur.polyscope.urcaps.extensions.io.IOextension.OutputAction.*;
import static org.junit.jupiter.api.Assertions.*;

class ScrewdrivingInstallationNodeTest {
    private final HostModel host = new HostModel(Locale.ENGLISH, UnitType.METRIC);
    /**
     * The service is given this context, so programs registered here decide how many numbered
     * function sets the script contains.
     */
    private final ScrewdrivingProgramContext programs = new ScrewdrivingProgramContext();
    private final JPanel panel = new JPanel();
    private ScrewdrivingInstallationNodeContribution node;

    @BeforeEach
    void createNode() {
        // The view reads the names when it builds its components, so they must be set before
        // buildView.
        ScrewdrivingInstallationNodeView.setScrewdrivingNames(new ScrewDrivingNamesImpl());
        host.createInstallationNode(new ScrewdrivingInstallationNodeService(programs), true).buildView(panel);
        node = host.getInstallationNode(ScrewdrivingInstallationNodeContribution.class);
    }

    @Test
    void userDefinedScrewdriverWritesFunctionsPerProgramNode() {
        node.setOKInput(io("digital_in[0]"));
        node.setNOKInput(io("digital_in[1]"));
        node.setReadyInput(io("digital_in[2]"));
        node.setProgramOutput(io("digital_out[2]"), 1);
        node.setProgramOutput(io("digital_out[3]"), 2);
        node.setStartOutput(io("digital_out[1]"));
        // Contexts are numbered in the order they are set: "first" gets the _1 functions with
        // program 2, and "second" gets _2 with program 3.
        programs.setContextForProgramNode("first", program("2"));
        programs.setContextForProgramNode("second", program("3"));

        String script = host.generateInstallationScript();
        // Each program node gets its own copy of the OK, NOT OK, ready and program-selection
        // functions.
        for (int i = 1; i <= 2; i++) {
            for (String f : new String[]{"is_ok_set_%d():\n  return get_standard_digital_in(0)\n", "perform_program_selection_%d():\n",
                    "is_nok_set_%d():\n  return get_standard_digital_in(1)\n", "is_ready_set_%d():\n  return get_standard_digital_in(2)\n"}) {
                assertTrue(script.contains("def screwdriver_" + String.format(f, i)), script);
            }
        }
        // digital_out[2] is bit 1 and digital_out[3] is bit 2. Program 2 is binary 10, so it sets
        // out 2 False and out 3 True, followed by the default 1.0 s delay.
        assertTrue(script.contains("_1():\n  set_standard_digital_out(2, False)\n  set_standard_digital_out(3, True)\n  sleep(1.0)\n"));
        // Program 3 is binary 11, so both bits are True.
        assertTrue(script.contains("_2():\n  set_standard_digital_out(2, True)\n  set_standard_digital_out(3, True)\n"));
        // Two program bits give three programs in the capabilities list.
        assertEquals(3, node.getCapabilitiesDefinition().get().getProgramList().getPrograms().size());
        assertEquals("User defined screwdriver", node.getTitle());
        // The view's combo box follows the contribution's choice.
        assertEquals(io("digital_in[0]"), combo("okInput").getSelectedItem());

        node.setOKInput(io("digital_in[5]"));
        assertTrue(host.generateInstallationScript().contains("return get_standard_digital_in(5)"));
        // Clearing the OK input removes its function from every program node's set.
        node.setOKInput(null);
        assertFalse(host.generateInstallationScript().contains("screwdriver_is_ok_set"));
    }

    @Test
    void ioTypeFilterNarrowsTheLists() {
        // The filter rebuilds the combo boxes. Only the REGISTERS filter leaves the OK list with
        // three entries.
        node.setSelectedIOType(IOFilter.REGISTERS);
        assertEquals(3, combo("okInput").getItemCount());
        assertEquals(io("output_bit_register_65"), combo("startOutput").getItemAt(2));
        node.setSelectedIOType(IOFilter.MODBUS);
        assertEquals(io("MODBUS_1"), combo("okInput").getItemAt(1));
    }

    @Test
    void startOutputIsLowWhenStoppedThenRestored() {
        // The cast works because the host's IOs implement IOextension.
        IOextension out4 = (IOextension) io("digital_out[4]"), out1 = (IOextension) io("digital_out[1]");
        out4.setOutputIOAction(HIGH_WHEN_PROGRAM_STOPPED);
        // Choosing an output as start forces its stop action to LOW.
        node.setStartOutput(io("digital_out[4]"));
        assertEquals(LOW_WHEN_PROGRAM_STOPPED, out4.getOutputIOAction());
        // Choosing another start output restores the old one's earlier action (HIGH here) and
        // forces the new one to LOW.
        node.setStartOutput(io("digital_out[1]"));
        assertEquals(HIGH_WHEN_PROGRAM_STOPPED, out4.getOutputIOAction());
        assertEquals(LOW_WHEN_PROGRAM_STOPPED, out1.getOutputIOAction());
        // Clearing the start output gives digital_out[1] back its earlier action, NONE.
        node.setStartOutput(null);
        assertEquals(NONE, out1.getOutputIOAction());
    }

    @Test
    void integerRegisterStandsAloneAndDelayIsAbove0AtMost300() {
        // The register chosen in slot 3 after the bits were set is the only program output that
        // reaches the script.
        node.setProgramOutput(io("digital_out[2]"), 1);
        node.setProgramOutput(io("digital_out[3]"), 2);
        node.setProgramOutput(io("output_int_register_24"), 3);
        HostKeyboardInput<Double> keypad = (HostKeyboardInput<Double>) node.getDelayKeyboard();
        keypad.show(null, node.getDelayCallback());
        // The delay keypad refuses zero and 301.
        assertEquals("Value must be larger than 0", keypad.enter("0"));
        assertEquals("Value must be less than 300 s", keypad.enter("301"));
        assertNull(keypad.enter("2.5"));
        programs.setContextForProgramNode("first", program("7"));
        // Program 7 is written as a whole value to register 24, with no bit outputs, and then
        // sleeps for the 2.5 s delay.
        assertTrue(host.generateInstallationScript().contains("_1():\n  write_output_integer_register(24, 7)\n  sleep(2.5)\nend"));
    }

    private IO io(String name) {
        return host.getInstallationAPI().getIOModel().getIOs(io -> io.getDefaultName().equals(name)).iterator().next();
    }

    /**
     * Only the program id matters for the script. The operation type is left null.
     */
    private static ScrewdriverParameters program(String id) {
        return new ScrewdriverParameters() {
            public ScrewdriverProgram getScrewdriverProgram() { return new ScrewdriverProgramImpl(id, ""); }

            public ScrewdriverOperationType getScrewdriverOperationType() { return null; }
        };
    }

    private JComboBox<?> combo(String name) {
        // The view names each of its combo boxes with this prefix.
        return (JComboBox<?>) find(panel, "screwdriving.installation." + name);
    }

    /**
     * Depth first by name. The first match wins, and null means none.
     */
    private static Component find(Container container, String name) {
        for (Component child : container.getComponents()) {
            Component found = name.equals(child.getName()) ? child : find((Container) child, name);
            if (found != null) return found;
        }
        return null;
    }
}
