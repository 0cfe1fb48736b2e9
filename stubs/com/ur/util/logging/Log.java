// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {
  private static final Logger LOGGER = Logger.getLogger("host");

  private Log() {
  }

  public static void warning(String message, Throwable throwable) {
    LOGGER.log(Level.WARNING, message, throwable);
  }

  public static void error(String message, Throwable throwable) {
    LOGGER.log(Level.SEVERE, message, throwable);
  }
}
