// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.variable;

import com.ur.urcap.api.domain.value.expression.Expression;

/** Names are made unique: a taken name gets its trailing number raised (SD_1 becomes SD_2). */
public interface VariableFactory {
  GlobalVariable createGlobalVariable(String suggestedName) throws VariableException;

  GlobalVariable createGlobalVariable(String suggestedName, Expression initialValue) throws VariableException;
}
