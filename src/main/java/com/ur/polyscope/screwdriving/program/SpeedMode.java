/*
 * Maps each follow-screw mode to the data model key under which that mode's own speed is stored.
 */
package com.ur.polyscope.screwdriving.program;

/**
 * Each follow-screw mode keeps its speed under its own data model key.
 */
public enum SpeedMode {
  FORCE_SPEED(ScrewdrivingProgramNodeContribution.getKeySpeedValueForce()),
  SPEED_SPEED(ScrewdrivingProgramNodeContribution.getKeySpeedValueSpeed()),
  EXPRESSION_SPEED(ScrewdrivingProgramNodeContribution.getKeySpeedValueExpression());

  private final String keyValue;

  SpeedMode(String keyValue) {
    this.keyValue = keyValue;
  }

  public String getKeyValue() {
    return keyValue;
  }

  /**
   * SPEED and EXPRESSION get their own keys, and every other mode, FORCE among them, falls to
   * FORCE_SPEED. A null mode throws NullPointerException at the switch.
   */
  public static SpeedMode fromFollowTheScrewMode(ScrewdrivingProgramNodeContribution.FollowScrewMode mode) {
    switch (mode) {
      case SPEED:
        return SPEED_SPEED;
      case EXPRESSION:
        return EXPRESSION_SPEED;
      default:
        return FORCE_SPEED;
    }
  }
}
