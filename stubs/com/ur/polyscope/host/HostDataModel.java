// Stand-in for the host program (not the maker's code): a node's type-strict data model.
package com.ur.polyscope.host;

import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.variable.Variable;

import java.util.HashMap;
import java.util.Map;

/** A value read with a default of another type than the stored one gives the default. */
public class HostDataModel implements DataModel {
  private final Map<String, Object> values = new HashMap<>();

  private <T> T read(String key, Class<T> type, T defaultValue) {
    Object value = values.get(key);
    return type.isInstance(value) ? type.cast(value) : defaultValue;
  }

  /**
   * None of the set methods checks the key, so a null or empty key is stored like any other. The
   * URCap DataModel instead throws IllegalArgumentException for such a key.
   */
  @Override
  public void set(String key, String value) {
    values.put(key, value);
  }

  @Override
  public void set(String key, boolean value) {
    values.put(key, value);
  }

  @Override
  public void set(String key, int value) {
    values.put(key, value);
  }

  @Override
  public void set(String key, double value) {
    values.put(key, value);
  }

  @Override
  public void set(String key, TCP value) {
    values.put(key, value);
  }

  @Override
  public void set(String key, Variable value) {
    values.put(key, value);
  }

  @Override
  public void set(String key, Length value) {
    values.put(key, value);
  }

  @Override
  public void set(String key, Force value) {
    values.put(key, value);
  }

  @Override
  public void set(String key, Speed value) {
    values.put(key, value);
  }

  @Override
  public void set(String key, Acceleration value) {
    values.put(key, value);
  }

  @Override
  public String get(String key, String defaultValue) {
    return read(key, String.class, defaultValue);
  }

  @Override
  public boolean get(String key, boolean defaultValue) {
    return read(key, Boolean.class, defaultValue);
  }

  @Override
  public int get(String key, int defaultValue) {
    return read(key, Integer.class, defaultValue);
  }

  @Override
  public double get(String key, double defaultValue) {
    return read(key, Double.class, defaultValue);
  }

  @Override
  public TCP get(String key, TCP defaultValue) {
    return read(key, TCP.class, defaultValue);
  }

  @Override
  public Variable get(String key, Variable defaultValue) {
    return read(key, Variable.class, defaultValue);
  }

  @Override
  public Length get(String key, Length defaultValue) {
    return read(key, Length.class, defaultValue);
  }

  @Override
  public Force get(String key, Force defaultValue) {
    return read(key, Force.class, defaultValue);
  }

  @Override
  public Speed get(String key, Speed defaultValue) {
    return read(key, Speed.class, defaultValue);
  }

  @Override
  public Acceleration get(String key, Acceleration defaultValue) {
    return read(key, Acceleration.class, defaultValue);
  }

  @Override
  public boolean remove(String key) {
    return values.remove(key) != null;
  }

  @Override
  public boolean isSet(String key) {
    return values.containsKey(key);
  }
}
