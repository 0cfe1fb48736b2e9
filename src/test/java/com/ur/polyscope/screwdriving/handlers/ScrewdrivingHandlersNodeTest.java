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
        assertEquals("Until        ", until.getTitle());
        ((AbstractButton) find(panel, "screwdriving.handler.type.HANDLER_UNTIL_TIME")).doClick();
        assertEquals("Time ", until.getTitle());
        assertNull(define(0, HANDLER_UNTIL_TIME, "2.5"));
        assertEquals("Time 2.50 s", until.getTitle());
        assertTrue(script().contains("    if SD_1_time >= 2.5:\n      # Add the actions for this result below\n"
                + "      set_standard_digital_out(1, False)\n      SD_1_run = 0\n"), script());
        ((JComboBox<?>) find(panel, "screwdriving.handler.type")).setSelectedItem(HANDLER_UNTIL_EXPRESSION);
        ((JComboBox<?>) find(panel, "screwdriving.handler.type")).setSelectedItem(HANDLER_UNTIL_TIME);
        assertFalse(until.isDefined());
        ((AbstractButton) find(panel, "Add result")).doClick();
        define(1, HANDLER_ERROR_NOT_OK, null);
        assertEquals("Error: Not OK ", handler(1).getTitle());
        ((ScrewdrivingHandlersNodeContribution) handler(1).getContribution()).deleteNode();
        assertEquals(1, node.getTreeNode().getChildren().size());
    }

    @Test
    void machineErrorHandlerRunsItsChildrenWhenNotReady() throws Exception {
        sd.addMachineErrorHandlerNode();
        HostURCapProgramNode errorHandler = handler(0);
        CommentNode comment = host.model.getProgramNodeFactory().createCommentNode();
        comment.setComment("not ready");
        errorHandler.getTreeNode().addChild(comment);
        assertTrue(script().contains("  if not screwdriver_is_ready_set_1():\n    # not ready\n  else:\n    screwdriver_is_ready_set_1()\n"), script());
        InstallationSetup.userDefined(host.model, false, true);
        assertTrue(isBalanced(script()) && !errorHandler.isDefined() && script().contains("\n  set_standard_digital_out(1, True)\n"), script());
        sd.removeMachineErrorHandlerNode();
        assertEquals(1, node.getTreeNode().getChildren().size());
    }
}
