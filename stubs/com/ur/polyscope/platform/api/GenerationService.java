// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.platform.api;

public interface GenerationService {
  /** The robot generation the host runs on. */
  enum Generation {
    G3,
    G5
  }
}
