// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.java.logger;

public final class LogFactory {
  private LogFactory() {
  }

  public static Logger createLogger(Class<?> owner) {
    java.util.logging.Logger logger = java.util.logging.Logger.getLogger(owner.getName());
    return (message, throwable) -> logger.log(java.util.logging.Level.SEVERE, message, throwable);
  }
}
