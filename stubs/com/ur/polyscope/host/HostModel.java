// Stand-in for the host program (not the maker's code): the installation, the program and the plug-in services.
package com.ur.polyscope.host;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.installation.CreationContext;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.system.localization.UnitType;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The host's state: installation nodes (in creation order), registered program node services and
 * the program tree. Listeners hear of every change once its outermost step (a tree edit, an undo
 * step, an insert) is done.
 */
public class HostModel {
  private final HostSystem system;
  private final HostValueFactory values = new HostValueFactory();
  private final HostInstallationAPI installationAPI;
  private final UndoRedoManager undoRedoManager = changes -> change(changes::executeChanges);
  private final ProgramNodeFactory programNodeFactory = new NodeFactory();
  private final List<HostInstallationNode> installationNodes = new ArrayList<>();
  private final Map<SwingProgramNodeService<?, ?>, Boolean> programServices = new LinkedHashMap<>();
  private final Map<SwingProgramNodeService<?, ?>, SwingProgramNodeView<?>> programViews = new HashMap<>();
  private final List<Runnable> listeners = new ArrayList<>();
  private HostVariableFactory variables = new HostVariableFactory();
  private HostProgramNode program = new ProgramRoot(this);
  private int changeDepth;

  public HostModel(Locale locale, UnitType unitType) {
    system = new HostSystem(locale, unitType);
    installationAPI = new HostInstallationAPI(system, values);
  }

  public HostSystem getSystem() {
    return system;
  }

  public HostValueFactory getValueFactory() {
    return values;
  }

  public HostInstallationAPI getInstallationAPI() {
    return installationAPI;
  }

  public UndoRedoManager getUndoRedoManager() {
    return undoRedoManager;
  }

  public ProgramNodeFactory getProgramNodeFactory() {
    return programNodeFactory;
  }

  /** The current program's variables. */
  public HostVariableFactory getVariables() {
    return variables;
  }

  public void addChangeListener(Runnable listener) {
    listeners.add(listener);
  }

  /** Runs the change; listeners are told when the outermost change ends. */
  public void change(Runnable change) {
    changeDepth++;
    try {
      change.run();
    } finally {
      if (--changeDepth == 0) {
        for (Runnable listener : new ArrayList<>(listeners)) {
          listener.run();
        }
      }
    }
  }

  // Installation

  /** Configures the service, creates its view and a node with a fresh data model; shown nodes are listed in the Installation screen. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public HostInstallationNode createInstallationNode(SwingInstallationNodeService service, boolean shown) {
    service.configureContribution(logo -> {
    });
    SwingInstallationNodeView view = service.createView(installationAPI);
    InstallationNodeContribution contribution = service.createInstallationNode(installationAPI, view, new HostDataModel(),
        new CreationContext() {
        });
    HostInstallationNode node = new HostInstallationNode(service, view, contribution, system.getLocale(), shown);
    change(() -> installationNodes.add(node));
    return node;
  }

  public List<HostInstallationNode> getInstallationNodes() {
    return new ArrayList<>(installationNodes);
  }

  /** The first created installation node whose contribution is of this type, else null. */
  public <T extends InstallationNodeContribution> T getInstallationNode(Class<T> type) {
    for (HostInstallationNode node : installationNodes) {
      if (type.isInstance(node.getContribution())) {
        return type.cast(node.getContribution());
      }
    }
    return null;
  }

  /** Each installation node's script, in creation order. */
  public String generateInstallationScript() {
    HostScriptWriter writer = new HostScriptWriter();
    for (HostInstallationNode node : installationNodes) {
      node.getContribution().generateScript(writer);
    }
    return writer.toString();
  }

  // Program

  /** Every registered service can make nodes; only insertable ones are offered in the Insert menu (ADVANCED). */
  public void registerProgramNodeService(SwingProgramNodeService<?, ?> service, boolean insertable) {
    change(() -> programServices.put(service, insertable));
  }

