// Stand-in for the host program (not the maker's code): the program tree, with the node lifecycle calls.
package com.ur.polyscope.host;

import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedListener;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionRemovedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionRemovedListener;
import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;

import java.util.ArrayList;
import java.util.List;

/**
 * An added URCap node gets onInserted (not cloning); every URCap node of a removed subtree gets
 * onRemoved. The child-sequence lock only concerns the user, so the node's own calls ignore it.
 */
public class HostTreeNode implements TreeNode {
  private final HostModel model;
  private final HostProgramNode programNode;
  private final List<HostTreeNode> children = new ArrayList<>();
  private HostTreeNode parent;
  private boolean childSequenceLocked;

  HostTreeNode(HostModel model, HostProgramNode programNode) {
    this.model = model;
    this.programNode = programNode;
  }

  @Override
  public HostProgramNode getProgramNode() {
    return programNode;
  }

  @Override
  public List<TreeNode> getChildren() {
    return new ArrayList<>(children);
  }

  @Override
  public TreeNode addChild(ProgramNode programNode) throws TreeStructureException {
    return insert(children.size(), programNode);
  }

  @Override
  public TreeNode insertChildBefore(TreeNode existingChild, ProgramNode programNode) throws TreeStructureException {
    return insert(indexOf(existingChild), programNode);
  }

  @Override
  public TreeNode insertChildAfter(TreeNode existingChild, ProgramNode programNode) throws TreeStructureException {
    return insert(indexOf(existingChild) + 1, programNode);
  }

  private int indexOf(TreeNode child) throws TreeStructureException {
    int index = children.indexOf(child);
    if (index < 0) {
      throw new TreeStructureException("Not a child of this node");
    }
    return index;
  }

  private TreeNode insert(int index, ProgramNode node) throws TreeStructureException {
    if (!(node instanceof HostProgramNode)) {
      throw new TreeStructureException("Not a program node of this host");
    }
    HostTreeNode child = ((HostProgramNode) node).getTreeNode();
    if (child.parent != null || child == this) {
      throw new TreeStructureException("The node is in the tree already");
    }
    model.change(() -> {
      children.add(index, child);
      child.parent = this;
      if (node instanceof HostURCapProgramNode) {
        Object contribution = ((HostURCapProgramNode) node).getContribution();
        if (contribution instanceof ContributionInsertedListener) {
          ((ContributionInsertedListener) contribution).onInserted(() -> false);
        }
      }
    });
    return child;
  }

  @Override
  public boolean removeChild(TreeNode child) {
    if (!children.contains(child)) {
      return false;
    }
    model.change(() -> {
      children.remove(child);
      ((HostTreeNode) child).parent = null;
      ((HostTreeNode) child).notifyRemoved();
    });
    return true;
  }

  /** Tells every URCap node of this subtree that it left the program. */
  void notifyRemoved() {
    traverse((node, index, depth) -> {
      if (node instanceof HostURCapProgramNode) {
        Object contribution = ((HostURCapProgramNode) node).getContribution();
        if (contribution instanceof ContributionRemovedListener) {
          ((ContributionRemovedListener) contribution).onRemoved(new ContributionRemovedContext() {
          });
        }
      }
    });
  }

  /**
   * The flag is only stored and nothing in this file reads it, so a locked child sequence can
   * still be changed here; in PolyScope a locked sequence keeps the end user from inserting,
   * removing or rearranging that node's children.
   */
  @Override
  public void setChildSequenceLocked(boolean locked) {
    childSequenceLocked = locked;
  }

  /** Visits this node (index 0, depth 0), then its children depth first with their index among siblings. */
  @Override
  public void traverse(ProgramNodeVisitor visitor) {
    traverse(visitor, 0, 0);
  }

  private void traverse(ProgramNodeVisitor visitor, int index, int depth) {
    visitor.visit(programNode, index, depth);
    for (int i = 0; i < children.size(); i++) {
      children.get(i).traverse(visitor, i, depth + 1);
    }
  }
}
