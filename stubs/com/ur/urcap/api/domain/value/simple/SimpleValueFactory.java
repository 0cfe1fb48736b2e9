// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.value.simple;

public interface SimpleValueFactory {
  Length createLength(double value, Length.Unit unit);

  Force createForce(double value, Force.Unit unit);

  Speed createSpeed(double value, Speed.Unit unit);

  Acceleration createAcceleration(double value, Acceleration.Unit unit);
}
