// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.java.logger;

public interface Logger {
  void error(String message, Throwable throwable);
}
