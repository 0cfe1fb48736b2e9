/*
 * Turns the user-defined screwdriver's configuration into a capabilities definition. Each
 * configured input becomes a read capability that returns its signal. The start output becomes a
 * start capability that sets it True and a stop capability that sets it False. The program
 * selection outputs become one program selection capability and, when they are bits, a program
 * list. Each capability writes URScript through a lambda; read and write choose the URScript
 * function from the IO's interface, and index takes the signal number from its default name. Null
 * signals add nothing, and the TCP is set and required.
 */
package com.ur.polyscope.screwdriving.installation;

import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.program.ScrewdriverProgramImpl;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.domain.io.IO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the user-defined screwdriver's capabilities from its configuration: one capability per
 * configured part, each writing URScript for the chosen signal's interface.
 */
public final class CapabilityGenerator {

    private CapabilityGenerator() {
    }

    public static CapabilitiesDefinition generateNativeCapabilitiesDefinition(NativeScrewdrivingConfiguration configuration,
                                                                              TextResource textResource, Locale locale) {
        CapabilitiesDefinition definition = new CapabilitiesDefinition(true);

        // A null input adds no capability, so, for example, without an OK input the handler view
        // never offers Until OK.
        addReadCapability(definition, Capability.CapabilityType.OK, configuration.getOkInput(), locale);
        addReadCapability(definition, Capability.CapabilityType.NOTOK, configuration.getNokInput(), locale);
        // The machine error handler's script calls the function made from this capability.
        addReadCapability(definition, Capability.CapabilityType.MACHINE_READY, configuration.getReadyInput(), locale);
        addProgramSelection(definition, configuration, textResource, locale);

        IO start = configuration.getStartOutput();
        // Start and stop share one output, so without it neither capability exists.
        if (start != null) {
            definition.addCapability(capability(Capability.CapabilityType.START_DRIVE_SCREW,
                    (writer, parameters) -> writer.appendLine(write(start, "True")), locale));
            definition.addCapability(capability(Capability.CapabilityType.STOP_DRIVE_SCREW,
                    (writer, parameters) -> writer.appendLine(write(start, "False")), locale));
        }

        definition.setTcp(configuration.getTcp());
        definition.setRequireTCP(true);
        return definition;
    }

    private static void addReadCapability(CapabilitiesDefinition definition, Capability.CapabilityType type, IO input, Locale locale) {
        if (input != null) {
            // For example, a standard input named digital_in[2] writes return
            // get_standard_digital_in(2).
            definition.addCapability(capability(type, (writer, parameters) -> writer.appendLine("return " + read(input)), locale));
        }
    }

    /**
     * An integer register takes the program number itself. Digital or boolean outputs take its bits,
     * the first configured output the lowest bit; their n outputs offer programs 1 to 2^n - 1. The delay
     * follows the writes.
     */
    private static void addProgramSelection(CapabilitiesDefinition definition, NativeScrewdrivingConfiguration configuration,
                                            TextResource textResource, Locale locale) {
        List<IO> outputs = new ArrayList<>();
        // Null slots are skipped and the gaps close up: if outputs 1 and 3 are set, output 3
        // becomes bit 1.
        for (IO output : configuration.getProgramSelectionOutputs()) {
            if (output != null) {
                outputs.add(output);
            }
        }
        if (outputs.isEmpty()) {
            return;
        }
        double delay = configuration.getDelayTimeInSeconds();
        IO first = outputs.get(0);
        // Only the first output's type counts; if it is an integer register, every later output is
        // ignored.
        if (first.getType() == IO.IOType.INTEGER) {
            definition.setBitwiseProgramSelection(false);
            definition.addCapability(capability(Capability.CapabilityType.PROGRAM_SELECTION, (writer, parameters) -> {
                // For example, program id 5 on register 3 writes write_output_integer_register(3,
                // 5) and then sleeps for the delay.
                writer.appendLine(write(first, String.valueOf(programNumber(parameters))));
                writer.sleep(delay);
            }, locale));
            return;
        }
        definition.setBitwiseProgramSelection(true);
        List<ScrewdriverProgram> programs = new ArrayList<>();
        // With 3 outputs, 1 << 3 is 8, so programs 1 to 7 are listed. Their ids are the numbers as
        // strings, which programNumber parses back.
        for (int i = 1; i < (1 << outputs.size()); i++) {
            programs.add(new ScrewdriverProgramImpl(String.valueOf(i), textResource.programSelection(i)));
        }
        definition.getProgramList().addAll(programs);
        definition.addCapability(capability(Capability.CapabilityType.PROGRAM_SELECTION, (writer, parameters) -> {
            int program = programNumber(parameters);
            for (int bit = 0; bit < outputs.size(); bit++) {
                // For example, program 5 (binary 101) on 3 outputs sets bit 0 True, bit 1 False
                // and bit 2 True.
                writer.appendLine(write(outputs.get(bit), ((program >> bit) & 1) == 1 ? "True" : "False"));
            }
            // One sleep after all the bits are set, not one after each bit.
            writer.sleep(delay);
        }, locale));
    }

