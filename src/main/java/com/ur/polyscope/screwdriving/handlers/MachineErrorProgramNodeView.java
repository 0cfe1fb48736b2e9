/*
 * Shows two fixed lines for the machine error handler: a description, then a warning with an icon.
 * The node has nothing to edit, so buildUI fills the panel once and nothing updates it later.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.internal.ImageResource;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tells what the machine error handler does and when it never runs.
 */
public class MachineErrorProgramNodeView implements SwingProgramNodeView<MachineErrorProgramNodeContribution> {

  private final TextResource textResource;

  MachineErrorProgramNodeView(TextResource textResource) {
    this.textResource = textResource;
  }

  @Override
  public void buildUI(JPanel panel, MachineErrorProgramNodeContribution contribution) {
    // The vertical BoxLayout puts the warning below the description instead of beside it.
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(textResource.machineErrorHandlerDescription()));
    panel.add(new JLabel(textResource.machineErrorHandlerWarning(), ImageResource.warning(), JLabel.LEADING));
  }
}
