// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.lang;

public final class StringUtils {
  private StringUtils() {
  }

  public static boolean isNullOrEmpty(String text) {
    return text == null || text.isEmpty();
  }
}
