// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.lang.resources;

import java.util.Locale;

public interface LocaleProvider {
  Locale getLocale();
}
