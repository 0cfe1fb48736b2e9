// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.data;

import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.variable.Variable;

/** Type-strict: a value read with a default of another type gives the default. */
public interface DataModel {
  void set(String key, String value);

  void set(String key, boolean value);

  void set(String key, int value);

  void set(String key, double value);

  void set(String key, TCP value);

  void set(String key, Variable value);

  void set(String key, Length value);

  void set(String key, Force value);

  void set(String key, Speed value);

  void set(String key, Acceleration value);

  String get(String key, String defaultValue);

  boolean get(String key, boolean defaultValue);

  int get(String key, int defaultValue);

  double get(String key, double defaultValue);

  TCP get(String key, TCP defaultValue);

  Variable get(String key, Variable defaultValue);

  Length get(String key, Length defaultValue);

  Force get(String key, Force defaultValue);

  Speed get(String key, Speed defaultValue);

  Acceleration get(String key, Acceleration defaultValue);

  boolean remove(String key);

  boolean isSet(String key);
}
