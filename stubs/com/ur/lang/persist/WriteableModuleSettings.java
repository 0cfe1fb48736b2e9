// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.lang.persist;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** A module's settings file, read from the folder named by the system property polyscope.settings.dir. */
public class WriteableModuleSettings {
  private final String fileName;

  public WriteableModuleSettings(String fileName) {
    this.fileName = fileName;
  }

  /** Read anew on each call; a missing file has no entries. */
  public ModuleProperties properties() {
    Properties properties = new Properties();
    File file = new File(System.getProperty("polyscope.settings.dir", "settings"), fileName);
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        properties.load(in);
      } catch (IOException e) {
        throw new IllegalStateException("Cannot read " + file, e);
      }
    }
    return new ModuleProperties(properties);
  }

  public static class ModuleProperties {
    private final Properties properties;

    ModuleProperties(Properties properties) {
      this.properties = properties;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
      String value = properties.getProperty(key);
      return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
  }
}
