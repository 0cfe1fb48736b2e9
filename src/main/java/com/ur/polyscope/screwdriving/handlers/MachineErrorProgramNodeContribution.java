package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeContribution;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.program.Screwdriving;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.util.AbstractCustomProgramNodeContribution;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.Optional;

/**
 * First child of the screwdriving node. Its children run when the screwdriver is not ready;
 * otherwise the screwdriver is started. Its else branch stays open: the screwdriving node writes
 * the rest of the operation into it and closes it.
 */
public class MachineErrorProgramNodeContribution extends AbstractCustomProgramNodeContribution implements MachineErrorHandlerType {

  private final ProgramAPI programAPI;
  private final TextResource textResource;

  MachineErrorProgramNodeContribution(ProgramAPI programAPI, TextResource textResource) {
    this.programAPI = programAPI;
    this.textResource = textResource;
  }

  @Override
  public void openView() {
  }

  @Override
  public void closeView() {
  }

  @Override
  public String getTitle() {
    return textResource.machineErrorHandler();
  }

  /**
   * Only a screwdriver that tells it is ready can be not ready.
   */
  @Override
  public boolean isDefined() {
    ScrewdrivingInstallationNodeContribution installationNode =
        programAPI.getInstallationNode(ScrewdrivingInstallationNodeContribution.class);
    Optional<CapabilitiesDefinition> capabilitiesDefinition = installationNode.getCapabilitiesDefinition();
    return capabilitiesDefinition.isPresent() && capabilitiesDefinition.get().hasMachineErrorHandlerCapability();
  }

  @Override
  public void generateScript(ScriptWriter scriptWriter) {
    Screwdriving screwdriving = (Screwdriving) getParentContribution();
    scriptWriter.ifCondition("not " + screwdriving.getFunctionName(Capability.CapabilityType.MACHINE_READY) + "()");
    scriptWriter.writeChildren();
    scriptWriter.elseCondition();
    screwdriving.generateScrewdriverStart(scriptWriter);
  }
}
