// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.program.nodes.move;

public enum PositionNodeType {
  FIXED,
  RELATIVE,
  VARIABLE
}
