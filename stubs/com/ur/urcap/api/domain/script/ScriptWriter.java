// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.script;

import com.ur.urcap.api.domain.variable.Variable;

/** Writes URScript lines; each block opened here is indented until its end(). */
public interface ScriptWriter {
  void appendLine(String line);

  void assign(String variableName, String expression);

  void defineFunction(String functionName);

  /** Opens "thread name():". */
  void defineThread(String threadName);

  void ifCondition(String condition);

  void elseIfCondition(String condition);

  void elseCondition();

  void whileCondition(String condition);

  void end();

  void sleep(double seconds);

  void sync();

  /** Writes the script of the current node's children here. */
  void writeChildren();

  String getResolvedVariableName(Variable variable);
}
