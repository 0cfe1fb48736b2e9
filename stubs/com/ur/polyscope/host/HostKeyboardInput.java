// Stand-in for the host program (not the maker's code): a keypad or keyboard that validates before it hands a value on.
package com.ur.polyscope.host;

import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;

import java.awt.GraphicsEnvironment;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * show() opens a dialog that asks again while the validator rejects the value; with no display
 * (headless) it only keeps the callback, and enter() plays the user typing a text.
 */
public class HostKeyboardInput<T> {
  private final Function<String, T> parser;
  private T initialValue;
  private InputValidator<T> validator;
  private KeyboardInputCallback<T> callback;

  HostKeyboardInput(Function<String, T> parser) {
    this.parser = parser;
  }

  public void setInitialValue(T value) {
    initialValue = value;
  }

  public void setErrorValidator(InputValidator<T> validator) {
    this.validator = validator;
  }

  public void show(JComponent parent, KeyboardInputCallback<T> callback) {
    this.callback = callback;
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }
    String message = "Enter a value";
    String text = initialValue == null ? "" : String.valueOf(initialValue);
    while (true) {
      Object entered = JOptionPane.showInputDialog(parent, message, "Keypad", JOptionPane.PLAIN_MESSAGE, null, null, text);
      if (entered == null) {
        return;
      }
      text = entered.toString();
      message = enter(text);
      if (message == null) {
        return;
      }
    }
  }

  /**
   * Parses the text and runs the validator; only a valid value goes to the callback of the last
   * show(). Returns null when accepted, else the validator's message (or why the text is no value).
   */
  public String enter(String text) {
    T value;
    try {
      value = parser.apply(text);
    } catch (RuntimeException e) {
      return "Not a valid value: " + text;
    }
    if (validator != null && !validator.isValid(value)) {
      String message = validator.getMessage(value);
      return message != null ? message : "Not a valid value: " + text;
    }
    if (callback != null) {
      callback.onOk(value);
    }
    return null;
  }
}
