// Stand-in for the host program (not the maker's code): the program's global variables, with unique names.
package com.ur.polyscope.host;

import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.VariableException;
import com.ur.urcap.api.domain.variable.VariableFactory;
import com.ur.urcap.api.domain.variable.VariableModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A taken name gets its trailing number raised (SD_1 becomes SD_2); a name without one gets "_2", "_3"... */
public class HostVariableFactory implements VariableFactory, VariableModel {
  private static final Pattern TRAILING_NUMBER = Pattern.compile("(.*?)(\\d+)");
  private final List<HostVariable> variables = new ArrayList<>();

  @Override
  public VariableFactory getVariableFactory() {
    return this;
  }

  @Override
  public GlobalVariable createGlobalVariable(String suggestedName) throws VariableException {
    return create(suggestedName, null);
  }

  @Override
  public GlobalVariable createGlobalVariable(String suggestedName, Expression initialValue) throws VariableException {
    return create(suggestedName, initialValue.toString());
  }

  private GlobalVariable create(String suggestedName, String initialValue) throws VariableException {
    // Only a null or empty name is refused here. The URCap API also throws VariableException for a
    // suggested name that is not a valid script variable name, such as one starting with a digit.
    if (suggestedName == null || suggestedName.isEmpty()) {
      throw new VariableException("A variable needs a name");
    }
    String name = suggestedName;
    Matcher matcher = TRAILING_NUMBER.matcher(suggestedName);
    String stem = matcher.matches() ? matcher.group(1) : suggestedName + "_";
    int number = matcher.matches() ? Integer.parseInt(matcher.group(2)) : 1;
    while (isTaken(name)) {
      name = stem + ++number;
    }
    HostVariable variable = new HostVariable(name, initialValue);
    variables.add(variable);
    return variable;
  }

  private boolean isTaken(String name) {
    for (HostVariable variable : variables) {
      if (variable.name.equals(name)) {
        return true;
      }
    }
    return false;
  }

  /** In creation order, for the program script's initialisations. */
  public List<HostVariable> getVariables() {
    return variables;
  }

  public static class HostVariable implements GlobalVariable {
    private final String name;
    private final String initialValue;

    HostVariable(String name, String initialValue) {
      this.name = name;
      this.initialValue = initialValue;
    }

    @Override
    public String getDisplayName() {
      return name;
    }

    public String getInitialValue() {
      return initialValue;
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
