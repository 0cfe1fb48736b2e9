// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.userinteraction.keyboard;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;

import javax.swing.JComponent;

public interface KeyboardNumberInput<T extends Number> {
  void setInitialValue(T value);

  void setErrorValidator(InputValidator<T> validator);

  /** Opens the keypad; the callback gets the value only once the validator accepts it. */
  void show(JComponent parent, KeyboardInputCallback<T> callback);
}
