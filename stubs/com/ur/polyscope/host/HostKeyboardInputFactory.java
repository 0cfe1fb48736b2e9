// Stand-in for the host program (not the maker's code): makes the keypads and keyboards.
package com.ur.polyscope.host;

import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;

import java.util.function.Function;

public class HostKeyboardInputFactory implements KeyboardInputFactory {
  @Override
  public KeyboardNumberInput<Double> createPositiveDoubleKeypadInput() {
    // Any text Double.valueOf accepts, zero and negative numbers included, passes unless a
    // validator rejects it, while PolyScope's positive keypad lets the user type no negative
    // value.
    return new NumberInput<>(text -> Double.valueOf(text.trim()));
  }

  @Override
  public KeyboardNumberInput<Integer> createPositiveIntegerKeypadInput() {
    return new NumberInput<>(text -> Integer.valueOf(text.trim()));
  }

  @Override
  public KeyboardTextInput createStringKeyboardInput() {
    return new TextInput();
  }

  private static class NumberInput<T extends Number> extends HostKeyboardInput<T> implements KeyboardNumberInput<T> {
    NumberInput(Function<String, T> parser) {
      super(parser);
    }
  }

  private static class TextInput extends HostKeyboardInput<String> implements KeyboardTextInput {
    TextInput() {
      super(text -> text);
    }
  }
}
