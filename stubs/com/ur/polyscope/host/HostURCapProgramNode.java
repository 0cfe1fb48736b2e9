// Stand-in for the host program (not the maker's code): a program node made by a plug-in's program node service.
package com.ur.polyscope.host;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;

import javax.swing.JPanel;

public class HostURCapProgramNode extends HostProgramNode implements URCapProgramNode {
  private final HostModel model;
  private final SwingProgramNodeService<?, ?> service;
  private ProgramNodeContribution contribution;

  HostURCapProgramNode(HostModel model, SwingProgramNodeService<?, ?> service) {
    super(model);
    this.model = model;
    this.service = service;
  }

  void setContribution(ProgramNodeContribution contribution) {
    this.contribution = contribution;
  }

  public ProgramNodeContribution getContribution() {
    return contribution;
  }

  @Override
  public boolean canGetAs(Class<?> type) {
    return type.isInstance(contribution);
  }

  @Override
  public <T> T getAs(Class<T> type) {
    return type.cast(contribution);
  }

  @Override
  public String getTitle() {
    return contribution.getTitle();
  }

  @Override
  public boolean isDefined() {
    return contribution.isDefined();
  }

  /** Only a defined node writes its script (and, if it calls writeChildren, its children). */
  @Override
  protected void writeScript(HostScriptWriter writer) {
    if (contribution.isDefined()) {
      contribution.generateScript(writer);
    } else {
      writer.appendLine("# " + getTitle() + " (undefined)");
    }
  }

  /** The service's one view is built anew into the panel for this node, then the node opens it. */
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void buildView(JPanel panel) {
    ((SwingProgramNodeView) model.getProgramView(service)).buildUI(panel, contribution);
    contribution.openView();
  }

  @Override
  public void closeView() {
    contribution.closeView();
  }
}
