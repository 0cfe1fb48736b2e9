// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.screenshot;

/** Bound to the host's screenshot extension point; the screenshot run calls both methods in turn. */
public interface ScreenshotBuilderContribution {
  void initEnvironment();

  void makeScreenshots();
}
