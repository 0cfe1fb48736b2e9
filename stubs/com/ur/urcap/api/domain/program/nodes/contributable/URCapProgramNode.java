// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.program.nodes.contributable;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

public interface URCapProgramNode extends ProgramNode {
  boolean canGetAs(Class<?> type);

  /** The node's contribution as the given type. */
  <T> T getAs(Class<T> type);
}
