// Stand-in for the host program (not the maker's code): a node of the program tree.
package com.ur.polyscope.host;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Owns its tree node from creation on, so a node knows its place before and after it is inserted. */
public abstract class HostProgramNode implements ProgramNode {
  private final HostTreeNode treeNode;

  protected HostProgramNode(HostModel model) {
    treeNode = new HostTreeNode(model, this);
  }

  public HostTreeNode getTreeNode() {
    return treeNode;
  }

  public abstract String getTitle();

  public boolean isDefined() {
    return true;
  }

  /** Writes this node's script; HostScriptWriter.writeNode calls it with this node as the current one. */
  protected abstract void writeScript(HostScriptWriter writer);

  /** Fills the Program screen's view area when the node is selected. */
  public void buildView(JPanel panel) {
    panel.add(new JLabel(getTitle()));
  }

  public void closeView() {
  }

  @Override
  public String toString() {
    return getTitle();
  }
}
