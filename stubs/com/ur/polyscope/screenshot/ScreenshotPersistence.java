// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.screenshot;

public interface ScreenshotPersistence {
  /** Saves the host window as name.png in the screenshot folder. */
  void save(String name);
}
