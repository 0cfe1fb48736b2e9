// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.value;

import com.ur.urcap.api.domain.value.expression.ExpressionBuilder;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;

public interface ValueFactoryProvider {
  PoseFactory getPoseFactory();

  SimpleValueFactory getSimpleValueFactory();

  ExpressionBuilder createExpressionBuilder();
}
