// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.lang.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/** Reads properties bundles as UTF-8. */
public class UTF8Control extends ResourceBundle.Control {
  @Override
  public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
      throws IOException {
    String resource = toResourceName(toBundleName(baseName, locale), "properties");
    InputStream stream = loader.getResourceAsStream(resource);
    if (stream == null) {
      return null;
    }
    try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
      return new PropertyResourceBundle(reader);
    }
  }
}