  public List<SwingProgramNodeService<?, ?>> getInsertableServices() {
    List<SwingProgramNodeService<?, ?>> result = new ArrayList<>();
    for (Map.Entry<SwingProgramNodeService<?, ?>, Boolean> entry : programServices.entrySet()) {
      if (entry.getValue()) {
        result.add(entry.getKey());
      }
    }
    return result;
  }

  public String getTitle(SwingProgramNodeService<?, ?> service) {
    return service.getTitle(system.getLocale());
  }

  /** The registered service with this title, else null. */
  public SwingProgramNodeService<?, ?> findProgramNodeService(String title) {
    for (SwingProgramNodeService<?, ?> service : programServices.keySet()) {
      if (getTitle(service).equals(title)) {
        return service;
      }
    }
    return null;
  }

  /** The service's one view, created the first time a node of the service needs it. */
  SwingProgramNodeView<?> getProgramView(SwingProgramNodeService<?, ?> service) {
    return programViews.computeIfAbsent(service, s -> s.createView(installationAPI));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public HostURCapProgramNode createURCapProgramNode(SwingProgramNodeService service) {
    HostURCapProgramNode node = new HostURCapProgramNode(this, service);
    ProgramNodeContribution contribution = service.createNode(new HostProgramAPI(this, node.getTreeNode()),
        getProgramView(service), new HostDataModel());
    node.setContribution(contribution);
    return node;
  }

  /** Creates a node of the service and adds it at the end of the program. */
  public HostURCapProgramNode insertURCapNode(SwingProgramNodeService<?, ?> service) {
    HostURCapProgramNode[] node = new HostURCapProgramNode[1];
    change(() -> {
      node[0] = createURCapProgramNode(service);
      try {
        program.getTreeNode().addChild(node[0]);
      } catch (TreeStructureException e) {
        throw new IllegalStateException(e);
      }
    });
    return node[0];
  }

  /** The program's root node ("Robot Program"). */
  public HostProgramNode getProgram() {
    return program;
  }

  /** def program():, the initialisations of the global variables that have an initial value, the tree, end. */
  public String generateProgramScript() {
    HostScriptWriter writer = new HostScriptWriter();
    writer.defineFunction("program");
    for (HostVariableFactory.HostVariable variable : variables.getVariables()) {
      if (variable.getInitialValue() != null) {
        writer.assign(variable.getDisplayName(), variable.getInitialValue());
      }
    }
    writer.writeNode(program);
    writer.end();
    return writer.toString();
  }

  /** The installation script, then the program script. */
  public String generateScript() {
    return generateInstallationScript() + generateProgramScript();
  }

  /** Starts a new empty program with no variables; the nodes of the old one are told they were removed. */
  public void discardProgram() {
    change(() -> {
      program.getTreeNode().notifyRemoved();
      program = new ProgramRoot(this);
      variables = new HostVariableFactory();
    });
  }

  private static class ProgramRoot extends HostProgramNode {
    ProgramRoot(HostModel model) {
      super(model);
    }

    @Override
    public String getTitle() {
      return "Robot Program";
    }

    @Override
    protected void writeScript(HostScriptWriter writer) {
      writer.writeChildren();
    }
  }

  private class NodeFactory implements ProgramNodeFactory {
    @Override
    public URCapProgramNode createURCapProgramNode(Class<? extends SwingProgramNodeService<?, ?>> serviceClass) {
      for (SwingProgramNodeService<?, ?> service : programServices.keySet()) {
        if (serviceClass.isInstance(service)) {
          return HostModel.this.createURCapProgramNode(service);
        }
      }
      throw new IllegalArgumentException("No program node service " + serviceClass.getName() + " registered");
    }

    @Override
    public CommentNode createCommentNode() {
      return new HostCommentNode(HostModel.this);
    }

    @Override
    public MoveNode createMoveNode() {
      return new HostMoveNode(HostModel.this);
    }
  }
}
