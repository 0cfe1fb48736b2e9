// Stand-in for the host program (not the maker's code): the robot's IOs, each with its stop action.
package com.ur.polyscope.host;

import com.ur.polyscope.urcaps.extensions.io.IOextension;
import com.ur.urcap.api.domain.io.IO;
import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.util.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Standard, configurable and tool digital IOs, general purpose registers and one MODBUS input and output. */
public class HostIOModel implements IOModel {
  private final List<IO> ios = new ArrayList<>();

  public HostIOModel() {
    // Only digital standard, configurable and tool IOs are made here, with no analog ones, and the
    // general purpose registers are just bit registers 64 and 65 and int register 24, whereas a
    // real robot also has analog standard and tool IOs and many more registers.
    addRange("digital_in[", "digital_out[", 8, IO.InterfaceType.UR_STANDARD);
    addRange("config_in[", "config_out[", 8, IO.InterfaceType.UR_CONFIGURABLE);
    addRange("tool_in[", "tool_out[", 2, IO.InterfaceType.UR_TOOL);
    for (int i = 64; i <= 65; i++) {
      ios.add(new HostIO("input_bit_register_" + i, true, IO.IOType.BOOLEAN, IO.InterfaceType.UR_GENERAL_PURPOSE));
      ios.add(new HostIO("output_bit_register_" + i, false, IO.IOType.BOOLEAN, IO.InterfaceType.UR_GENERAL_PURPOSE));
    }
    ios.add(new HostIO("input_int_register_24", true, IO.IOType.INTEGER, IO.InterfaceType.UR_GENERAL_PURPOSE));
    ios.add(new HostIO("output_int_register_24", false, IO.IOType.INTEGER, IO.InterfaceType.UR_GENERAL_PURPOSE));
    ios.add(new HostIO("MODBUS_1", true, IO.IOType.DIGITAL, IO.InterfaceType.UR_MODBUS));
    ios.add(new HostIO("MODBUS_2", false, IO.IOType.DIGITAL, IO.InterfaceType.UR_MODBUS));
  }

  private void addRange(String input, String output, int count, IO.InterfaceType interfaceType) {
    for (int i = 0; i < count; i++) {
      ios.add(new HostIO(input + i + "]", true, IO.IOType.DIGITAL, interfaceType));
    }
    for (int i = 0; i < count; i++) {
      ios.add(new HostIO(output + i + "]", false, IO.IOType.DIGITAL, interfaceType));
    }
  }

  @Override
  public Collection<IO> getIOs(Filter<IO> filter) {
    List<IO> result = new ArrayList<>();
    for (IO io : ios) {
      if (filter.accept(io)) {
        result.add(io);
      }
    }
    return result;
  }

  private static class HostIO implements IO, IOextension {
    private final String name;
    private final boolean input;
    private final IOType type;
    private final InterfaceType interfaceType;
    private OutputAction outputAction = OutputAction.NONE;

    HostIO(String name, boolean input, IOType type, InterfaceType interfaceType) {
      this.name = name;
      this.input = input;
      this.type = type;
      this.interfaceType = interfaceType;
    }

    @Override
    public String getDefaultName() {
      return name;
    }

    @Override
    public boolean isInput() {
      return input;
    }

    @Override
    public IOType getType() {
      return type;
    }

    @Override
    public InterfaceType getInterfaceType() {
      return interfaceType;
    }

    @Override
    public OutputAction getOutputIOAction() {
      return outputAction;
    }

    @Override
    public void setOutputIOAction(OutputAction action) {
      outputAction = action;
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