    /**
     * The program id is the program number; 0 while no program is selected (no program, or a
     * negative or non-numeric id).
     */
    private static int programNumber(ScrewdriverParameters parameters) {
        ScrewdriverProgram program = parameters.getScrewdriverProgram();
        try {
            // A negative id is clamped to 0. With 0, every bit output is set False and a register
            // output is written 0.
            return program == null ? 0 : Math.max(0, Integer.parseInt(program.getId()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Capability<ScrewdriverParameters> capability(Capability.CapabilityType type,
                                                                Capability.ScriptGenerator<ScrewdriverParameters> script,
                                                                Locale locale) {
        return new Capability<>(type, script, null, locale);
    }

    private static String read(IO input) {
        // Chooses the URScript reader by interface; any interface not listed is read as a Modbus
        // signal by its default name.
        switch (input.getInterfaceType()) {
            case UR_STANDARD:
                return "get_standard_digital_in(" + index(input) + ")";
            case UR_CONFIGURABLE:
                return "get_configurable_digital_in(" + index(input) + ")";
            case UR_TOOL:
                return "get_tool_digital_in(" + index(input) + ")";
            case UR_GENERAL_PURPOSE:
                return "read_input_boolean_register(" + index(input) + ")";
            default:
                return "modbus_get_signal_status(\"" + input.getDefaultName() + "\", False)";
        }
    }

    private static String write(IO output, String value) {
        switch (output.getInterfaceType()) {
            case UR_STANDARD:
                return "set_standard_digital_out(" + index(output) + ", " + value + ")";
            case UR_CONFIGURABLE:
                return "set_configurable_digital_out(" + index(output) + ", " + value + ")";
            case UR_TOOL:
                return "set_tool_digital_out(" + index(output) + ", " + value + ")";
            case UR_GENERAL_PURPOSE:
                // General purpose outputs use the integer register writer only for integer IOs and
                // the boolean register writer for the rest.
                return (output.getType() == IO.IOType.INTEGER ? "write_output_integer_register(" : "write_output_boolean_register(")
                        + index(output) + ", " + value + ")";
            default:
                return "modbus_set_output_signal(\"" + output.getDefaultName() + "\", " + value + ", False)";
        }
    }

    /**
     * The number in the IO's name: "digital_in[3]" gives 3, "output_bit_register_64" gives 64.
     */
    private static String index(IO io) {
        String name = io.getDefaultName();
        int bracket = name.indexOf('[');
        // A name with neither a bracket nor an underscore gives the whole name, because
        // lastIndexOf returns -1 and the substring starts at 0.
        return bracket >= 0 ? name.substring(bracket + 1, name.indexOf(']')) : name.substring(name.lastIndexOf('_') + 1);
    }
}
