/*
 * Backs the installation screen for a screwdriver and writes its installation script. The
 * selection holds a proxy service from another URCap, a missing-driver marker, or null for the
 * native, user-defined driver wired to robot I/O. Setters called by the view write I/O names, TCP
 * and delay into the data model, set a dirty flag and then rebuild the view from that data. For
 * the native driver, a capabilities definition is built from the stored configuration and reused
 * until the flag is set again. generateScript and getFunctionNameForCapability share one naming
 * scheme: a base function name plus the index of a program node context.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.internal.ProgramNodeContext;
import com.ur.polyscope.screwdriving.internal.ScrewdrivingProgramContext;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.model.IOFilter;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.simpsons.installation.ProxyScrewdriverInstallationNodeService;
import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.polyscope.screwdriving.util.ImageUtilities;
import com.ur.polyscope.urcaps.extensions.installationnodecontribution.menu.InstallationMenuCategory;
import com.ur.polyscope.urcaps.extensions.io.IOextension;
import com.ur.swing.units.Units;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverContribution;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.util.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ScrewdrivingInstallationNodeContribution implements InstallationNodeContribution, InstallationMenuCategory {

    /**
     * Data model keys. The I/O keys store an IO's default name, not the IO object, so the name is
     * looked up again in the current I/O model on each read.
     */
    private static final String KEY_TCP = "tcp";
    private static final String KEY_OK_INPUT = "okInput";
    private static final String KEY_NOK_INPUT = "nokInput";
    private static final String KEY_READY_INPUT = "readyInput";
    private static final String KEY_PROGRAM_OUTPUT_1 = "programOutput1";
    private static final String KEY_PROGRAM_OUTPUT_2 = "programOutput2";
    private static final String KEY_PROGRAM_OUTPUT_3 = "programOutput3";
    private static final String KEY_PROGRAM_OUTPUT_4 = "programOutput4";
    private static final String KEY_START_OUTPUT = "startOutput";
    private static final String KEY_DELAY = "programSelectionDelay";

    private final DataModel dataModel;
    private final InstallationAPI installationAPI;
    private final ScrewdrivingInstallationNodeView view;
    private final KeyboardInputFactory keyboardFactory;

    private final List<? extends SelectableScrewdriver> screwdriverServices;
    private final ScrewdriverSelection screwdriverSelection;
    private final ScrewdrivingProgramContext screwdrivingProgramContext;

    private IOFilter selectedIOType;
    private Locale locale;
    private TextResource textResource;

    /**
     * Output action the start output had before this node changed it to LOW_WHEN_PROGRAM_STOPPED,
     * kept so it can be restored when the start output changes or a proxy driver replaces the
     * native one.
     */
    private IOextension.OutputAction previousOutputAction = IOextension.OutputAction.NONE;

    /**
     * Base names of the generated script functions; "_" plus a program node index is appended, so
     * each program node gets its own copy.
     */
    private final static String CHECK_OK_FUNCTION = "screwdriver_is_ok_set";
    private final static String CHECK_NOK_FUNCTION = "screwdriver_is_nok_set";
    private final static String CHECK_READY_FUNCTION = "screwdriver_is_ready_set";
    private final static String PERFORM_PROGRAM_SELECTION_FUNCTION = "screwdriver_perform_program_selection";
    private final static String PERFORM_PREPARE_FUNCTION = "screwdriver_prepare_to_drive";
    private final static String PERFORM_FEED_SCREW_FUNCTION = "screwdriver_perform_feed_screw";

    /**
     * Dirty flag for the cached native capabilities definition. It starts true so the first
     * request builds the definition, and every data model write or driver change sets it again.
     */
    private boolean datamodelUpdated = true;
    /**
     * Capabilities definition last built from the native configuration; only read while the flag
     * is false and no proxy driver is selected.
     */
    private CapabilitiesDefinition nativeCapabilitiesDefinition;

    /**
     * The locale is read once here and used for titles and capability generation, so a later
     * change of system language is not picked up by this instance.
     */
    ScrewdrivingInstallationNodeContribution(DataModel dataModel, InstallationAPIProvider installationAPIProvider,
                                             ScrewdrivingInstallationNodeView view, TextResource textResource,
                                             List<ProxyScrewdriverInstallationNodeService> services,
                                             ScrewdriverSelection screwdriverSelection,
                                             ScrewdrivingProgramContext screwdrivingProgramContext) {
        this.dataModel = dataModel;
        this.installationAPI = installationAPIProvider.getInstallationAPI();
        this.view = view;
        this.keyboardFactory = installationAPIProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory();
        this.locale = installationAPIProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
        this.textResource = textResource;
        this.screwdriverServices = services;
        this.screwdriverSelection = screwdriverSelection;
        this.screwdrivingProgramContext = screwdrivingProgramContext;
    }

    @Override
    public void openView() {
        updateView();
    }

    @Override
    public void closeView() {
    }

    @Override
    public void generateScript(ScriptWriter scriptWriter) {
        // A missing driver produces no script at all, not even the per-program-node utility
        // functions.
        SelectableScrewdriver sd = screwdriverSelection.get();

        if (sd instanceof MissingScrewDriver) {
            return;
        }

        // Null means the native driver, which has no preamble; any other selection is treated as a
        // proxy service, and its contribution's preamble is wrapped in comment lines naming the
        // source and type.
        if (sd != null) {
            ProxyScrewdriverInstallationNodeService proxy = (ProxyScrewdriverInstallationNodeService) sd;
            ScrewdriverContribution contribution = proxy.getScrewdriverContribution();

            scriptWriter.appendLine("# begin: URCap Installation Node");
            scriptWriter.appendLine("#  Source: " + proxy.getSymbolicName());
            scriptWriter.appendLine("#  Type: " + contribution.getTitle(locale));

            contribution.generatePreambleScript(scriptWriter);

            scriptWriter.appendLine("# end: URCap Installation Node");
        }

        // One set of utility functions is written per program node context, each suffixed with
        // that context's index, e.g. contexts with indices 1 and 2 give screwdriver_is_ok_set_1
        // and screwdriver_is_ok_set_2.
        for (ProgramNodeContext programNodeParameter : screwdrivingProgramContext.getAllProgramNodeContexts()) {
            generateUtilityFunctions(scriptWriter, programNodeParameter);
        }
    }

    @Override
    public Icon getLogo() {
        SelectableScrewdriver sd = screwdriverSelection.get();

        if (sd != null) {
            ImageIcon logo = sd.getLogo();
            // A driver without a logo gives no icon; otherwise the logo is scaled to 100 by 100
            // pixels.
            return logo != null ? ImageUtilities.createScaledLogo(logo, 100, 100) : null;
        } else {
            return null;
        }
    }

    @Override
    public String getTitle() {
        SelectableScrewdriver sd = screwdriverSelection.get();

        if (sd != null) {
            return sd.getTitle(locale);
        }

        // With no driver selected, the native driver's title is shown.
        return textResource.userDefinedScrewdriver();
    }

    /**
     * Each call asks for the capabilities definition again; for the native driver the cache avoids
     * rebuilding it per program node unless the data model changed in between.
     */
    private void generateUtilityFunctions(ScriptWriter scriptWriter, ProgramNodeContext context) {
        Optional<CapabilitiesDefinition> capabilitiesDefinition = getCapabilitiesDefinition();

        if (capabilitiesDefinition.isPresent()) {
            CapabilitiesDefinition definition = capabilitiesDefinition.get();

            // Capabilities the definition lacks are skipped, so a driver without, say, FEED_SCREW
            // has no screwdriver_perform_feed_screw function.
            createCapabilityFunction(scriptWriter, Capability.CapabilityType.OK, definition, context);
            createCapabilityFunction(scriptWriter, Capability.CapabilityType.NOTOK, definition, context);
            createCapabilityFunction(scriptWriter, Capability.CapabilityType.MACHINE_READY, definition, context);
            createCapabilityFunction(scriptWriter, Capability.CapabilityType.PROGRAM_SELECTION, definition, context);
            createCapabilityFunction(scriptWriter, Capability.CapabilityType.FEED_SCREW, definition, context);
            createCapabilityFunction(scriptWriter, Capability.CapabilityType.PREPARE, definition, context);
        }
    }

    private void createCapabilityFunction(ScriptWriter scriptWriter, Capability.CapabilityType capabilityType,
                                          CapabilitiesDefinition capabilitiesDefinition, ProgramNodeContext context) {
        Optional<Capability> capability = capabilitiesDefinition.getCapability(capabilityType);

        // Emits one script function whose body is written by the capability using the program
        // node's operation parameters; end() closes the definition opened by defineFunction.
        capability.ifPresent(cap -> {
            scriptWriter.defineFunction(getFunctionNameFromCapabilityType(capabilityType, context.getIndex()));

            cap.generateScript(scriptWriter, context.getOperationParameters());

            scriptWriter.end();
        });
    }

    /**
     * Maps a capability type to its base name and appends the index. Example: PREPARE with index 2
     * gives "screwdriver_prepare_to_drive_2". A type not listed in the switch yields null with no
     * suffix.
     */
    private String getFunctionNameFromCapabilityType(Capability.CapabilityType capabilityType, int index) {
        String result = null;
        switch (capabilityType) {
            case MACHINE_READY:
                result = CHECK_READY_FUNCTION;
                break;
            case PROGRAM_SELECTION:
                result = PERFORM_PROGRAM_SELECTION_FUNCTION;
                break;
            case FEED_SCREW:
                result = PERFORM_FEED_SCREW_FUNCTION;
                break;
            case PREPARE:
                result = PERFORM_PREPARE_FUNCTION;
                break;
            case OK:
                result = CHECK_OK_FUNCTION;
                break;
            case NOTOK:
                result = CHECK_NOK_FUNCTION;
                break;
        }

        if (result != null) {
            result = result + "_" + index;
        }

        return result;
    }

    /**
     * Lets program nodes call the functions written by generateScript; the name matches only if
     * the node's context is among those generateScript iterated over.
     */
    public String getFunctionNameForCapability(String programNodeId, Capability.CapabilityType type) {
        return getFunctionNameFromCapabilityType(type, getIndexForProgramNode(programNodeId));
    }

    /**
     * Looks up the context by program node id and returns its index, or -1 when no context has
     * that id, in which case the name ends in "_-1".
     */
    private int getIndexForProgramNode(String programNodeId) {
        Optional<ProgramNodeContext> context = screwdrivingProgramContext.getAllProgramNodeContexts()
                .stream()
                .filter(programNodeContext -> programNodeContext.getProgramNodeId().equals(programNodeId))
                .findFirst();

        return context.map(ProgramNodeContext::getIndex).orElse(-1);
    }

    /**
     * Gathers the native driver's settings into one object for capability generation and the view.
     * Unset or vanished I/Os become null, and the delay defaults to 1 second when none is stored.
     */
    private NativeScrewdrivingConfiguration getScrewdrivingConfiguration() {
        NativeScrewdrivingConfiguration result = new NativeScrewdrivingConfiguration();

        result.setTcp(getTCP());

        result.setOkInput(getIOFromDataModel(KEY_OK_INPUT));
        result.setNokInput(getIOFromDataModel(KEY_NOK_INPUT));
        result.setReadyInput(getIOFromDataModel(KEY_READY_INPUT));

        result.setProgramSelectionOutputs(getSelectedProgramIOs());
        result.setStartOutput(getIOFromDataModel(KEY_START_OUTPUT));

        result.setDelayTimeInSeconds(dataModel.get(KEY_DELAY, 1d));

        result.setSD(screwdriverSelection.get());

        return result;
    }

    /**
     * A missing driver is never defined; the native driver always counts as defined, and a proxy
     * driver answers for itself.
     */
    public boolean isDefined() {
        SelectableScrewdriver currentSimpsonScrewdriver = screwdriverSelection.get();
        if (currentSimpsonScrewdriver instanceof MissingScrewDriver) {
            return false;
        }

        return currentSimpsonScrewdriver == null ||
                ((ProxyScrewdriverInstallationNodeService) currentSimpsonScrewdriver).isDefined();
    }

    public Optional<CapabilitiesDefinition> getCapabilitiesDefinition() {
        SelectableScrewdriver currentSimpsonScrewdriver = screwdriverSelection.get();
        CapabilitiesDefinition result = null;

        // A proxy driver supplies its own capabilities from its context and never touches the
        // cache; a selection that is neither null nor a proxy gives an empty result.
        if (currentSimpsonScrewdriver != null) {
            if (currentSimpsonScrewdriver instanceof ProxyScrewdriverInstallationNodeService) {
                result = ((ProxyScrewdriverInstallationNodeService) currentSimpsonScrewdriver)
                        .getScrewdriverContext().getCapabilitiesDefinition();
            }
        } else {
            if (datamodelUpdated) {
                // Rebuilds from the current data model and stores the result, clearing the flag so
                // later calls reuse it until a setter marks the model changed.
                result = CapabilityGenerator.generateNativeCapabilitiesDefinition(getScrewdrivingConfiguration(),
                        textResource, locale);
                nativeCapabilitiesDefinition = result;
                datamodelUpdated = false;
            } else {
                result = nativeCapabilitiesDefinition;
            }
        }

        return Optional.ofNullable(result);
    }

    /**
     * setTCPInDataModel marks the cache dirty, so the native capabilities are rebuilt with the new
     * TCP.
     */
    void setTCP(TCP selectedTCP) {
        setTCPInDataModel(selectedTCP);
        updateView();
    }

    void setSD(SelectableScrewdriver selectedSD) {
        // Must run before the selection is replaced, because it compares the previous selection
        // with the new one.
        setNativeStartIOAction(selectedSD);

        screwdriverSelection.set(selectedSD);

        // Set even though no data model key changed, since the cached definition depends on which
        // driver is selected.
        datamodelUpdated = true;
        updateView();
    }

    /**
     * An empty selection counts as the native driver. Going from native to a proxy restores the
     * start output's earlier action; going from a proxy to native applies the stop action to the
     * stored start output again, if it still exists.
     */
    private void setNativeStartIOAction(SelectableScrewdriver selectedSD) {
        boolean previousDriverNative = screwdriverSelection.isEmpty();
        boolean selectedDriverNative = selectedSD == null;
        if (previousDriverNative && !selectedDriverNative) {
            resetCurrentStartIOAction();
        } else if (!previousDriverNative && selectedDriverNative) {
            IO startIO = getIOFromDataModel(KEY_START_OUTPUT);
            if (startIO != null) {
                setStartOutputIOAction(startIO);
            }
        }
    }

    /**
     * Null means no I/O type filter: the view then lists all digital and boolean I/O of any
     * interface.
     */
    void setSelectedIOType(IOFilter ioType) {
        selectedIOType = ioType;
        updateView();
    }

    /**
     * A null input clears the key, so the native configuration gets no OK input.
     */
    void setOKInput(IO input) {
        if (input != null) {
            setStringInDataModel(KEY_OK_INPUT, input.getDefaultName());
        } else {
            removeValueFromDataModel(KEY_OK_INPUT);
        }
        updateView();
    }

    void setNOKInput(IO input) {
        if (input != null) {
            setStringInDataModel(KEY_NOK_INPUT, input.getDefaultName());
        } else {
            removeValueFromDataModel(KEY_NOK_INPUT);
        }
        updateView();
    }

    void setReadyInput(IO input) {
        if (input != null) {
            setStringInDataModel(KEY_READY_INPUT, input.getDefaultName());
        } else {
            removeValueFromDataModel(KEY_READY_INPUT);
        }
        updateView();
    }

    /**
     * Indices 1 to 4 map to the four program selection outputs; any other index is ignored and the
     * view is not refreshed.
     */
    void setProgramOutput(IO output, int index) {
        String key = getProgramOutputKey(index);

        if (key != null) {
            if (output != null) {
                setStringInDataModel(key, output.getDefaultName());
                // Storing the name before clearing the other slots leaves this slot as the only
                // program output when it is an integer register.
                handleIntegerRegister(output, index);
            } else {
                removeValueFromDataModel(key);
            }
            updateView();
        }
    }

    /**
     * An integer output replaces the bit outputs: choosing one for slot 3, for example, removes
     * the stored outputs of slots 1, 2 and 4. Boolean and digital outputs leave the other slots as
     * they are.
     */
    private void handleIntegerRegister(IO output, int index) {
        if (output.getType() == IO.IOType.INTEGER) {
            switch (index) {
                case 1:
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_2);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_3);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_4);
                    break;
                case 2:
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_1);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_3);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_4);
                    break;
                case 3:
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_1);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_2);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_4);
                    break;
                case 4:
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_1);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_2);
                    removeValueFromDataModel(KEY_PROGRAM_OUTPUT_3);
                    break;
            }
        }
    }

    /**
     * Returns null for indices outside 1 to 4, which callers use to skip the update.
     */
    private static String getProgramOutputKey(int index) {
        String key;
        switch (index) {
            case 1:
                key = KEY_PROGRAM_OUTPUT_1;
                break;
            case 2:
                key = KEY_PROGRAM_OUTPUT_2;
                break;
            case 3:
                key = KEY_PROGRAM_OUTPUT_3;
                break;
            case 4:
                key = KEY_PROGRAM_OUTPUT_4;
                break;
            default:
                key = null;
        }
        return key;
    }

    void setStartOutput(IO output) {
        // The reset must come before the new name is stored, because it reads the old start output
        // from the data model to give it back its earlier action.
        resetCurrentStartIOAction();

        if (output != null) {
            setStringInDataModel(KEY_START_OUTPUT, output.getDefaultName());
            // Remembers the new output's current action before overriding it, so a later reset can
            // restore it.
            setStartOutputIOAction(output);
        } else {
            removeValueFromDataModel(KEY_START_OUTPUT);
        }

        updateView();
    }

    /**
     * Restores the saved action on the stored start output and clears the saved value to NONE. An
     * IO that is not an IOextension is left untouched, and the saved action is still cleared.
     */
    private void resetCurrentStartIOAction() {
        IO previousIO = getIOFromDataModel(KEY_START_OUTPUT);
        if (previousIO instanceof IOextension) {
            ((IOextension) previousIO).setOutputIOAction(previousOutputAction);
        }
        previousOutputAction = IOextension.OutputAction.NONE;
    }

    private void setStartOutputIOAction(IO startIO) {
        if (startIO instanceof IOextension) {
            IOextension ioExtension = (IOextension) startIO;
            previousOutputAction = ioExtension.getOutputIOAction();
            ioExtension.setOutputIOAction(IOextension.OutputAction.LOW_WHEN_PROGRAM_STOPPED);
        }
    }

    /**
     * The keypad opens with the stored delay when it is positive, which it always is with the 1
     * second default; otherwise it opens empty.
     */
    KeyboardNumberInput<Double> getDelayKeyboard() {
        KeyboardNumberInput<Double> keyboard = keyboardFactory.createPositiveDoubleKeypadInput();

        double delay = getProgramSelectionDelay();
        if (delay > 0) {
            keyboard.setInitialValue(delay);
        }

        keyboard.setErrorValidator(new InputValidator<Double>() {
            @Override
            public boolean isValid(Double aDouble) {
                // Accepts values above 0 and up to 300 seconds inclusive, e.g. 300 passes and
                // 300.5 fails.
                return aDouble != null && aDouble > 0 && aDouble <= 300d;
            }

            @Override
            public String getMessage(Double aDouble) {
                // A positive value can only fail by exceeding 300, so the message depends only on
                // the sign.
                return aDouble > 0 ?
                        textResource.valueMustBeLessThan("300", Units.getText().unitSeconds()) :
                        textResource.valueMustBeLargerThanZero();
            }
        });

        return keyboard;
    }

    KeyboardInputCallback<Double> getDelayCallback() {
        return new KeyboardInputCallback<Double>() {
            @Override
            public void onOk(Double aDouble) {
                // Called only for a value the validator accepted; stores it and refreshes the
                // view.
                setProgramSelectionDelay(aDouble);
            }
        };
    }

    private double getProgramSelectionDelay() {
        return dataModel.get(KEY_DELAY, 1d);
    }

    private void setProgramSelectionDelay(double delay) {
        setDelayInDataModel(delay);
        updateView();
    }

    /**
     * Rebuilds everything the view shows from the I/O model, TCP model and data model, so each
     * setter calling this leaves the screen consistent with stored state.
     */
    private void updateView() {
        ScrewdrivingInstallationNodeView.ViewData viewData = new ScrewdrivingInstallationNodeView.ViewData();

        viewData.allInputs = installationAPI.getIOModel().getIOs(getInputFilter());
        // Program selection outputs may include integer registers, but the start output list
        // excludes them.
        viewData.programSelectionOutputs = installationAPI.getIOModel().getIOs(getOutputFilter(true));
        viewData.startOutputs = installationAPI.getIOModel().getIOs(getOutputFilter(false));
        viewData.selectableScrewdrivers = new ArrayList<>(screwdriverServices);

        SelectableScrewdriver selectedScrewdriver = screwdriverSelection.get();

        viewData.selectedScrewdriver = selectedScrewdriver;
        viewData.tcps = installationAPI.getTCPModel().getTCPs();

        if (selectedScrewdriver != null) {
            // Lets a proxy driver refresh the view it wraps whenever this screen refreshes.
            selectedScrewdriver.updateWrappedView();
        }

        view.updateView(getScrewdrivingConfiguration(), viewData);
    }

    /**
     * Input lists keep only inputs; with a filter chosen, the interface type narrows them further.
     */
    private Filter<IO> getInputFilter() {
        Filter<IO> result;
        if (selectedIOType == null) {
            result = io -> io.isInput() && (io.getType() == IO.IOType.DIGITAL || io.getType() == IO.IOType.BOOLEAN);
        } else {
            result = createInputFilter();
        }
        return result;
    }

    private Filter<IO> createInputFilter() {
        Filter<IO> result;
        // DIGITAL keeps standard, configurable and tool digital inputs, REGISTERS keeps general
        // purpose boolean inputs, and MODBUS keeps digital Modbus inputs. Any other filter value
        // throws.
        switch (selectedIOType) {
            case DIGITAL:
                result = io -> {
                    boolean correctType = io.getType() == IO.IOType.DIGITAL && (io.getInterfaceType() == IO.InterfaceType.UR_STANDARD
                            || io.getInterfaceType() == IO.InterfaceType.UR_CONFIGURABLE || io.getInterfaceType() == IO.InterfaceType.UR_TOOL);
                    return io.isInput() && correctType;
                };
                break;
            case REGISTERS:
                result = io -> io.isInput() && io.getInterfaceType() == IO.InterfaceType.UR_GENERAL_PURPOSE
                        && io.getType() == IO.IOType.BOOLEAN;
                break;
            case MODBUS:
                result = io -> io.isInput() && io.getInterfaceType() == IO.InterfaceType.UR_MODBUS
                        && io.getType() == IO.IOType.DIGITAL;
                break;
            default:
                throw new IllegalArgumentException(selectedIOType + " is not applicable");
        }
        return result;
    }

    /**
     * The flag adds integer outputs to the digital and boolean ones; with no filter chosen,
     * outputs of any interface are listed.
     */
    private Filter<IO> getOutputFilter(boolean allowIntegerRegister) {
        Filter<IO> result;
        if (selectedIOType == null) {
            result = io -> {
                boolean isOutput = !io.isInput();
                boolean correctType = io.getType() == IO.IOType.DIGITAL ||
                        io.getType() == IO.IOType.BOOLEAN || (allowIntegerRegister && io.getType() == IO.IOType.INTEGER);
                return isOutput && correctType;
            };
        } else {
            result = createOutputFilter(allowIntegerRegister);
        }
        return result;
    }

    private Filter<IO> createOutputFilter(boolean allowIntegerRegister) {
        Filter<IO> result;
        switch (selectedIOType) {
            case DIGITAL:
                result = io -> {
                    boolean correctType = io.getType() == IO.IOType.DIGITAL &&
                            (io.getInterfaceType() == IO.InterfaceType.UR_STANDARD
                                    || io.getInterfaceType() == IO.InterfaceType.UR_TOOL || io.getInterfaceType() == IO.InterfaceType.UR_CONFIGURABLE);
                    return !io.isInput() && correctType;
                };
                break;
            case REGISTERS:
                result = io -> {
                    // Integer registers are only allowed when the caller asked for them, i.e. for
                    // program selection outputs; boolean registers are always allowed.
                    boolean correctType = io.getInterfaceType() == IO.InterfaceType.UR_GENERAL_PURPOSE &&
                            ((allowIntegerRegister && (io.getType() == IO.IOType.INTEGER)) || io.getType() == IO.IOType.BOOLEAN);
                    return !io.isInput() && correctType;
                };
                break;
            case MODBUS:
                result = io -> {
                    boolean correctType = io.getInterfaceType() == IO.InterfaceType.UR_MODBUS &&
                            ((allowIntegerRegister && io.getType() == IO.IOType.INTEGER) || io.getType() == IO.IOType.DIGITAL);
                    return !io.isInput() && correctType;
                };
                break;
            default:
                throw new IllegalArgumentException(selectedIOType + " is not applicable");
        }
        return result;
    }

    /**
     * Returns exactly four slots in order 1 to 4; a slot stays null when its key is unset or its
     * stored name no longer matches an IO.
     */
    private IO[] getSelectedProgramIOs() {
        IO[] result = new IO[4];

        String[] bits = getProgramSelectionFromDataModel();

        for (int i = 0; i < bits.length; i++) {
            String bit = bits[i];
            IO io = findIO(bit);
            if (io != null) {
                result[i] = io;
            }
        }

        return result;
    }

    private TCP getTCP() {
        // The stored TCP is matched by display name against the installation's current TCPs so the
        // live instance is returned; a renamed or deleted TCP yields null.
        TCP datamodelTCP = dataModel.get(KEY_TCP, (TCP) null);

        if (datamodelTCP != null) {
            // Return the installed TCP whose display name matches the stored one
            Collection<TCP> tcps = installationAPI.getTCPModel().getTCPs();

            for (TCP tcp : tcps) {
                if (tcp.getDisplayName().equals(datamodelTCP.getDisplayName())) {
                    return tcp;
                }
            }
        }

        return null;
    }

    private IO getIOFromDataModel(String key) {
        // A missing key gives a null name, which findIO resolves to null because no default name
        // equals null.
        String ioName = dataModel.get(key, (String) null);
        return findIO(ioName);
    }

    private IO findIO(String ioName) {
        // When several IOs share the default name, the first one the I/O model returns is used.
        Collection<IO> foundIOs = installationAPI.getIOModel().getIOs(io -> io.getDefaultName().equals(ioName));
        return foundIOs.isEmpty() ? null : foundIOs.iterator().next();
    }

    /**
     * Returns the four stored names in slot order, with null for unset slots.
     */
    private String[] getProgramSelectionFromDataModel() {
        String io1 = dataModel.get(KEY_PROGRAM_OUTPUT_1, (String) null);
        String io2 = dataModel.get(KEY_PROGRAM_OUTPUT_2, (String) null);
        String io3 = dataModel.get(KEY_PROGRAM_OUTPUT_3, (String) null);
        String io4 = dataModel.get(KEY_PROGRAM_OUTPUT_4, (String) null);

        return new String[]{io1, io2, io3, io4};
    }

    /**
     * Each write helper sets the dirty flag so the next capabilities request rebuilds the native
     * definition.
     */
    private void setStringInDataModel(String key, String value) {
        dataModel.set(key, value);
        datamodelUpdated = true;
    }

    private void removeValueFromDataModel(String key) {
        dataModel.remove(key);
        datamodelUpdated = true;
    }

    /**
     * A null TCP removes the key, so getTCP then returns null.
     */
    private void setTCPInDataModel(TCP tcp) {
        if (tcp != null) {
            dataModel.set(KEY_TCP, tcp);
        } else {
            removeValueFromDataModel(KEY_TCP);
        }
        datamodelUpdated = true;
    }

    /**
     * Stored as a double under the delay key, the same key getScrewdrivingConfiguration reads with
     * its 1 second default.
     */
    private void setDelayInDataModel(double delay) {
        dataModel.set(KEY_DELAY, delay);
        datamodelUpdated = true;
    }

    /**
     * Places this node under the GENERAL installation menu category.
     */
    @Override
    public InstallationMenu getInstallationMenu() {
        return InstallationMenu.GENERAL;
    }
}
