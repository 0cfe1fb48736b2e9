// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.program.nodes.move;

import com.ur.monitor.model.JointPositionVector;

/** A node that holds a robot position the user can move to. */
public interface Positional {
  boolean isUndefined();

  JointPositionVector getActualJointPositionVector();

  PositionNodeType getPositionNodeType();
}
