// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.program;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.structure.TreeNode;

public interface ProgramModel {
  ProgramNodeFactory getProgramNodeFactory();

  /** The tree node that holds the given contribution's node. */
  TreeNode getRootTreeNode(ProgramNodeContribution contribution);
}
