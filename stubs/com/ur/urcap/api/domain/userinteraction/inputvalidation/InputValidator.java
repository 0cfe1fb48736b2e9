// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.userinteraction.inputvalidation;

public interface InputValidator<T> {
  boolean isValid(T value);

  /** The text shown while the value is not valid. */
  String getMessage(T value);
}
