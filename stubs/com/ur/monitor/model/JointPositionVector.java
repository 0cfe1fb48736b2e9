// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.monitor.model;

import java.util.Arrays;

/** Six joint angles in radians. */
public final class JointPositionVector {
  private final double[] joints;

  public JointPositionVector(double... joints) {
    this.joints = joints.clone();
  }

  @Override
  public String toString() {
    return Arrays.toString(joints);
  }
}
