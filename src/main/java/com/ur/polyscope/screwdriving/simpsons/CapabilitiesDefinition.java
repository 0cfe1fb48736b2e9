package com.ur.polyscope.screwdriving.simpsons;

import com.ur.polyscope.screwdriving.simpsons.installation.ProgramList;
import com.ur.polyscope.screwdriving.simpsons.installation.ProgramListImpl;
import com.ur.urcap.api.domain.tcp.TCP;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * Everything one screwdriver offers: its capabilities by type, its program list, its TCP and its
 * start-active condition.
 */
public class CapabilitiesDefinition {
  private final Map<Capability.CapabilityType, Capability<?>> capabilities = new EnumMap<>(Capability.CapabilityType.class);
  private final ProgramList programList = new ProgramListImpl();
  private final boolean isNative;
  private TCP tcp;
  private boolean requireTCP;
  private boolean bitwiseProgramSelection = true;
  private boolean supportOperationType;
  private String startActiveCondition;

  public CapabilitiesDefinition(boolean isNative) {
    this.isNative = isNative;
  }

  /**
   * A second capability of the same type replaces the first.
   */
  public void addCapability(Capability<?> capability) {
    capabilities.put(capability.getCapabilityType(), capability);
  }

  @SuppressWarnings("rawtypes")
  public Optional<Capability> getCapability(Capability.CapabilityType capabilityType) {
    return Optional.ofNullable(capabilities.get(capabilityType));
  }

  public ProgramList getProgramList() {
    return programList;
  }

  public TCP getTcp() {
    return tcp;
  }

  public void setTcp(TCP tcp) {
    this.tcp = tcp;
  }

  public boolean requireTCP() {
    return requireTCP;
  }

  public void setRequireTCP(boolean requireTCP) {
    this.requireTCP = requireTCP;
  }

  /**
   * Bitwise selection picks a program from the program list; otherwise the program is a number.
   */
  public boolean isBitwiseProgramSelection() {
    return bitwiseProgramSelection;
  }

  public void setBitwiseProgramSelection(boolean bitwiseProgramSelection) {
    this.bitwiseProgramSelection = bitwiseProgramSelection;
  }

  public boolean isSupportOperationType() {
    return supportOperationType;
  }

  public void setSupportOperationType(boolean supportOperationType) {
    this.supportOperationType = supportOperationType;
  }

  /**
   * A machine error handler needs a way to tell that the screwdriver is ready.
   */
  public boolean hasMachineErrorHandlerCapability() {
    return capabilities.containsKey(Capability.CapabilityType.MACHINE_READY);
  }

  public Optional<String> getStartActiveCondition() {
    return Optional.ofNullable(startActiveCondition);
  }

  public void setStartActiveCondition(String startActiveCondition) {
    this.startActiveCondition = startActiveCondition;
  }

  /**
   * True for the user-defined screwdriver, whose capabilities come from the installation's IOs.
   */
  public boolean isNative() {
    return isNative;
  }
}
