/*
 * Tests the screwdriving program node through the base class's host, view and keypads. It checks
 * the setup hints, variables and installation script, and it checks isDefined after each setting
 * and the keypad range checks. It also checks child order, the handler limit and the script for
 * all 16 combinations of machine error node, move node and follow-screw mode, plus distance
 * conversion in the imperial unit system. setUp and set are the helpers that apply installation
 * and node settings.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.handlers.ScrewdrivingNodeTestBase;
import com.ur.polyscope.screwdriving.installation.InstallationSetup;
import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeContribution;
import com.ur.polyscope.screwdriving.program.ScrewdrivingProgramNodeContribution.FollowScrewMode;
import com.ur.urcap.api.domain.system.localization.UnitType;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.*;

import static com.ur.polyscope.screwdriving.handlers.HandlerType.*;
import static org.junit.jupiter.api.Assertions.*;

class ScrewdrivingProgramNodeTest extends ScrewdrivingNodeTestBase {
    @Test
    void insertSetUpAndScriptAScrewdrivingNode() throws Exception {
        insert(UnitType.METRIC);
        // Before the installation is set up, the view shows this hint as a label.
        assertNotNull(find(panel, "Set the start output and the TCP of the screwdriver in the installation"));
        InstallationSetup.userDefined(host.model, true, true);
        // A program number entered on the keypad is accepted and shown in the view.
        assertNull(enter(sd.getProgramSelectionKeyboard(), sd.getProgramEnteredCallback(), "5"));
        assertNotNull(find(panel, "5"));
        host.model.insertURCapNode(host.model.findProgramNodeService("Screwdriving"));
        // Each node adds its own variables, named with its number. The second node's variables end
        // the list.
        assertTrue(host.model.getVariables().getVariables().toString().endsWith("SD_1_run, SD_2, SD_2_td, SD_2_tID, SD_2_time, SD_2_pos, SD_2_dist, SD_2_run]"));
        assertTrue(host.model.generateInstallationScript().contains("write_output_integer_register(24, 5)"));
        // The node sets the start output and then waits while OK or NOT OK is still high.
        assertTrue(script().contains("  set_standard_digital_out(1, True)\n  while screwdriver_is_ok_set_1() or screwdriver_is_nok_set_1():\n"));
    }

    @Test
    void isDefinedFollowsTheSettingsAndKeypadsRefuseValuesOutOfRange() throws Exception {
        insert(UnitType.METRIC);
        // Each keypad refuses its value: force of 125 N or more, speed with three decimals, zero
        // acceleration, and an expression with an unbalanced parenthesis.
        assertEquals("Value must be less than 125.0 N", set("force 130"));
        assertEquals("Value can have at most two decimals", set("speed 12.345"));
        assertEquals("Value must be larger than 0", set("acceleration 0"));
        assertEquals("Unbalanced parentheses in (1", set("expression (1"));
        String defined = "" + sd.isDefined();
        setUp(false);
        sd.toggleFollowScrew(true);
        // Each step adds 1 when it is accepted and the node is then defined, otherwise 0. Starting
        // from "false", the steps force 20, speed 10, mode SPEED, speed 10, acceleration 1, mode
        // EXPRESSION, speed 1 and expression x give 0,1,0,0,1,0,0,1.
        for (String step : "force 20,speed 10,mode SPEED,speed 10,acceleration 1,mode EXPRESSION,speed 1,expression x".split(",")) {
            defined += set(step) == null && sd.isDefined() ? 1 : 0;
        }
        assertEquals("false01001001", defined);
        // The force value is shown as text on a component at least as tall as a plain JButton with
        // the same text.
        java.awt.Component force = find(panel, "20.00 N");
        assertTrue(force.getPreferredSize().height >= new JButton("20.00 N").getPreferredSize().height);
    }

    @Test
    void childrenStayInOrderAndAFifthHandlerIsRefused() throws Exception {
        insert(UnitType.METRIC);
        // The move node is toggled off and on after the machine error node is added. It still ends
        // up after the machine error node.
        sd.toggleMoveNode(true);
        sd.toggleMachineErrorNode(true);
        sd.toggleMoveNode(false);
        sd.toggleMoveNode(true);
        AbstractButton add = (AbstractButton) find(panel, "screwdriving.program.addHandler");
        // The node starts with one handler, so the first three clicks add handlers. The fourth is
        // refused, and the button is disabled.
        for (int i = 0; i < 4; i++) {
            add.doClick();
        }
        assertFalse(add.isEnabled());
        assertEquals("Screwdriver not ready,MoveL,Until,Until,Until,Until", node.getTreeNode().getChildren().stream()
                .map(child -> child.getProgramNode().toString().trim()).collect(java.util.stream.Collectors.joining(",")));
    }

    @Test
    void scriptIsBalancedAndCompleteInEveryCombination() throws Exception {
        insert(UnitType.METRIC);
        setUp(true);
        // The settings for every follow-screw mode are entered up front, so any mode chosen in the
        // loop has its values.
        for (String step : "force 20,acceleration 1,expression din(7),speed 9,mode SPEED,speed 9,mode EXPRESSION,speed 9".split(",")) {
            set(step);
        }
        // Two more handlers, so indexes 0 to 2 get until OK, error timeout 5 and until distance
        // 12.5.
        sd.addHandler();
        sd.addHandler();
        define(0, HANDLER_UNTIL_OK, null);
        define(1, HANDLER_ERROR_TIMEOUT, "5");
        define(2, HANDLER_UNTIL_DISTANCE, "12.5");
        // The program combo box is the second child of the "Program" label's parent.
        JComboBox programs = (JComboBox) find(panel, "Program").getParent().getComponent(1);
        String names = "";
        for (int i = 0; i < programs.getItemCount(); i++) {
            names += ((JLabel) programs.getRenderer().getListCellRendererComponent(new JList<>(), programs.getItemAt(i), i, false, false)).getText() + ",";
        }
        assertEquals("M4 steel,M5 steel,M4 aluminium,", names);
        // The second program in the example driver's list writes 2 to register 24.
        assertTrue(host.model.generateInstallationScript().contains("write_output_integer_register(24, 2)"));
        String[] follow = {"if screwdriver_is_ok_set_1():", "force_mode(", "= run SD_1_td()", "elif not (din(7)):"};
        // Bit 0 turns on the machine error node and bit 1 the move node. Follow screw is on from c
        // = 4. The mode index is max(c/4 - 1, 0), so c from 0 to 7 uses the first mode, 8 to 11
        // the second and 12 to 15 the third. For example, c = 9 has the error node on, the move
        // node off, and follow screw on in the second mode.
        for (int c = 0; c < 16; c++) {
            // A node is toggled only when the current script doesn't already match the wanted
            // state.
            if ((c & 1) != 0 != script().contains("if not screwdriver")) {
                sd.toggleMachineErrorNode((c & 1) != 0);
            }
            if ((c & 2) != 0 != script().contains("movel(")) {
                sd.toggleMoveNode((c & 2) != 0);
            }
            sd.toggleFollowScrew(c >= 4);
            set("mode " + FollowScrewMode.values()[Math.max(c / 4 - 1, 0)]);
            String script = script();
            assertTrue(isBalanced(script), script);
            // The distance condition appears only with follow screw on.
            assertEquals("" + ((c & 1) != 0) + ((c & 2) != 0) + (c >= 4), "" + script.contains("if not screwdriver_is_ready_set_1():\n")
                    + script.contains("movel(") + script.contains("SD_1_dist * 1000 >= 12.5:"), script);
            // follow[c/4] is the line that marks either no follow screw or the current mode. The
            // other parts must be present in every combination.
            for (String part : (follow[c / 4] + ";ready_set_1()\n;program_selection_1()\n;out(5, True)\n;while SD_1_run > 0:\n;get_steptime()\n;"
                    + "elif SD_1_time >= 5:\n;if SD_1_run> 0 and not get_standard_digital_out(5):\n;sync()\n;SD_1_run = 1\n").split(";")) {
                assertTrue(script.contains(part), part + script);
            }
        }
    }

    @Test
    void distanceReachesTheScriptInMillimetresWhateverTheUnit() throws Exception {
        // In imperial units, distances are entered in inches.
        insert(UnitType.IMPERIAL);
        setUp(false);
        set("force 4");
        set("speed 1");
        sd.toggleFollowScrew(true);
        assertNotNull(define(0, HANDLER_UNTIL_DISTANCE, "2.5"));
        assertNull(define(0, HANDLER_UNTIL_DISTANCE, "1"));
        // 1 in is shown as 1.00 in, and it reaches the script as 1 × 25.4 = 25.4 mm.
        assertTrue(handler(0).getTitle().endsWith(" 1.00 in"), handler(0).getTitle());
        assertTrue(script().contains("if SD_1_dist * 1000 >= 25.4:"));
    }

    /** User-defined (waits for OK/NOT OK low) or example driver (restarts if paused), its second program. */
    private void setUp(boolean exampleDriver) {
        InstallationSetup.userDefined(host.model, true, false);
        if (exampleDriver) {
            InstallationSetup.exampleDriver(host.model);
        }
        sd.setBitWiseProgramSelection(host.model.getInstallationNode(ScrewdrivingInstallationNodeContribution.class)
                .getCapabilitiesDefinition().get().getProgramList().getPrograms().get(1));
    }

    /**
     * A step is "name value". mode always returns null, and any other name than those listed goes
     * to the expression keypad.
     */
    private String set(String step) {
        String value = step.substring(step.indexOf(' ') + 1);
        switch (step.split(" ")[0]) {
            case "mode":
                sd.setFollowScrewMode(FollowScrewMode.valueOf(value));
                return null;
            case "force":
                return enter(sd.getForceSelectionKeyboard(), sd.getForceEnteredCallback(), value);
            case "speed":
                return enter(sd.getSpeedSelectionKeyboard(), sd.getSpeedEnteredCallback(), value);
            case "acceleration":
                return enter(sd.getAccelerationSelectionKeyboard(), sd.getAccelerationEnteredCallback(), value);
            default:
                return enter(sd.getUntilExpressionKeyboard(), sd.getExpressionCallback(), value);
        }
    }
}
