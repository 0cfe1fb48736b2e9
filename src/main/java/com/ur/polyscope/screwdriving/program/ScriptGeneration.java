package com.ur.polyscope.screwdriving.program;

import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Speed;

import java.math.BigDecimal;

/**
 * The URScript of the screwdriving node's handler loop and of following the screw. Speeds and
 * accelerations go to the script in m/s and m/s², forces in N, along the z axis of the tool: into
 * the work piece when screwing in, out of it when screwing out.
 */
public final class ScriptGeneration {

  /**
   * The acceleration, in m/s², for the modes that have none of their own (FORCE, EXPRESSION).
   */
  private static final double DEFAULT_ACCELERATION = 0.5;
  /**
   * Each speedl of the follow thread lasts this many seconds before the thread repeats it.
   */
  private static final double SPEED_COMMAND_TIME = 0.1;

  private ScriptGeneration() {
  }

  /**
   * Defines the thread that moves the tool along its z axis at the follow speed until it is
   * killed. The direction is taken from the TCP pose when the thread starts.
   */
  public static void generateFollowScrewThread(ScriptWriter scriptWriter, ScriptGenerationContext ctx) {
    ScriptGenerationContext.FollowScrew followScrew = ctx.getFollowScrew();
    double speed = followScrew.getSpeed().getAs(Speed.Unit.MM_S) / 1000;
    scriptWriter.defineThread(scriptWriter.getResolvedVariableName(ctx.getMoveThreadVariable()));
    scriptWriter.assign("sd_tcp", "get_actual_tcp_pose()");
    scriptWriter.assign("sd_dir", "pose_trans(p[0, 0, 0, sd_tcp[3], sd_tcp[4], sd_tcp[5]], p[0, 0, "
        + formatNumber(followScrew.screwIn() ? speed : -speed) + ", 0, 0, 0])");
    scriptWriter.whileCondition("True");
    scriptWriter.appendLine("speedl([sd_dir[0], sd_dir[1], sd_dir[2], 0, 0, 0], " + formatNumber(getAcceleration(ctx))
        + ", " + formatNumber(SPEED_COMMAND_TIME) + ")");
    scriptWriter.end();
    scriptWriter.end();
  }

  /**
   * Continues the handler chain: the screw is followed only while the expression holds.
   */
  public static void generateFollowScrewExpressionHandling(ScriptWriter scriptWriter, ScriptGenerationContext ctx) {
    scriptWriter.elseIfCondition("not (" + ctx.getFollowScrew().getExpression() + ")");
    generateStopFollowing(scriptWriter, ctx);
  }

  /**
   * Sets up the loop variables the handlers test, starts following the screw, opens the loop that
   * runs until a handler clears the run variable, advances time and distance on each pass and
   * opens the handler chain with its first condition.
   */
  public static void openHandlerLoop(ScriptWriter scriptWriter, ScriptGenerationContext ctx, String firstCondition) {
    TCP tcp = ctx.getTCP();
    if (tcp != null) {
      scriptWriter.appendLine("set_tcp(" + tcp.getOffset() + ")");
    }
    String time = scriptWriter.getResolvedVariableName(ctx.getTimeVariable());
    String position = scriptWriter.getResolvedVariableName(ctx.getScrewPositionVariable());
    String distance = scriptWriter.getResolvedVariableName(ctx.getScrewDistanceVariable());
    if (ctx.isUsingTime()) {
      scriptWriter.assign(time, "0");
    }
    if (ctx.isUsingDistance()) {
      scriptWriter.assign(position, "get_actual_tcp_pose()");
      scriptWriter.assign(distance, "0");
    }
    if (ctx.isFollowingScrew()) {
      generateStartFollowing(scriptWriter, ctx);
    }
    scriptWriter.whileCondition(scriptWriter.getResolvedVariableName(ctx.getContinueScrewDrivingVariable()) + " > 0");
    if (ctx.isUsingTime()) {
      scriptWriter.assign(time, time + " + get_steptime()");
    }
    if (ctx.isUsingDistance()) {
      scriptWriter.assign(distance, "point_dist(" + position + ", get_actual_tcp_pose())");
    }
    scriptWriter.ifCondition(firstCondition);
  }

  /**
   * FORCE pushes along the tool z axis with the force, at most at the speed; the other modes run
   * the follow thread.
   */
  private static void generateStartFollowing(ScriptWriter scriptWriter, ScriptGenerationContext ctx) {
    ScriptGenerationContext.FollowScrew followScrew = ctx.getFollowScrew();
    if (followScrew.getFollowScrewMode() == ScrewdrivingProgramNodeContribution.FollowScrewMode.FORCE) {
      double force = followScrew.getForce().getAs(Force.Unit.N);
      double speed = followScrew.getSpeed().getAs(Speed.Unit.MM_S) / 1000;
      scriptWriter.appendLine("force_mode(get_actual_tcp_pose(), [0, 0, 1, 0, 0, 0], [0, 0, "
          + formatNumber(followScrew.screwIn() ? force : -force) + ", 0, 0, 0], 2, [0.01, 0.01, "
          + formatNumber(speed) + ", 0.1, 0.1, 0.1])");
    } else {
      scriptWriter.assign(scriptWriter.getResolvedVariableName(ctx.getMoveThreadIDVariable()),
          "run " + scriptWriter.getResolvedVariableName(ctx.getMoveThreadVariable()) + "()");
    }
  }

  /**
   * Stops following the screw; nothing when the screw is not followed.
   */
  public static void generateStopFollowing(ScriptWriter scriptWriter, ScriptGenerationContext ctx) {
    if (!ctx.isFollowingScrew()) {
      return;
    }
    if (ctx.getFollowScrew().getFollowScrewMode() == ScrewdrivingProgramNodeContribution.FollowScrewMode.FORCE) {
      scriptWriter.appendLine("end_force_mode()");
    } else {
      scriptWriter.appendLine("kill " + scriptWriter.getResolvedVariableName(ctx.getMoveThreadIDVariable()));
      scriptWriter.appendLine("stopl(" + formatNumber(getAcceleration(ctx)) + ")");
    }
  }

  private static double getAcceleration(ScriptGenerationContext ctx) {
    Acceleration acceleration = ctx.getFollowScrew().getAcceleration();
    return acceleration != null ? acceleration.getAs(Acceleration.Unit.MM_S2) / 1000 : DEFAULT_ACCELERATION;
  }

  /**
   * Plain decimal text, never an exponent: 0.00001 gives "0.00001", 12.0 gives "12".
   */
  public static String formatNumber(double value) {
    return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
  }
}
