// Stand-in for the host program (not the maker's code): what one program node gets from the host.
package com.ur.polyscope.host;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;
import com.ur.urcap.api.domain.variable.VariableModel;

/** One per URCap node: its program model's root tree node is that node's, already in the constructor. */
public class HostProgramAPI implements ProgramAPIProvider, ProgramAPI, ProgramModel {
  private final HostModel model;
  private final TreeNode treeNode;

  HostProgramAPI(HostModel model, TreeNode treeNode) {
    this.model = model;
    this.treeNode = treeNode;
  }

  @Override
  public ProgramAPI getProgramAPI() {
    return this;
  }

  @Override
  public SystemAPI getSystemAPI() {
    return model.getSystem();
  }

  @Override
  public UserInterfaceAPI getUserInterfaceAPI() {
    return model.getSystem();
  }

  @Override
  public ProgramModel getProgramModel() {
    return this;
  }

  @Override
  public UndoRedoManager getUndoRedoManager() {
    return model.getUndoRedoManager();
  }

  @Override
  public ValueFactoryProvider getValueFactoryProvider() {
    return model.getValueFactory();
  }

  @Override
  public VariableModel getVariableModel() {
    return model.getVariables();
  }

  @Override
  public <T extends InstallationNodeContribution> T getInstallationNode(Class<T> installationNodeType) {
    return model.getInstallationNode(installationNodeType);
  }

  @Override
  public ProgramNodeFactory getProgramNodeFactory() {
    return model.getProgramNodeFactory();
  }

  @Override
  public TreeNode getRootTreeNode(ProgramNodeContribution contribution) {
    // The contribution argument is ignored: the tree node this API was made with comes back
    // whatever is passed, whereas PolyScope returns the tree node of the given contribution.
    return treeNode;
  }
}
