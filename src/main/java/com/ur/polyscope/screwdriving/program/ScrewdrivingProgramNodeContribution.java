/*
 * Screwdriving program node: it keeps its settings in the node's DataModel, keeps a fixed set of
 * child nodes, and writes the screwdriving script. The settings are program selection, direction,
 * follow-the-screw values and handles to global script variables. The children are an optional
 * Move node, an optional machine error handler and up to four handler nodes, held in a locked
 * child sequence. The constructor locks the sequence. onInserted creates the global variables,
 * adds a success handler on the first real insertion and registers a DynamicOperationParameters
 * object in the shared ScrewdrivingProgramContext under the node's variable name. loadComplete
 * registers it again and onRemoved unregisters it. View setters record each DataModel change
 * through the UndoRedoManager and then refresh the view. generateScript builds a
 * ScriptGenerationContextImpl that exists only while the script is written, so child nodes can
 * read it through getScriptGenerationContext.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.monitor.model.JointPositionVector;
import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;
import com.ur.polyscope.program.nodes.move.PositionNodeType;
import com.ur.polyscope.program.nodes.move.Positional;
import com.ur.polyscope.screwdriving.handlers.HandlerNodeType;
import com.ur.polyscope.screwdriving.handlers.HandlerType;
import com.ur.polyscope.screwdriving.handlers.MachineErrorHandlerType;
import com.ur.polyscope.screwdriving.handlers.MachineErrorProgramNodeService;
import com.ur.polyscope.screwdriving.handlers.ScrewdrivingHandlersNodeService;
import com.ur.polyscope.screwdriving.handlers.ValidatorHelper;
import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeContribution;
import com.ur.polyscope.screwdriving.internal.ProgramNodeContext;
import com.ur.polyscope.screwdriving.internal.ScrewdrivingProgramContext;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.simpsons.installation.ProgramList;
import com.ur.polyscope.screwdriving.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionRemovedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionRemovedListener;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.menu.ProgramMenuCategory;
import com.ur.swing.units.Units;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverOperationType;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.builtin.MoveNode;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.system.localization.Localization;
import com.ur.urcap.api.domain.system.localization.UnitType;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;
import com.ur.urcap.api.domain.value.expression.Expression;
import com.ur.urcap.api.domain.value.expression.InvalidExpressionException;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.variable.GlobalVariable;
import com.ur.urcap.api.domain.variable.Variable;
import com.ur.urcap.api.domain.variable.VariableException;
import com.ur.urcap.api.domain.variable.VariableFactory;
import com.ur.util.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ScrewdrivingProgramNodeContribution extends AbstractCustomProgramNodeContribution implements Screwdriving, ProgramMenuCategory, Positional, ContributionRemovedListener {

    /**
     * DataModel keys for the node's settings. A saved program is read back by these exact strings,
     * so renaming one makes values stored under the old key read as their defaults.
     */
    private static final String KEY_BITWISE_PROGRAM_SELECTION = "bitwiseProgram";
    private static final String KEY_PROGRAM_SELECTION_NAME = "programName";
    private static final String KEY_TEXT_PROGRAM_SELECTION = "textProgram";
    private static final String KEY_MOVE_NODE_SELECTED = "selectedMoveNode";
    private static final String KEY_MACHINE_ERROR_NODE_SELECTED = "selectedMachineErrorNode";
    private static final String KEY_FORCE_VALUE = "forceValue";
    private static final String KEY_SPEED_VALUE_FORCE = "speedValueForce";
    private static final String KEY_SPEED_VALUE_SPEED = "speedValueSpeed";
    private static final String KEY_SPEED_VALUE_EXPRESSION = "speedValueExpression";
    private static final String KEY_ACCELERATION_VALUE = "accelerationValue";
    private static final String KEY_FOLLOW_SCREW_MODE = "followScrewmode";
    private static final String KEY_FOLLOW_SCREW_ENABLED = "followScrewEnabled";
    private static final String KEY_FORCE_EXPRESSION = "forceExpression";
    private static final String KEY_NAME = "name";
    /**
     * Base for the requested name of the node's first global variable, giving "SD_1". The other
     * variable names are built from the display name actually returned for it.
     */
    private static final String SCREWDRIVING_NAME = "SD";
    private static final String KEY_CONTINUE_SCREWDRIVING_VARIABLE = "continueScrewDrivingVariable";
    private static final String KEY_MOVE_THREAD_VARIABLE = "moveThreadVariable";
    private static final String KEY_MOVE_THREAD_ID_VARIABLE = "moveThreadIDVariable";
    private static final String KEY_TIME_VARIABLE = "timeVariable";
    private static final String KEY_SCREW_POSITION_VARIABLE = "screwPositionVariable";
    private static final String KEY_SCREW_DISTANCE_VARIABLE = "screwDistanceVariable";
    private static final String KEY_IS_TIGHTENING = "isTightening";
    /**
     * Upper bound used by allowMoreHandlers. Only children that can act as HandlerNodeType count,
     * so a machine error handler does not use up a slot.
     */
    private static final int MAXIMUM_NUMBER_OF_HANDLERS = 4;
    /**
     * Input limits for DoubleValidator, as pairs of metric and imperial values. The pair member is
     * chosen from the localization at each validation. Each imperial value is the metric one
     * converted, for example 1500 mm/s ÷ 25.4 ≈ 59.06 in/s, and 125 N ≈ 28.1 lbf.
     */
    private static final Double MAX_FORCE = 125d;
    private static final Double MAX_FORCE_IMPERIAL = 28.1d;
    private static final Double MAX_ACCELERATION = 1200d;
    private static final Double MAX_ACCELERATION_IMPERIAL = 47.24d;
    private static final Double MAX_SPEED = 1500d;
    private static final Double MAX_SPEED_IMPERIAL = 59.06d;


    private final ProgramAPI programAPI;
    private final ScrewdrivingProgramNodeView view;
    private final DataModel dataModel;
    private final UndoRedoManager undoRedoManager;
    private final TextResource textResource;
    private final KeyboardInputFactory keyboardFactory;
    private static final Logger LOG = LogFactory.createLogger(ScrewdrivingProgramNodeContribution.class);
    /**
     * Non-null only while generateScript runs: it is created at the start and set back to null at
     * the end, so getScriptGenerationContext returns null at any other time.
     */
    private ScriptGenerationContext scriptGenerationContext;
    private final Localization localization;
    /**
     * Shared registry of operation parameters, keyed by this node's variable display name. This
     * node puts its DynamicOperationParameters there and removes them in onRemoved.
     */
    private final ScrewdrivingProgramContext screwdrivingProgramContext;
    /**
     * True from onInserted or loadComplete until onRemoved. registerOperationParametersIfNecessary
     * uses it so that a removed node does not register itself again from isDefined.
     */
    private boolean isActive;

    /**
     * The position counts as undefined unless a Move node has been added. removeMoveNode deletes
     * the key, and the false default then applies.
     */
    @Override
    public boolean isUndefined() {
        return !dataModel.get(KEY_MOVE_NODE_SELECTED, false);
    }

    /**
     * Delegates to the first positional found under the child Move node. Returns null when no Move
     * node is selected or none is found.
     */
    @Override
    public JointPositionVector getActualJointPositionVector() {
        Positional positional = getPositional();
        return positional == null ? null : positional.getActualJointPositionVector();
    }

    @Override
    public PositionNodeType getPositionNodeType() {
        Positional positional = getPositional();
        return positional == null ? null : positional.getPositionNodeType();
    }

    /**
     * Finds the positional by walking the first MoveNode child with a PositionalFinder. The finder
     * gets the TCP from the capabilities definition, or null when no definition exists. Returns
     * null when the flag is off or no MoveNode child exists.
     */
    private Positional getPositional() {
        if (dataModel.get(KEY_MOVE_NODE_SELECTED, false)) {
            Optional<TreeNode> moveNodeTreeNode = getMoveNodeTreeNode();
            if (moveNodeTreeNode.isPresent()) {
                TreeNode treeNode = moveNodeTreeNode.get();
                TCP tcp = null;
                Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
                if (capabilitiesDefinition.isPresent()) {
                    tcp = capabilitiesDefinition.get().getTcp();
                }
                // The cast holds because getMoveNodeTreeNode only returns children whose program
                // node is a MoveNode.
                PositionalFinder positionalFinder = new PositionalFinder((MoveNode) treeNode.getProgramNode(), tcp);
                treeNode.traverse(positionalFinder);
                return positionalFinder.getFirstPositional();
            }
        }
        return null;
    }


    /**
     * Stored in the DataModel by name() and read back with valueOf. Renaming a constant makes
     * getFollowScrewMode throw IllegalArgumentException for programs saved with the old name.
     */
    public enum FollowScrewMode {
        FORCE,
        SPEED,
        EXPRESSION
    }

    ScrewdrivingProgramNodeContribution(ProgramAPIProvider programAPIProvider, ScrewdrivingProgramNodeView screwdrivingProgramNodeView,
                                        DataModel dataModel, TextResource textResource, ScrewdrivingProgramContext screwdrivingProgramContext) {
        this.programAPI = programAPIProvider.getProgramAPI();
        this.view = screwdrivingProgramNodeView;
        this.dataModel = dataModel;
        this.undoRedoManager = programAPI.getUndoRedoManager();
        this.textResource = textResource;
        this.keyboardFactory = programAPIProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.localization = programAPIProvider.getSystemAPI().getSystemSettings().getLocalization();
        this.screwdrivingProgramContext = screwdrivingProgramContext;
        // Locks the child sequence so the order this class builds (machine error handler, Move
        // node, handlers) is kept. onInserted and loadComplete lock it again.
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        root.setChildSequenceLocked(true);
    }


    /**
     * Appends a handler node created from ScrewdrivingHandlersNodeService as the last child and
     * marks it as success-only. It then links it back to this node as its parent contribution. All
     * of this is recorded as one undo step. Only onInserted calls it, on the first non-cloning
     * insertion.
     */
    private void addSuccessHandler() {
        undoRedoManager.recordChanges(() -> {
            try {
                TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
                URCapProgramNode successHandler = programAPI.getProgramModel().getProgramNodeFactory().
                        createURCapProgramNode(ScrewdrivingHandlersNodeService.class);
                root.addChild(successHandler);

                // The parent link must be set after addChild and getAs, because the handler
                // contribution is only reachable through the inserted URCapProgramNode.
                HandlerNodeType asHandler = successHandler.getAs(HandlerNodeType.class);
                asHandler.setSuccessHandlerOnly();
                ((AbstractCustomProgramNodeContribution) asHandler).setParentContribution(this);
            } catch (TreeStructureException e) {
                LOG.error("Unable to insert Success Handler", e);
            }
        });
    }

    /**
     * Creates the node's six global variables in one undo step and stores their handles in the
     * DataModel. This runs on every insertion, clones included. All names are built from the
     * display name of the first variable, so with display name "SD_1" they are SD_1_td, SD_1_tID,
     * SD_1_time, SD_1_pos, SD_1_dist and SD_1_run. The _tID and _run variables start from the
     * expressions "-1" and "1".
     */
    private void initializeGlobalVariables() {
        undoRedoManager.recordChanges(() -> {
            try {
                VariableFactory variableFactory = programAPI.getVariableModel().getVariableFactory();
                GlobalVariable screwdriverNameVariable = variableFactory.createGlobalVariable(
                        SCREWDRIVING_NAME + "_1");
                dataModel.set(KEY_NAME, screwdriverNameVariable);
                dataModel.set(KEY_MOVE_THREAD_VARIABLE, variableFactory.createGlobalVariable(
                        screwdriverNameVariable.getDisplayName() + "_td"));
                // createNonInstallationVariable returns null when the variable or its expression
                // cannot be created; that null is what gets stored under the key.
                dataModel.set(KEY_MOVE_THREAD_ID_VARIABLE, createNonInstallationVariable(
                        screwdriverNameVariable.getDisplayName() + "_tID", "-1"));
                dataModel.set(KEY_TIME_VARIABLE, variableFactory.createGlobalVariable(
                        screwdriverNameVariable.getDisplayName() + "_time"));
                dataModel.set(KEY_SCREW_POSITION_VARIABLE, variableFactory.createGlobalVariable(
                        screwdriverNameVariable.getDisplayName() + "_pos"));
                dataModel.set(KEY_SCREW_DISTANCE_VARIABLE, variableFactory.createGlobalVariable(
                        screwdriverNameVariable.getDisplayName() + "_dist"));
                dataModel.set(KEY_CONTINUE_SCREWDRIVING_VARIABLE, createNonInstallationVariable(
                        screwdriverNameVariable.getDisplayName() + "_run","1"));
            } catch (VariableException e) {
                Log.error("Unable to create variables", e);
            }
        });


    }

    /**
     * Creates a global variable initialised with the given expression, or returns null if that fails.
     */
    private Variable createNonInstallationVariable(String name, String value) {
        try {
            // Builds the initial value from the literal text passed in, for example "-1", so the
            // text must be a valid script expression.
            Expression expr = programAPI.getValueFactoryProvider().createExpressionBuilder().append(value).build();
            return programAPI.getVariableModel().getVariableFactory().createGlobalVariable(name,expr);
        } catch (VariableException e) {
            Log.error("Unable to create non installation variable", e);
        } catch (InvalidExpressionException e) {
            Log.error("Unable to create initial variable expression", e);
        }
        return null;
    }

    /**
     * Returns the handler and machine error handler contributions among the children of this node.
     */

    @Override
    protected List<AbstractCustomProgramNodeContribution> getProgramNodeContributionChildren() {
        // Looks only at direct children. Move nodes and other built-in nodes are skipped. A node
        // that can act as both handler types is listed once, as a handler, because that check
        // comes first.
        List<AbstractCustomProgramNodeContribution> result = new ArrayList<>();
        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        for (TreeNode treeNode : rootTreeNode.getChildren()) {
            ProgramNode programNode = treeNode.getProgramNode();
            if (programNode instanceof URCapProgramNode) {
                if (((URCapProgramNode) programNode).canGetAs(HandlerNodeType.class)) {
                    HandlerNodeType handler = ((URCapProgramNode) programNode).getAs(HandlerNodeType.class);
                    result.add((AbstractCustomProgramNodeContribution) handler);
                } else if (((URCapProgramNode) programNode).canGetAs(MachineErrorHandlerType.class)) {
                    MachineErrorHandlerType machineErrorHandler = ((URCapProgramNode) programNode).getAs(MachineErrorHandlerType.class);
                    result.add((AbstractCustomProgramNodeContribution) machineErrorHandler);
                }
            }
        }
        return result;
    }

    /**
     * The order matters. super runs first, then the variables are created, because
     * registerDynamicOperationParameters keys the registration by getNodeName, which reads the
     * KEY_NAME variable. Registering before that would use the empty string as the key.
     */
    @Override
    public void onInserted(ContributionInsertedContext contributionInsertedContext) {
        super.onInserted(contributionInsertedContext);
        initializeGlobalVariables();
        // A clone keeps its stored direction and gets no extra success handler. A non-clone adds
        // the success handler only if KEY_IS_TIGHTENING was never set, then sets it to true, so a
        // later insertion of the same node does not add a second one.
        if (!contributionInsertedContext.isCloning()) {
            if (!dataModel.isSet(KEY_IS_TIGHTENING)) {
                addSuccessHandler();
            }
            dataModel.set(KEY_IS_TIGHTENING, true);
        }


        registerDynamicOperationParameters();
        isActive = true;
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        root.setChildSequenceLocked(true);

    }

    /**
     * Display name of the KEY_NAME variable, or "" when no variable is stored. It is the registry
     * key in ScrewdrivingProgramContext and the node part of getFunctionName lookups.
     */
    private String getNodeName() {
        Variable nameVariable = dataModel.get(KEY_NAME, (Variable) null);
        if (nameVariable != null) {
            return nameVariable.getDisplayName();
        }
        return "";
    }

    /**
     * After a saved program loads, the variables already exist in the DataModel. Only the child
     * lock and the parameter registration need repeating, which also marks the node active.
     */
    @Override
    public void loadComplete(ContributionLoadCompleteContext contributionLoadCompleteContext) {
        super.loadComplete(contributionLoadCompleteContext);
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        root.setChildSequenceLocked(true);

        registerDynamicOperationParameters();
        isActive = true;
    }


    /**
     * Refreshes both view areas: program selection, direction, warnings and handlers first, then
     * the follow-the-screw inputs.
     */
    public void openView() {
        updateView();
        updateFollowScrewView();
    }

    /**
     * Rebuilds the whole view from the DataModel and the installation's capabilities definition.
     * With no definition the lists are empty, bitwise selection is assumed, the selection controls
     * are disabled and the missing-installation warning shows.
     */
    private void updateView() {

        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        boolean bitwiseSelection = isBitwiseSelection();
        if (bitwiseSelection) {
            String selectedProgramString = getBitwiseProgramSelectionFromModel();
            ScrewdriverProgram selectedProgram = null;
            List<ScrewdriverProgram> selectablePrograms = new ArrayList<>();
            if (capabilitiesDefinition.isPresent()) {
                ProgramList programList = capabilitiesDefinition.get().getProgramList();
                // Matches the stored id against the driver's current program ids. With no stored
                // id the default "-1" is compared, and no match leaves selectedProgram null for
                // handleMissingProgram.
                selectedProgram = programList.getPrograms().stream().filter(screwdriverProgram -> screwdriverProgram.getId().equals(selectedProgramString)).
                        findFirst().orElse(null);
                selectablePrograms = new ArrayList<>(programList.getPrograms());
            }
            selectedProgram = handleMissingProgram(selectedProgramString, selectedProgram);
            view.updateBitwiseProgramSelection(selectablePrograms, selectedProgram);
        } else {
            String textProgramSelectionFromModel = getTextProgramSelectionFromModel();
            // In this class the stored text is written only by setTextProgramSelection through
            // String.valueOf(int), or falls back to "-1", so the value parses as an integer.
            int program = Integer.valueOf(textProgramSelectionFromModel);
            view.updateIntegerProgramSelection(program);
        }

        view.updateMoveNodeSelection(dataModel.get(KEY_MOVE_NODE_SELECTED, false));
        view.updateMachineErrorHandlerSelection(dataModel.get(KEY_MACHINE_ERROR_NODE_SELECTED, false),
                capabilitiesDefinition.isPresent() && capabilitiesDefinition.get().hasMachineErrorHandlerCapability());


        view.updateDirectionField(isTightening());

        // Warning choice. With no definition the installation is missing. With a definition that
        // lacks START_DRIVE_SCREW, or requires a TCP that is not set, the start/TCP warning shows.
        // Otherwise a warning shows only when the installation node reports it is not defined.
        boolean showWarning = false;
        String warningText = "";
        if (capabilitiesDefinition.isPresent()) {
            CapabilitiesDefinition definition = capabilitiesDefinition.get();
            if (definition.getCapability(Capability.CapabilityType.START_DRIVE_SCREW).isPresent() && !tcpMissingAndRequired(definition)) {

                if (!isInstallationWelldefined()) {
                    showWarning = true;
                    warningText = textResource.missingSimpsonsWarning();
                }
            } else {
                showWarning = true;
                warningText = textResource.startIoTcpWarning();
            }
        } else {
            showWarning = true;
            warningText = textResource.missingSimpsonsWarning();
        }
        view.setProgramSelectionEnabled(capabilitiesDefinition.isPresent() && capabilitiesDefinition.get().getCapability(Capability.CapabilityType.PROGRAM_SELECTION).isPresent());
        view.setDirectionEnabled(capabilitiesDefinition.isPresent() && capabilitiesDefinition.get().isSupportOperationType());
        view.updateProgramSelectionArea(bitwiseSelection);
        view.updateDirectionArea();

        ScrewdrivingInstallationNodeContribution installationNode = getScrewdrivingInstallationNode();
        // Populate the logo and title
        view.updateTitleAndLogo(installationNode.getTitle(), installationNode.getLogo());
        view.updateWarning(showWarning, warningText);

        // The add-handler button is enabled only while fewer than MAXIMUM_NUMBER_OF_HANDLERS
        // handler children exist.
        view.updateHandlerButton(allowMoreHandlers());
    }

    /**
     * Keeps a saved choice visible after its program has gone from the driver's list. For example,
     * stored id "3" with saved name "Prog A" and no "3" in the list gives
     * ScrewdriverProgramImpl("3", "Prog A"). With no saved name the result is null.
     */
    private ScrewdriverProgram handleMissingProgram(String selectedProgramString, ScrewdriverProgram selected) {
        ScrewdriverProgram selectedProgram = null;
        if (selected == null) {
            // the program is not defined, use the name value from the data model to generate a missing program.
            String savedProgramName = dataModel.get(KEY_PROGRAM_SELECTION_NAME, (String) null);
            if (savedProgramName != null) {
                selectedProgram = new ScrewdriverProgramImpl(selectedProgramString, savedProgramName);
            }

        } else {
            selectedProgram = selected;
        }
        return selectedProgram;
    }

    /**
     * True only when the driver requires a TCP and the definition holds none. isDefined and
     * updateView treat this as the start capability being unusable.
     */
    private boolean tcpMissingAndRequired(CapabilitiesDefinition definition) {
        return definition.requireTCP() && definition.getTcp() == null;
    }

    private boolean isBitwiseSelection() {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        // With no capabilities definition, bitwise selection is assumed.
        return capabilitiesDefinition.map(CapabilitiesDefinition::isBitwiseProgramSelection).orElse(true);
    }

    /**
     * Each follow-screw mode has its own speed key, so the speed shown is the one for the mode
     * stored now. Switching modes shows that mode's own speed, not a shared value.
     */
    private void updateFollowScrewView() {
        boolean followScrewEnabled = isFollowScrewEnabledValue();
        view.updateForce(getForceValue(), getForceUnit(), followScrewEnabled);
        SpeedMode speedMode = SpeedMode.fromFollowTheScrewMode(getFollowScrewMode());
        view.updateSpeed(getSpeedValue(speedMode), getSpeedUnit(), followScrewEnabled);
        view.updateAccelerationValue(getAccelerationValue(), getAccelerationUnit(), followScrewEnabled);
        view.updateFollowScrewMode(getFollowScrewMode());
        view.updateExpressionValue(getUntilExpression(), followScrewEnabled);
        view.updateFollowScrewEnabled(followScrewEnabled);
    }

    @Override
    public ScriptGenerationContext getScriptGenerationContext() {
        return scriptGenerationContext;
    }


    /**
     * Stores the id and display name together so handleMissingProgram can rebuild the entry if the
     * program later leaves the driver's list. Both writes are one undo step, and the view
     * refreshes after recording.
     */
    void setBitWiseProgramSelection(ScrewdriverProgram screwdriverProgram) {
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_BITWISE_PROGRAM_SELECTION, screwdriverProgram.getId());
            dataModel.set(KEY_PROGRAM_SELECTION_NAME, screwdriverProgram.getDisplayName());
        });
        // Refresh the view.
        updateView();
    }

    private void setTextProgramSelection(int program) {
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_TEXT_PROGRAM_SELECTION, String.valueOf(program));
        });
        // Refresh the view.
        updateView();
    }


    /**
     * Returns whatever is registered under the node name, normally the DynamicOperationParameters.
     * Its values are therefore computed from the current settings at the moment of each call, not
     * when the node registered.
     */
    @Override
    public ScrewdriverParameters getScrewdriverOperationParameters() {
        ProgramNodeContext context = screwdrivingProgramContext.getContextForProgramNode(getNodeName());
        return context.getOperationParameters();
    }

    /**
     * Wraps the add or remove in an outer recordChanges so the flag change and the tree change
     * undo as one step together with their own nested recording.
     */
    void toggleMoveNode(boolean selected) {
        undoRedoManager.recordChanges(() -> {
            if (selected) {
                addMoveNode();
            } else {
                removeMoveNode();
            }
        });
    }


    /**
     * Sets the flag and inserts a MoveL node as the first child. If a machine error handler is
     * first, the Move node goes directly after it. Either way it ends up in front of all handler
     * nodes. With no children it is simply added.
     */
    private void addMoveNode() {
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_MOVE_NODE_SELECTED, true);
            ProgramModel programModel = programAPI.getProgramModel();
            TreeNode rootNode = programModel.getRootTreeNode(this);
            MoveNode moveNode = programModel.getProgramNodeFactory().createMoveNode();
            moveNode.setConfig(moveNode.getConfigBuilders().createMoveLConfigBuilder().build());
            List<TreeNode> children = rootNode.getChildren();
            TreeNode firstChild = null;
            if (!children.isEmpty()) {
                firstChild = children.get(0);
            }
            try {
                if (firstChild == null) {
                    rootNode.addChild(moveNode);
                } else {
                    // Only want to put MoveNodes before handlers.
                    ProgramNode firstChildProgramNode = firstChild.getProgramNode();
                    if (firstChildProgramNode instanceof URCapProgramNode && ((URCapProgramNode) firstChildProgramNode).canGetAs(MachineErrorHandlerType.class)) {
                        rootNode.insertChildAfter(firstChild, moveNode);
                    } else {
                        rootNode.insertChildBefore(firstChild, moveNode);
                    }
                }
            } catch (TreeStructureException e) {
                LOG.error("Unable to insert Move node", e);
            }
        });
    }

    private void removeMoveNode() {
        undoRedoManager.recordChanges(() -> {
            // Removes the key instead of setting it to false. Every read uses a false default, so
            // both give the same result.
            dataModel.remove(KEY_MOVE_NODE_SELECTED);
            Optional<TreeNode> moveNode = getMoveNodeTreeNode();
            if (moveNode.isPresent()) {
                try {
                    TreeNode rootNode = programAPI.getProgramModel().getRootTreeNode(this);
                    rootNode.removeChild(moveNode.get());
                } catch (TreeStructureException e) {
                    LOG.error("Unable to remove MoveNode", e);
                }
            }
        });
    }

    /**
     * Finds the first direct child whose program node is a MoveNode. Nested Move nodes are not
     * found.
     */
    private Optional<TreeNode> getMoveNodeTreeNode() {
        TreeNode rootNode = programAPI.getProgramModel().getRootTreeNode(this);
        return rootNode.getChildren().stream().filter(n -> n.getProgramNode() instanceof MoveNode).findFirst();
    }

    void toggleMachineErrorNode(boolean selected) {
        undoRedoManager.recordChanges(() -> {
            if (selected) {
                addMachineErrorHandlerNode();
            } else {
                removeMachineErrorHandlerNode();
            }
        });
    }

    /**
     * The factory and root are resolved outside the lambda. The new node always goes to the front
     * of the children, ahead of any Move node, and its contribution is linked to this node as
     * parent. The view refreshes afterwards so the checkbox and handler button match the tree.
     */
    public void addMachineErrorHandlerNode() {
        ProgramNodeFactory programNodeFactory = programAPI.getProgramModel().getProgramNodeFactory();
        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_MACHINE_ERROR_NODE_SELECTED, true);
            URCapProgramNode machineErrorHandlerNode = programNodeFactory.createURCapProgramNode(MachineErrorProgramNodeService.class);
            List<TreeNode> children = rootTreeNode.getChildren();
            TreeNode firstChild = null;
            if (!children.isEmpty()) {
                firstChild = children.get(0);
            }
            try {
                if (firstChild == null) {
                    rootTreeNode.addChild(machineErrorHandlerNode);
                } else {
                    rootTreeNode.insertChildBefore(firstChild, machineErrorHandlerNode);
                }
                MachineErrorHandlerType machineErrorHandlerType = machineErrorHandlerNode.getAs(MachineErrorHandlerType.class);
                ((AbstractCustomProgramNodeContribution) machineErrorHandlerType).setParentContribution(this);
            } catch (TreeStructureException e) {
                LOG.error("Unable to insert Machine Handler node", e);
            }
        });
        updateView();
    }


    /**
     * Clears the flag, removes the first machine error handler child if one exists, then refreshes
     * the view. A missing child just leaves the flag false.
     */
    public void removeMachineErrorHandlerNode() {
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_MACHINE_ERROR_NODE_SELECTED, false);
            Optional<TreeNode> machineErrorHandlerNode = getMachineErrorHandlerNode();
            if (machineErrorHandlerNode.isPresent()) {
                try {
                    TreeNode rootNode = programAPI.getProgramModel().getRootTreeNode(this);
                    rootNode.removeChild(machineErrorHandlerNode.get());
                } catch (TreeStructureException e) {
                    LOG.error("Unable to remove MachineErrorHandlerNode", e);
                }
            }
        });
        updateView();
    }

    /**
     * Finds the first direct child that can act as MachineErrorHandlerType. generateScript and
     * removeHandler both rely on this single-child lookup.
     */
    private Optional<TreeNode> getMachineErrorHandlerNode() {
        TreeNode rootNode = programAPI.getProgramModel().getRootTreeNode(this);
        for (TreeNode treeNode : rootNode.getChildren()) {
            ProgramNode programNode = treeNode.getProgramNode();
            if (programNode instanceof URCapProgramNode) {
                if (((URCapProgramNode) programNode).canGetAs(MachineErrorHandlerType.class)) {
                    return Optional.of(treeNode);
                }
            }
        }
        return Optional.empty();
    }

    private boolean hasMachineErrorHandlerNode() {
        return getMachineErrorHandlerNode().isPresent();
    }

    /**
     * "-1" is returned when no program has been chosen. It matches no real id, so isDefined fails
     * whenever the driver offers a non-empty program list.
     */
    private String getBitwiseProgramSelectionFromModel() {
        return dataModel.get(KEY_BITWISE_PROGRAM_SELECTION, "-1");
    }

    /**
     * Returns the stored text when the driver has PROGRAM_SELECTION or nothing is stored, and "-1"
     * otherwise. With the capability and "5" stored the result is "5". Without it and "5" stored
     * the result is "-1". Without it and nothing stored, the empty-string check passes and the
     * second read yields "-1".
     */
    private String getTextProgramSelectionFromModel() {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        if ((capabilitiesDefinition.isPresent() && capabilitiesDefinition.get().getCapability(Capability.CapabilityType.PROGRAM_SELECTION).isPresent())
                || dataModel.get(KEY_TEXT_PROGRAM_SELECTION, "").isEmpty()) {
            return dataModel.get(KEY_TEXT_PROGRAM_SELECTION, "-1");
        }
        return "-1";
    }

    /**
     * The typed number is taken in the unit of the current localization. The Force object carries
     * that unit, so later reads convert. For example, 10 entered under imperial stores 10 lbf, and
     * getAs(N) later gives about 44.5.
     */
    private void setForceValue(double value) {
        Force.Unit unit = getForceUnit();
        SimpleValueFactory valueFactory = programAPI.getValueFactoryProvider().getSimpleValueFactory();
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_FORCE_VALUE, valueFactory.createForce(value, unit));
        });
        updateFollowScrewView();
    }

    private Force.Unit getForceUnit() {
        UnitType unitType = localization.getUnitType();
        // Any unit type other than METRIC selects the imperial unit. The speed and acceleration
        // helpers below follow the same rule.
        return unitType == UnitType.METRIC ? Force.Unit.N : Force.Unit.LBF;
    }

    private Speed.Unit getSpeedUnit() {
        UnitType unitType = localization.getUnitType();
        return unitType == UnitType.METRIC ? Speed.Unit.MM_S : Speed.Unit.IN_S;
    }

    private Acceleration.Unit getAccelerationUnit() {
        UnitType unitType = localization.getUnitType();
        return unitType == UnitType.METRIC ? Acceleration.Unit.MM_S2 : Acceleration.Unit.IN_S2;
    }

    /**
     * speedMode picks which of the three speed keys is written, so each follow-screw mode keeps
     * its own speed.
     */
    private void setSpeedValue(double value, SpeedMode speedMode) {
        Speed.Unit speedUnit = getSpeedUnit();
        SimpleValueFactory valueFactory = programAPI.getValueFactoryProvider().getSimpleValueFactory();
        undoRedoManager.recordChanges(() -> {
            dataModel.set(speedMode.getKeyValue(), valueFactory.createSpeed(value, speedUnit));
        });
        updateFollowScrewView();
    }

    private void setAccelerationValue(double value) {
        Acceleration.Unit accelerationUnit = getAccelerationUnit();
        SimpleValueFactory valueFactory = programAPI.getValueFactoryProvider().getSimpleValueFactory();
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_ACCELERATION_VALUE, valueFactory.createAcceleration(value, accelerationUnit));
        });
        updateFollowScrewView();
    }


    /**
     * Stores the enum name, which getFollowScrewMode reads back with valueOf.
     */
    void setFollowScrewMode(FollowScrewMode mode) {
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_FOLLOW_SCREW_MODE, mode.name());
        });
        updateFollowScrewView();
    }

    private void setFollowScrewEnabled(boolean enabled) {
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_FOLLOW_SCREW_ENABLED, enabled);
        });
        updateFollowScrewView();
    }

    private Force getForceValue() {
        return dataModel.get(KEY_FORCE_VALUE, (Force) null);
    }

    private Speed getSpeedValue(SpeedMode speedMode) {
        return dataModel.get(speedMode.getKeyValue(), (Speed) null);
    }

    private Acceleration getAccelerationValue() {
        return dataModel.get(KEY_ACCELERATION_VALUE, (Acceleration) null);
    }

    private FollowScrewMode getFollowScrewMode() {
        // FORCE is the default mode when none has been stored.
        String s = dataModel.get(KEY_FOLLOW_SCREW_MODE, "FORCE");
        return FollowScrewMode.valueOf(s);
    }

    private boolean isFollowScrewEnabledValue() {
        return dataModel.get(KEY_FOLLOW_SCREW_ENABLED, false);
    }

    public void closeView() {
    }

    public String getTitle() {
        return textResource.screwdriving();
    }

    private boolean isInstallationWelldefined() {

        return getScrewdrivingInstallationNode().isDefined();
    }

    /**
     * Defined requires a well-defined installation, a capabilities definition, START_DRIVE_SCREW
     * and no missing required TCP. When the driver has PROGRAM_SELECTION and a non-empty list, the
     * stored bitwise id must also be in that list; an empty list skips the check. With
     * follow-screw on, the mode's values must be complete. For example, list ids "1" and "2" with
     * no choice stored compare "-1" and fail.
     */
    public boolean isDefined() {
        boolean defined = isInstallationWelldefined();
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        if (capabilitiesDefinition.isPresent()) {
            CapabilitiesDefinition definition = capabilitiesDefinition.get();
            if (!definition.getCapability(Capability.CapabilityType.START_DRIVE_SCREW).isPresent()) {
                defined = false;
            }
            if (tcpMissingAndRequired(definition)) {
                defined = false;
            }
            if (definition.getCapability(Capability.CapabilityType.PROGRAM_SELECTION).isPresent()) {
                ProgramList possiblePrograms = definition.getProgramList();
                if (!possiblePrograms.getPrograms().isEmpty()) {
                    String selection = getBitwiseProgramSelectionFromModel();
                    defined &= possiblePrograms.getPrograms().stream().anyMatch(screwdriverProgram -> screwdriverProgram.getId().equals(selection));
                }

            }
        } else {
            defined = false;
        }
        if (defined && isFollowScrewEnabledValue()) {
            defined = isFollowTheScrewDefined();
        }
        // Runs as a side effect on every call, whatever the result, so an active node without a
        // registry entry gets one again.
        registerOperationParametersIfNecessary();
        return defined;
    }

    /**
     * Registers again only when the node has a name, nothing is registered under it, and the node
     * is active. A removed node therefore never puts itself back.
     */
    private void registerOperationParametersIfNecessary() {
        if (!getNodeName().isEmpty()) {
            ProgramNodeContext context = screwdrivingProgramContext.getContextForProgramNode(getNodeName());
            if (context == null && isActive) {
                registerDynamicOperationParameters();
            }
        }
    }

    /**
     * FORCE needs a force above zero in the current unit and the force-mode speed. SPEED needs an
     * acceleration and the speed-mode speed. EXPRESSION needs non-empty expression text and the
     * expression-mode speed. The expression's syntax is not checked here; that happens at entry in
     * getUntilExpressionKeyboard.
     */
    private boolean isFollowTheScrewDefined() {
        FollowScrewMode followScrewMode = getFollowScrewMode();
        switch (followScrewMode) {
            case FORCE:
                Force forceValue = getForceValue();
                Speed speedValueForce = getSpeedValue(SpeedMode.FORCE_SPEED);
                return forceValue != null && (forceValue.getAs(getForceUnit()) > 0.0) && speedValueForce != null;
            case SPEED:
                Acceleration accelerationValue = getAccelerationValue();
                Speed speedValueSpeed = getSpeedValue(SpeedMode.SPEED_SPEED);
                return accelerationValue != null && speedValueSpeed != null;
            case EXPRESSION:
                String untilExpression = getUntilExpression();
                Speed speedValueExpr = getSpeedValue(SpeedMode.EXPRESSION_SPEED);
                boolean defined = true;
                defined &= untilExpression != null && !untilExpression.isEmpty();
                defined &= speedValueExpr != null;
                return defined;
            default:
                return true;
        }
    }

    /**
     * A child counts as a success handler if it was created success-only by addSuccessHandler, or
     * if its chosen handler type is a success state.
     */
    @Override
    public boolean hasSuccessHandler() {
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        for (TreeNode child : root.getChildren()) {
            if (child.getProgramNode() instanceof URCapProgramNode) {
                if (((URCapProgramNode) child.getProgramNode()).canGetAs(HandlerNodeType.class)) {
                    HandlerNodeType handler = ((URCapProgramNode) child.getProgramNode()).getAs(HandlerNodeType.class);
                    HandlerType handlerType = handler.getHandlerType();
                    if (handler.isSuccessHandlerOnly() || (handlerType != null && handlerType.isSuccessState())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects the chosen types of the handler children in tree order. Handlers with no type yet
     * are skipped, and duplicates are kept.
     */
    @Override
    public List<HandlerType> getDefinedHandlerTypes() {
        List<HandlerType> result = new ArrayList<>();
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        for (TreeNode child : root.getChildren()) {
            if (child.getProgramNode() instanceof URCapProgramNode) {
                if (((URCapProgramNode) child.getProgramNode()).canGetAs(HandlerNodeType.class)) {
                    HandlerNodeType handler = ((URCapProgramNode) child.getProgramNode()).getAs(HandlerNodeType.class);
                    if (handler.getHandlerType() != null) {
                        result.add(handler.getHandlerType());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts direct children that can act as HandlerNodeType, whether or not a type has been
     * chosen. The success handler counts too.
     */
    private int getTotalNumberOfHandlers() {
        int result = 0;
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        for (TreeNode child : root.getChildren()) {
            if (child.getProgramNode() instanceof URCapProgramNode) {
                if (((URCapProgramNode) child.getProgramNode()).canGetAs(HandlerNodeType.class)) {
                    result++;
                }
            }
        }
        return result;
    }

    @Override
    public boolean allowMoreHandlers() {
        return getTotalNumberOfHandlers() < MAXIMUM_NUMBER_OF_HANDLERS;
    }

    /**
     * Handler contributions in tree order. ScriptGenerationContextImpl scans them to decide which
     * time and distance variables the script uses.
     */
    private List<HandlerNodeType> getHandlerNodes() {
        List<HandlerNodeType> list = new ArrayList<>();
        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        for (TreeNode treeNode : rootTreeNode.getChildren()) {
            ProgramNode programNode = treeNode.getProgramNode();
            if (programNode instanceof URCapProgramNode) {
                if (((URCapProgramNode) programNode).canGetAs(HandlerNodeType.class)) {
                    HandlerNodeType handlerNodeTypeInstance = ((URCapProgramNode) programNode).getAs(HandlerNodeType.class);
                    list.add(handlerNodeTypeInstance);
                }
            }
        }
        return list;
    }

    
    /**
     * The handler node must hold a URCapProgramNode for the cast. A machine error handler goes
     * through removeMachineErrorHandlerNode, which also clears its flag and refreshes the view.
     * Any other handler is removed from the root in its own undo step without a view refresh.
     */
    @Override
    public void removeHandler(TreeNode handlerNode) {
        TreeNode root = programAPI.getProgramModel().getRootTreeNode(this);
        boolean isMachineErrorHandler = ((URCapProgramNode) handlerNode.getProgramNode()).canGetAs(MachineErrorHandlerType.class);
        if (isMachineErrorHandler) {
            removeMachineErrorHandlerNode();
        } else {
            undoRedoManager.recordChanges(() -> {
                try {
                    root.removeChild(handlerNode);
                } catch (TreeStructureException e) {
                    LOG.error("Unable to remove handler", e);
                }
            });
        }
    }

    /**
     * Writes nothing when the installation has no capabilities definition. Otherwise it writes, in
     * order: the start block unless a machine error handler is active, the follow thread for SPEED
     * or EXPRESSION, the children, the handler loop opening if still needed, and the expression
     * handling. Then it writes the end of the if, the restart check, a sync, the end of the while,
     * the reset of the continue variable to 1, and one more end when a machine error handler is
     * active.
     */
    public void generateScript(ScriptWriter scriptWriter) {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        if (capabilitiesDefinition.isPresent()) {
            ScrewdriverParameters screwdriverOperationParameters = getScrewdriverOperationParameters();
            CapabilitiesDefinition definition = capabilitiesDefinition.get();
            // The context is rebuilt on each generation, so its time and distance flags reflect
            // the handler children present now. A missing STOP_DRIVE_SCREW capability makes this
            // constructor throw IllegalStateException.
            scriptGenerationContext = new ScriptGenerationContextImpl(definition, screwdriverOperationParameters);
            // A machine error handler child only counts when the driver also has the machine error
            // handler capability. Otherwise the start block is written here as usual.
            boolean hasMachineErrorHandler = hasMachineErrorHandlerNode() && definition.hasMachineErrorHandlerCapability();
            // With a machine error handler present and defined (it needs MACHINE_READY), the
            // preparation calls, the start call and the OK/NOK wait are not written here. The
            // extra end() further down closes its if block for that case.
            if (!hasMachineErrorHandler) {
                generateScrewdriverStart(scriptWriter);
            }

            FollowScrewMode followScrewMode = scriptGenerationContext.getFollowScrew().getFollowScrewMode();
            if (scriptGenerationContext.isFollowingScrew() && (followScrewMode == FollowScrewMode.SPEED || followScrewMode == FollowScrewMode.EXPRESSION)) {
                ScriptGeneration.generateFollowScrewThread(scriptWriter, scriptGenerationContext);
            }

            scriptWriter.writeChildren();
            // openHandlerChain returns true only on its first call for this context. If no child
            // called it while being written, the loop is opened here with "False"; otherwise the
            // child already opened it and nothing more is written.
            if (scriptGenerationContext.openHandlerChain()) {
                ScriptGeneration.openHandlerLoop(scriptWriter, scriptGenerationContext, "False");
            }

            if (scriptGenerationContext.isFollowingScrew()) {
                if (followScrewMode == FollowScrewMode.EXPRESSION) {
                    ScriptGeneration.generateFollowScrewExpressionHandling(scriptWriter, scriptGenerationContext);
                }
            }

            scriptWriter.end(); // end the if of the handler loop, opened by the first handler or above.
            // Append an if that restarts the screwdriver when it is no longer active but should continue.
            generateRestartScrewdriverIfPaused(scriptWriter, definition);
            scriptWriter.sync();
            scriptWriter.end(); // end the while of the handler loop.
            // Sets the continue variable back to 1 after the loop, the same value it is created
            // with, so the next pass starts with screwdriving allowed.
            scriptWriter.assign(scriptWriter.getResolvedVariableName(scriptGenerationContext.getContinueScrewDrivingVariable()), "1");
            if (hasMachineErrorHandler) {
                scriptWriter.end(); // end the if for checking if the machine can run.
            }
            // Cleared so that calls outside script generation see null instead of data from an
            // earlier run.
            scriptGenerationContext = null;
        }
    }

    /**
     * Writes a call line "name()" for each of MACHINE_READY, PROGRAM_SELECTION, FEED_SCREW and
     * PREPARE that the driver defines, always in that order. It then writes the START_DRIVE_SCREW
     * script and, for native drivers, the OK/NOK wait. For example, a driver with only
     * PROGRAM_SELECTION and PREPARE gets two call lines before the start. A capabilities
     * definition must exist, since the Optional is read without a check.
     */
    @Override
    public void generateScrewdriverStart(ScriptWriter scriptWriter) {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        CapabilitiesDefinition definition = capabilitiesDefinition.get();
        ScrewdriverParameters screwdriverOperationParameters = getScrewdriverOperationParameters();
        List<Capability> capabilities = new ArrayList<>();

        definition.getCapability(Capability.CapabilityType.MACHINE_READY).ifPresent(capabilities::add);
        definition.getCapability(Capability.CapabilityType.PROGRAM_SELECTION).ifPresent(capabilities::add);
        definition.getCapability(Capability.CapabilityType.FEED_SCREW).ifPresent(capabilities::add);
        definition.getCapability(Capability.CapabilityType.PREPARE).ifPresent(capabilities::add);

        for (Capability cap : capabilities) {
            scriptWriter.appendLine(getFunctionName(cap.getCapabilityType()) + "()");
        }

        // Start the screwdriving action. Call Start Capability here.
        Optional<Capability> startCap = capabilitiesDefinition.get().getCapability(Capability.CapabilityType.START_DRIVE_SCREW);
        startCap.ifPresent(capability -> capability.generateScript(scriptWriter, screwdriverOperationParameters));
        // Generate waiting procedure for OK/NOK
        generateWaitForOKNOKLow(scriptWriter, capabilitiesDefinition.get());
    }

    /**
     * Writes an if block only when the driver supplies a start-active condition. For example, with
     * the continue variable resolved as SD_1_run the condition text is "SD_1_run> 0 and " followed
     * by that condition, and the block reruns the START_DRIVE_SCREW script. It reads
     * scriptGenerationContext, so it works only during generateScript.
     */
    private void generateRestartScrewdriverIfPaused(ScriptWriter scriptWriter, CapabilitiesDefinition capabilitiesDefinition) {
        Optional<String> startActiveCondition = capabilitiesDefinition.getStartActiveCondition();
        if (startActiveCondition.isPresent()) {
            String continueVariable = scriptWriter.getResolvedVariableName(scriptGenerationContext.getContinueScrewDrivingVariable());
            String condition = continueVariable + "> 0";
            condition += " and " + startActiveCondition.get();
            scriptWriter.ifCondition(condition);
            Optional<Capability> startCap = capabilitiesDefinition.getCapability(Capability.CapabilityType.START_DRIVE_SCREW);
            startCap.ifPresent(capability -> capability.generateScript(scriptWriter, getScrewdriverOperationParameters()));
            scriptWriter.end();

        }
    }

    /**
     * Only native definitions get the wait. The condition joins the OK and NOTOK function calls
     * with " or ". If only one exists it stands alone, and if neither exists no wait is written.
     * The loop runs while either call is true, so execution continues once both are false.
     */
    private void generateWaitForOKNOKLow(ScriptWriter scriptWriter, CapabilitiesDefinition capabilitiesDefinition) {
        if (capabilitiesDefinition.isNative()) {
            Optional<Capability> okCap = capabilitiesDefinition.getCapability(Capability.CapabilityType.OK);
            Optional<Capability> nokCap = capabilitiesDefinition.getCapability(Capability.CapabilityType.NOTOK);
            if (okCap.isPresent() || nokCap.isPresent()) {
                String condition = "";
                if (okCap.isPresent()) {
                    condition = getFunctionName(Capability.CapabilityType.OK) + "()";
                }
                if (nokCap.isPresent()) {
                    if (!condition.isEmpty()) {
                        condition += " or ";
                    }
                    condition += getFunctionName(Capability.CapabilityType.NOTOK) + "()";
                }
                generateWait(scriptWriter, condition);
            }
        }
    }

    /**
     * Function names are looked up per node name, so they depend on the KEY_NAME variable
     * existing; with no name the lookup uses "".
     */
    @Override
    public String getFunctionName(Capability.CapabilityType capabilityType) {
        return getScrewdrivingInstallationNode().getFunctionNameForCapability(getNodeName(), capabilityType);
    }

    /**
     * Writes a polling loop that sleeps 0.01 s per iteration while the condition holds.
     */
    private void generateWait(ScriptWriter scriptWriter, String condition) {
        scriptWriter.whileCondition(condition);
        scriptWriter.sleep(0.01);
        scriptWriter.end();
    }


    public ProgramMenu getProgramMenu() {
        return ProgramMenuCategory.ProgramMenu.ADVANCED;
    }

    /**
     * Appends the new handler as the last child, after any machine error handler and Move node,
     * and links it to this node as parent. It does not check the handler limit itself. The
     * following updateView refreshes the add button from allowMoreHandlers.
     */
    @Override
    public void addHandler() {
        ProgramNodeFactory programNodeFactory = programAPI.getProgramModel().getProgramNodeFactory();
        TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);
        undoRedoManager.recordChanges(() -> {
            URCapProgramNode nodeToAdd = programNodeFactory.createURCapProgramNode(ScrewdrivingHandlersNodeService.class);
            try {
                rootTreeNode.addChild(nodeToAdd);
                HandlerNodeType handlerNodeType = nodeToAdd.getAs(HandlerNodeType.class);
                ((AbstractCustomProgramNodeContribution) handlerNodeType).setParentContribution(this);
            } catch (TreeStructureException e) {
                Log.error("Unable to insert Action After node", e);
            }
        });
        updateView();
    }

    @Override
    public boolean isFollowScrewEnabled() {
        return isFollowScrewEnabledValue();
    }


    /**
     * Stores the direction as one undo step. isTightening may still report tightening when the
     * driver lacks operation-type support.
     */
    void setIsTightening(boolean tightening) {
        undoRedoManager.recordChanges(() -> dataModel.set(KEY_IS_TIGHTENING, tightening));
        updateView();
    }

    /**
     * Registration is keyed by getNodeName, so it must run after the KEY_NAME variable exists, as
     * onInserted ensures.
     */
    private void registerDynamicOperationParameters() {
        // Register parameters that are read from the current node settings on each request.
        screwdrivingProgramContext.setContextForProgramNode(getNodeName(), new DynamicOperationParameters());
    }

    private Optional<CapabilitiesDefinition> getCapabilitiesDefinition() {
        return getScrewdrivingInstallationNode().getCapabilitiesDefinition();
    }

    /**
     * A stored false means loosening only when a definition exists and supports the operation
     * type. Otherwise tightening is reported. For example, stored false with no definition gives
     * true. The default for an unset key is also tightening.
     */
    private boolean isTightening() {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
        if (!dataModel.get(KEY_IS_TIGHTENING, true) && (!capabilitiesDefinition.isPresent() || !capabilitiesDefinition.get().isSupportOperationType())) {
            // Loosening is only used when the capability supports the operation type.
            return true;
        }
        return dataModel.get(KEY_IS_TIGHTENING, true);
    }

    private ScrewdrivingInstallationNodeContribution getScrewdrivingInstallationNode() {
        return programAPI.getInstallationNode(ScrewdrivingInstallationNodeContribution.class);
    }

    /**
     * Pre-fills the keypad only with a positive stored program, so the "-1" default shows an empty
     * field. The validator rejects null and Integer.MAX_VALUE, and supplies no message of its own.
     */
    KeyboardNumberInput<Integer> getProgramSelectionKeyboard() {
        KeyboardNumberInput<Integer> keyboard = keyboardFactory.createPositiveIntegerKeypadInput();
        String textProgramSelectionFromModel = getTextProgramSelectionFromModel();
        int program = Integer.valueOf(textProgramSelectionFromModel);
        if (program > 0) {
            keyboard.setInitialValue(program);
        }
        keyboard.setErrorValidator(new InputValidator<Integer>() {
            @Override
            public boolean isValid(Integer integer) {
                return integer != null && integer < Integer.MAX_VALUE;
            }

            @Override
            public String getMessage(Integer integer) {
                return null;
            }
        });
        return keyboard;
    }

    /**
     * On OK the entered number is stored as text and the view refreshes.
     */
    KeyboardInputCallback<Integer> getProgramEnteredCallback() {
        return new KeyboardInputCallback<Integer>() {
            @Override
            public void onOk(Integer integer) {
                setTextProgramSelection(integer);
            }
        };
    }

    /**
     * A value of 0.0 or less, which callers pass when nothing is stored, leaves the keypad empty
     * instead of showing 0.
     */
    private KeyboardNumberInput<Double> getDoubleKeyboard(double initialVal) {
        KeyboardNumberInput<Double> keyboard = keyboardFactory.createPositiveDoubleKeypadInput();
        if (initialVal > 0.0) {
            keyboard.setInitialValue(initialVal);
        }
        return keyboard;
    }

    KeyboardNumberInput<Double> getForceSelectionKeyboard() {
        Force forceValue = getForceValue();
        // The stored force is converted to the display unit for the initial value. The validator
        // gets the unit label and the metric and imperial limits.
        KeyboardNumberInput<Double> keyboard = getDoubleKeyboard(forceValue != null ? forceValue.getAs(getForceUnit()) : 0.0d);
        keyboard.setErrorValidator(new DoubleValidator(getForceUnit() == Force.Unit.N ? Units.getText().unitN() : "lbf", MAX_FORCE, MAX_FORCE_IMPERIAL));
        return keyboard;
    }

    KeyboardInputCallback<Double> getForceEnteredCallback() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double d) {
                setForceValue(d);
            }
        };
    }


    KeyboardNumberInput<Double> getSpeedSelectionKeyboard() {
        // Uses the speed of the mode stored now. The matching callback resolves the mode again
        // when OK is pressed, so the entry goes to that mode's key.
        Speed speed = getSpeedValue(SpeedMode.fromFollowTheScrewMode(getFollowScrewMode()));
        KeyboardNumberInput<Double> keyboard = getDoubleKeyboard(speed != null ? speed.getAs(getSpeedUnit()) : 0.0d);
        keyboard.setErrorValidator(new DoubleValidator(getSpeedUnit() == Speed.Unit.MM_S ? Units.getText().unitMmS() : "in/s", MAX_SPEED, MAX_SPEED_IMPERIAL));
        return keyboard;
    }

    KeyboardInputCallback<Double> getSpeedEnteredCallback() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double d) {
                setSpeedValue(d, SpeedMode.fromFollowTheScrewMode(getFollowScrewMode()));
            }
        };
    }


    KeyboardNumberInput<Double> getAccelerationSelectionKeyboard() {
        Acceleration acceleration = getAccelerationValue();
        KeyboardNumberInput<Double> keyboard = getDoubleKeyboard(acceleration != null ? acceleration.getAs(getAccelerationUnit()) : 0.0d);
        // The imperial label is written inline, with the superscript-two character for "in/s²".
        keyboard.setErrorValidator(new DoubleValidator(getAccelerationUnit() == Acceleration.Unit.MM_S2 ? Units.getText().unitMmS2() : "in/s\u00b2", MAX_ACCELERATION, MAX_ACCELERATION_IMPERIAL));
        return keyboard;
    }

    KeyboardInputCallback<Double> getAccelerationEnteredCallback() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double d) {
                setAccelerationValue(d);
            }
        };
    }

    public static String getKeySpeedValueForce() {
        return KEY_SPEED_VALUE_FORCE;
    }

    public static String getKeySpeedValueSpeed() {
        return KEY_SPEED_VALUE_SPEED;
    }

    public static String getKeySpeedValueExpression() {
        return KEY_SPEED_VALUE_EXPRESSION;
    }

    /**
     * Accepts text only if it builds into an expression. The error message is the exception's
     * localized text, and a valid text gives no message. Both methods build the expression, so
     * each check parses it once.
     */
    KeyboardTextInput getUntilExpressionKeyboard() {
        KeyboardTextInput keyboard = keyboardFactory.createStringKeyboardInput();
        String initialValue = getUntilExpression();
        if (initialValue != null) {
            keyboard.setInitialValue(initialValue);
        }
        keyboard.setErrorValidator(new InputValidator<String>() {
            @Override
            public boolean isValid(String s) {
                try {
                    programAPI.getValueFactoryProvider().createExpressionBuilder().append(s).build();
                    return true;
                } catch (InvalidExpressionException e) {
                    return false;
                }
            }

            @Override
            public String getMessage(String s) {
                try {
                    programAPI.getValueFactoryProvider().createExpressionBuilder().append(s).build();
                    return null;
                } catch (InvalidExpressionException e) {
                    return e.getLocalizedMessage();
                }
            }
        });
        return keyboard;
    }

    private String getUntilExpression() {
        return dataModel.get(KEY_FORCE_EXPRESSION, (String) null);
    }

    KeyboardInputCallback<String> getExpressionCallback() {
        return new KeyboardInputCallback<String>() {
            @Override
            public void onOk(String s) {
                setForceExpression(s);
            }
        };
    }

    /**
     * The until-expression text is stored under KEY_FORCE_EXPRESSION, which
     * isFollowTheScrewDefined and the FollowScrew view of the context both read.
     */
    private void setForceExpression(String expression) {
        undoRedoManager.recordChanges(() -> {
            dataModel.set(KEY_FORCE_EXPRESSION, expression);
        });
        updateFollowScrewView();
    }

    void toggleFollowScrew(boolean selected) {
        setFollowScrewEnabled(selected);
    }


    /**
     * Chooses its limit from the localization on each call, so a unit change applies without
     * building a new validator. Messages: a value above the limit gets the less-than text, for
     * example metric speed 1600 gives "1500.0" with "mm/s". A value at or below zero gets the
     * larger-than-zero text. Any other rejected value gets the two-decimals text.
     */
    private class DoubleValidator implements InputValidator<Double> {
        private final String unit;
        private final double max;
        private final double maxImperial;

        DoubleValidator(String unit, double max, double maxImperial) {
            this.unit = unit;
            this.max = max;
            this.maxImperial = maxImperial;
        }

        @Override
        public boolean isValid(Double aDouble) {
            return ValidatorHelper.isValid(aDouble, getMaxValue());
        }

        @Override
        public String getMessage(Double aDouble) {
            String result = null;
            if (aDouble > 0.0) {
                if (aDouble > getMaxValue()) {
                    result = textResource.valueMustBeLessThan(getMaxValue() + "", unit);
                } else {
                    result = textResource.maxTwoDecimals();
                }
            } else {
                result = textResource.valueMustBeLargerThanZero();
            }
            return result;
        }

        private double getMaxValue() {
            return localization.getUnitType() == UnitType.METRIC ? max : maxImperial;
        }

    }

    /**
     * Unregisters the parameters under the node name and marks the node inactive, so isDefined
     * does not register them again afterwards.
     */
    public void onRemoved(ContributionRemovedContext contributionRemovedContext) {
        screwdrivingProgramContext.removeContextForProgramNode(getNodeName());
        isActive = false;
    }


    /**
     * Operation parameters that are read from the current node settings on each request.
     */
    private class DynamicOperationParameters implements AllParameters {

        @Override
        public ScrewdriverProgram getScrewdriverProgram() {
            return getSelectedScrewdriverProgram();
        }

        /**
         * Follows isTightening, so a driver without operation-type support always gets TIGHTEN.
         */
        public ScrewdriverOperationType getScrewdriverOperationType() {
            return isTightening() ? ScrewdriverOperationType.TIGHTEN : ScrewdriverOperationType.LOOSEN;
        }

        /**
         * With no definition it returns a placeholder with id "NOT_A_KEY" and the select-program
         * text. With bitwise selection it looks the stored id up in the driver's list, giving null
         * when it is absent. With text selection it wraps the text as both id and name, for
         * example "7" and "7". A definition without PROGRAM_SELECTION throws
         * UnsupportedOperationException.
         */
        private ScrewdriverProgram getSelectedScrewdriverProgram() {
            String programId = getSelectedProgramText();
            ScrewdriverProgram selectedProgram = null;

            Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();
            if (capabilitiesDefinition.isPresent()) {
                if (capabilitiesDefinition.get().getCapability(Capability.CapabilityType.PROGRAM_SELECTION).isPresent()) {
                    if (isBitwiseSelection()) {
                        ProgramList programs = capabilitiesDefinition.get().getProgramList();
                        selectedProgram = programs.getPrograms().stream().filter(screwdriverProgram ->
                                screwdriverProgram.getId().equals(programId)).findFirst().orElse(null);
                    } else {
                        selectedProgram = new ScrewdriverProgramImpl(programId, programId);
                    }
                } else {
                    throw new UnsupportedOperationException(textResource.programSelectionNotSupported());
                }
            } else {
                selectedProgram = new ScrewdriverProgramImpl("NOT_A_KEY", textResource.selectProgram());
            }
            return selectedProgram;
        }

        /**
         * Reads the store that matches the current selection style. Either one gives "-1" when
         * nothing usable is stored.
         */
        private String getSelectedProgramText() {
            String result;
            if (isBitwiseSelection()) {
                result = getBitwiseProgramSelectionFromModel();
            } else {
                result = getTextProgramSelectionFromModel();
            }
            return result;
        }
    }

    /**
     * Built once per generateScript call. The constructor scans the handler children once, and the
     * flags it sets stay fixed for that run. The variable getters read the DataModel on each call.
     */
    class ScriptGenerationContextImpl implements ScriptGenerationContext {

        private boolean isUsingTime;
        private boolean isUsingDistance;
        private Capability stopCapability;
        private ScrewdriverParameters operationParameters;
        private TCP tcp;
        private boolean handlerChainOpened;

        ScriptGenerationContextImpl(CapabilitiesDefinition capabilitiesDefinition, ScrewdriverParameters operationParameters) {
            for (HandlerNodeType handlerNodeType : getHandlerNodes()) {
                HandlerType handlerType = handlerNodeType.getHandlerType();
                if (handlerType == null) {
                    continue;
                }
                // Distance handlers switch on the distance variables and time handlers switch on
                // the time variable. Any other handler type leaves both flags unchanged.
                switch (handlerType) {
                    case HANDLER_ERROR_DISTANCE:
                    case HANDLER_UNTIL_DISTANCE:
                        isUsingDistance = true;
                        break;

                    case HANDLER_UNTIL_TIME:
                    case HANDLER_ERROR_TIMEOUT:
                        isUsingTime = true;
                        break;

                }
            }
            Optional<Capability> stopCap = capabilitiesDefinition.getCapability(Capability.CapabilityType.STOP_DRIVE_SCREW);
            if (stopCap.isPresent()) {
                stopCapability = stopCap.get();
            } else {
                // Script generation cannot continue without a stop capability, so the exception
                // propagates out of generateScript.
                throw new IllegalStateException("No Stop Capability Registered");
            }
            this.operationParameters = operationParameters;
            tcp = capabilitiesDefinition.getTcp();
        }

        @Override
        public boolean isFollowingScrew() {
            return isFollowScrewEnabledValue();
        }

        @Override
        public FollowScrew getFollowScrew() {
            // A new object is returned on each call. Its speed mode is fixed when the object is
            // created, while force, acceleration, expression, mode and direction are read from the
            // node each time.
            return new ScriptGenerationContext.FollowScrew() {
                SpeedMode speedMode = SpeedMode.fromFollowTheScrewMode(getFollowScrewMode());

                @Override
                public Force getForce() {
                    return getForceValue();
                }

                @Override
                public Speed getSpeed() {
                    return getSpeedValue(speedMode);
                }

                @Override
                public Acceleration getAcceleration() {
                    return getAccelerationValue();
                }

                @Override
                public String getExpression() {
                    return getUntilExpression();
                }

                @Override
                public FollowScrewMode getFollowScrewMode() {
                    return ScrewdrivingProgramNodeContribution.this.getFollowScrewMode();
                }

                @Override
                public boolean screwIn() {
                    return isTightening();
                }
            };
        }


        @Override
        public boolean isUsingTime() {
            return isUsingTime;
        }

        @Override
        public boolean isUsingDistance() {
            return isUsingDistance;
        }

        @Override
        public Variable getContinueScrewDrivingVariable() {
            return dataModel.get(KEY_CONTINUE_SCREWDRIVING_VARIABLE, (Variable) null);
        }

        @Override
        public Variable getMoveThreadVariable() {
            return dataModel.get(KEY_MOVE_THREAD_VARIABLE, (Variable) null);
        }

        @Override
        public Variable getMoveThreadIDVariable() {
            return dataModel.get(KEY_MOVE_THREAD_ID_VARIABLE, (Variable) null);
        }

        @Override
        public Variable getTimeVariable() {
            return dataModel.get(KEY_TIME_VARIABLE, (Variable) null);
        }

        @Override
        public Variable getScrewPositionVariable() {
            return dataModel.get(KEY_SCREW_POSITION_VARIABLE, (Variable) null);
        }

        @Override
        public Variable getScrewDistanceVariable() {
            return dataModel.get(KEY_SCREW_DISTANCE_VARIABLE, (Variable) null);
        }

        @Override
        public TCP getTCP() {
            return tcp;
        }

        @Override
        public Capability getStopCapability() {
            return stopCapability;
        }

        @Override
        public ScrewdriverParameters getOperationParameters() {
            return operationParameters;
        }

        /**
         * Returns true only on the first call for this context. The first caller, a child or
         * generateScript itself, opens the handler loop, and later callers see false.
         */
        @Override
        public boolean openHandlerChain() {
            boolean first = !handlerChainOpened;
            handlerChainOpened = true;
            return first;
        }


    }
}
