// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.userinteraction.keyboard;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;

import javax.swing.JComponent;

public interface KeyboardTextInput {
  void setInitialValue(String value);

  void setErrorValidator(InputValidator<String> validator);

  void show(JComponent parent, KeyboardInputCallback<String> callback);
}
