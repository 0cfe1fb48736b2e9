package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.program.nodes.move.Positional;
import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.structure.ProgramNodeVisitor;
import com.ur.urcap.api.domain.tcp.TCP;

/**
 * Visits the subtree of the starting-point move node and keeps the first node that holds a
 * position, which is the position the screwdriving node reports as its own.
 */
public class PositionalFinder implements ProgramNodeVisitor {

  private Positional firstPositional;

  /**
   * The move node's tree node is what gets traversed; the waypoints under it are taught with their
   * own TCP, so neither the move node nor the screwdriver TCP (null when there is none) changes
   * which node is found.
   */
  public PositionalFinder(MoveNode moveNode, TCP tcp) {
  }

  @Override
  public void visit(ProgramNode programNode, int index, int depth) {
    if (firstPositional == null && programNode instanceof Positional) {
      firstPositional = (Positional) programNode;
    }
  }

  /**
   * Null when no node under the move node holds a position.
   */
  public Positional getFirstPositional() {
    return firstPositional;
  }
}
