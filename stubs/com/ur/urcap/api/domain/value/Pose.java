// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.value;

/** A pose in metres and radians; toString gives the URScript literal p[x, y, z, rx, ry, rz]. */
public interface Pose {
}
