// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.value;

public interface PoseFactory {
  /** Metres and radians. */
  Pose createPose(double x, double y, double z, double rx, double ry, double rz);
}
