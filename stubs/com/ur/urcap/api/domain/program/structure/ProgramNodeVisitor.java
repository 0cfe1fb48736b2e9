// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.program.structure;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

public interface ProgramNodeVisitor {
  void visit(ProgramNode programNode, int index, int depth);
}
