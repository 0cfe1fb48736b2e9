// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.variable.VariableModel;

public interface ProgramAPI {
  ProgramModel getProgramModel();

  UndoRedoManager getUndoRedoManager();

  ValueFactoryProvider getValueFactoryProvider();

  VariableModel getVariableModel();

  <T extends InstallationNodeContribution> T getInstallationNode(Class<T> installationNodeType);
}
