// Stand-in for the host program (not the maker's code): the built-in move node and its waypoint.
package com.ur.polyscope.host;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.program.nodes.move.Positional;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.value.Pose;

/** Created with one waypoint child; its waypoints move with movej, or movel once given a MoveL config. */
public class HostMoveNode extends HostProgramNode implements MoveNode {
  private MoveType moveType = MoveType.MOVEJ;

  HostMoveNode(HostModel model) {
    super(model);
    try {
      getTreeNode().addChild(new Waypoint(model, this));
    } catch (TreeStructureException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public ConfigBuilders getConfigBuilders() {
    return () -> () -> MoveType.MOVEL;
  }

  @Override
  public void setConfig(Config config) {
    moveType = (MoveType) config;
  }

  @Override
  public String getTitle() {
    return moveType == MoveType.MOVEL ? "MoveL" : "MoveJ";
  }

  @Override
  protected void writeScript(HostScriptWriter writer) {
    writer.writeChildren();
  }

  private enum MoveType implements Config {
    MOVEJ,
    MOVEL
  }

  /** A fixed waypoint: the stand-in cannot teach positions, so each one holds the same position. */
  public static class Waypoint extends HostProgramNode implements Positional {
    private final HostMoveNode move;
    private final Pose pose = new HostValueFactory().createPose(0.0, -0.4, 0.3, 0.0, 3.1416, 0.0);
    private final JointPositionVector joints = new JointPositionVector(0.0, -1.5708, 1.5708, -1.5708, -1.5708, 0.0);

    Waypoint(HostModel model, HostMoveNode move) {
      super(model);
      this.move = move;
    }

    @Override
    public boolean isUndefined() {
      return false;
    }

    @Override
    public JointPositionVector getActualJointPositionVector() {
      return joints;
    }

    @Override
    public PositionNodeType getPositionNodeType() {
      return PositionNodeType.FIXED;
    }

    @Override
    public String getTitle() {
      return "Waypoint";
    }

    @Override
    protected void writeScript(HostScriptWriter writer) {
      writer.appendLine(move.moveType.name().toLowerCase() + "(" + pose + ")");
    }
  }
}
