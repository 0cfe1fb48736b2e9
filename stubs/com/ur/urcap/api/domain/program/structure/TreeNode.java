// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.program.structure;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

import java.util.List;

public interface TreeNode {
  ProgramNode getProgramNode();

  List<TreeNode> getChildren();

  TreeNode addChild(ProgramNode programNode) throws TreeStructureException;

  TreeNode insertChildBefore(TreeNode existingChild, ProgramNode programNode) throws TreeStructureException;

  TreeNode insertChildAfter(TreeNode existingChild, ProgramNode programNode) throws TreeStructureException;

  boolean removeChild(TreeNode child) throws TreeStructureException;

  /** While locked, the user cannot add, move or remove children; the node's own code still can. */
  void setChildSequenceLocked(boolean locked);

  /** Visits this node's program node and all below it, depth first. */
  void traverse(ProgramNodeVisitor visitor);
}
