/*
 * Tests handler nodes under a screwdriving node in the metric unit system. Each test starts from a
 * user-defined installation with a ready input and an integer program register. Types and values
 * are set through the view, the contribution or the keypads. The tests then check titles,
 * isDefined and the generated script.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.host.HostURCapProgramNode;
import com.ur.polyscope.screwdriving.installation.InstallationSetup;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.system.localization.UnitType;

import javax.swing.*;

import org.junit.jupiter.api.*;

import static com.ur.polyscope.screwdriving.handlers.HandlerType.*;
import static org.junit.jupiter.api.Assertions.*;

class ScrewdrivingHandlersNodeTest extends ScrewdrivingNodeTestBase {
    /**
     * The panel is cleared after the installation is set up. That way, a later handler buildView
     * fills it alone, and find searches only the handler's components.
     */
    @BeforeEach
    void insert() throws Exception {
        insert(UnitType.METRIC);
        InstallationSetup.userDefined(host.model, true, true);
        panel.removeAll();
    }

    @Test
    void chooseEnterChangeDeleteAndAddHandlers() {
        HostURCapProgramNode until = handler(0);
        until.buildView(panel);
        // Before a type is chosen, the title is the generic "Until" padded with spaces.
        assertEquals("Until        ", until.getTitle());
        ((AbstractButton) find(panel, "screwdriving.handler.type.HANDLER_UNTIL_TIME")).doClick();
        assertEquals("Time ", until.getTitle());
        // Null means the keypad accepted 2.5. The title then formats it as 2.50 s.
        assertNull(define(0, HANDLER_UNTIL_TIME, "2.5"));
        assertEquals("Time 2.50 s", until.getTitle());
        // The start output is digital_out[1] in the setup, so leaving the handler sets it False
        // and zeroes SD_1_run.
        assertTrue(script().contains("    if SD_1_time >= 2.5:\n      # Add the actions for this result below\n"
                + "      set_standard_digital_out(1, False)\n      SD_1_run = 0\n"), script());
        ((JComboBox<?>) find(panel, "screwdriving.handler.type")).setSelectedItem(HANDLER_UNTIL_EXPRESSION);
        ((JComboBox<?>) find(panel, "screwdriving.handler.type")).setSelectedItem(HANDLER_UNTIL_TIME);
        // Selecting another type in the combo box and then returning to time leaves no value, so
        // the handler is undefined again.
        assertFalse(until.isDefined());
        ((AbstractButton) find(panel, "Add result")).doClick();
        define(1, HANDLER_ERROR_NOT_OK, null);
        assertEquals("Error: Not OK ", handler(1).getTitle());
        ((ScrewdrivingHandlersNodeContribution) handler(1).getContribution()).deleteNode();
        assertEquals(1, node.getTreeNode().getChildren().size());
    }

    @Test
    void machineErrorHandlerRunsItsChildrenWhenNotReady() throws Exception {
        // The machine error handler becomes child 0, so handler(0) refers to it here.
        sd.addMachineErrorHandlerNode();
        HostURCapProgramNode errorHandler = handler(0);
        CommentNode comment = host.model.getProgramNodeFactory().createCommentNode();
        comment.setComment("not ready");
        errorHandler.getTreeNode().addChild(comment);
        // The comment child's text lands in the "not ready" branch of the generated readiness
        // check.
        assertTrue(script().contains("  if not screwdriver_is_ready_set_1():\n    # not ready\n  else:\n    screwdriver_is_ready_set_1()\n"), script());
        // With the ready input removed, the machine error handler is undefined. The script still
        // opens and closes its blocks in pairs and still sets the start output.
        InstallationSetup.userDefined(host.model, false, true);
        assertTrue(isBalanced(script()) && !errorHandler.isDefined() && script().contains("\n  set_standard_digital_out(1, True)\n"), script());
        sd.removeMachineErrorHandlerNode();
        assertEquals(1, node.getTreeNode().getChildren().size());
    }

    /**
     * Each define goes through the handler's keypad. A non-null return is the refusal message:
     * more than 300 s, more than two decimals, zero, or more than 500 mm in metric.
     */
    @Test
    void valuesAreCheckedOnTheKeypad() {
        assertEquals("Value must be less than 300.0 s", define(0, HANDLER_UNTIL_TIME, "301"));
        assertEquals("Value can have at most two decimals", define(0, HANDLER_ERROR_TIMEOUT, "1.234"));
        assertEquals("Value must be larger than 0", define(0, HANDLER_ERROR_TIMEOUT, "0"));
        assertEquals("Value must be less than 500.00 mm", define(0, HANDLER_UNTIL_DISTANCE, "600"));
        ScrewdrivingHandlersNodeContribution handler = (ScrewdrivingHandlersNodeContribution) handler(0).getContribution();
        handler.setHandlerType(HANDLER_UNTIL_EXPRESSION);
        // An expression with an unbalanced parenthesis is refused, and the balanced one is
        // accepted and written as the handler's if condition.
        assertNotNull(enter(handler.getUntilExpressionKeyboard(), handler.getExpressionCallback(), "(din(1)"));
        assertNull(enter(handler.getUntilExpressionKeyboard(), handler.getExpressionCallback(), "din(1)"));
        assertTrue(script().contains("    if din(1):\n"), script());
    }

    @Test
    void typesAreLegalOnlyWhereTheScrewdrivingNodeAllows() {
        // With the node's settings unchanged, an until-distance handler stays undefined.
        define(0, HANDLER_UNTIL_DISTANCE, "10");
        assertFalse(handler(0).isDefined());
        define(0, HANDLER_UNTIL_TIME, "2");
        sd.addHandler();
        // On the second handler an error timeout stays undefined, while Not OK is defined and is
        // scripted as an elif after the first handler's if.
        define(1, HANDLER_ERROR_TIMEOUT, "5");
        assertFalse(handler(1).isDefined());
        define(1, HANDLER_ERROR_NOT_OK, null);
        assertTrue(handler(1).isDefined());
        assertTrue(script().contains("    elif screwdriver_is_nok_set_1():\n"), script());
    }
}
