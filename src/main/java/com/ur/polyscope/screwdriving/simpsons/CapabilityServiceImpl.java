/*
 * Takes a driver's registrations and writes them into that driver's capabilities definition. Each
 * register call first checks the screwdriver context's flag. It then stores a script wrapped as a
 * Capability, or sets a flag, the TCP or the start-active condition. The definition, owner and
 * locale are fixed at construction and shared by every call.
 */
package com.ur.polyscope.screwdriving.simpsons;

import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.CapabilityService;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.ScrewdriverScript;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgramList;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.value.Pose;

import java.util.Locale;

/**
 * Puts what a driver registers into its capabilities definition. Every registration is refused
 * with an IllegalStateException outside the window that the screwdriver context opens.
 */
public class CapabilityServiceImpl implements CapabilityService {
  private final CapabilitiesDefinition definition;
  private final SelectableScrewdriver owner;
  private final Locale locale;
  private final ScrewdriverContext screwdriverContext;

  public CapabilityServiceImpl(CapabilitiesDefinition definition, SelectableScrewdriver owner, Locale locale,
                               ScrewdriverContext screwdriverContext) {
    this.definition = definition;
    this.owner = owner;
    this.locale = locale;
    this.screwdriverContext = screwdriverContext;
  }

  @Override
  public ScrewdriverProgramList registerProgramSelectionCapability(ScrewdriverScript script) {
    // Bitwise selection is switched on and the definition's program list is returned for the
    // driver to fill. A refused call throws in add before either of these happens.
    add(Capability.CapabilityType.PROGRAM_SELECTION, script);
    definition.setBitwiseProgramSelection(true);
    return definition.getProgramList();
  }

  @Override
  public void registerOperationTypeCapability() {
    assertAllowed();
    definition.setSupportOperationType(true);
  }

  @Override
  public void registerFeedScrewCapability(ScrewdriverScript script) {
    add(Capability.CapabilityType.FEED_SCREW, script);
  }

  @Override
  public void registerPrepareCapability(ScrewdriverScript script) {
    add(Capability.CapabilityType.PREPARE, script);
  }

  @Override
  public void registerReadyCapability(ScrewdriverScript script) {
    add(Capability.CapabilityType.MACHINE_READY, script);
  }

  @Override
  public void registerResultCapability(ScrewdriverScript okScript, ScrewdriverScript notOkScript) {
    // Both scripts go through add, which checks the flag before storing, so a refused call stores
    // neither.
    add(Capability.CapabilityType.OK, okScript);
    add(Capability.CapabilityType.NOTOK, notOkScript);
  }

  @Override
  public void registerStartActiveCondition(String condition) {
    assertAllowed();
    definition.setStartActiveCondition(condition);
  }

  @Override
  public void registerTCPCapability(String name, Pose offset) {
    assertAllowed();
    // The TCP only returns the given name and offset. A later registration replaces it, and
    // requireTCP is set either way.
    definition.setTcp(new TCP() {
      @Override
      public String getDisplayName() {
        return name;
      }

      @Override
      public Pose getOffset() {
        return offset;
      }
    });
    definition.setRequireTCP(true);
  }

  private void add(Capability.CapabilityType type, ScrewdriverScript script) {
    assertAllowed();
    // The method reference turns the driver's script into a script generator. Owner and locale let
    // the Capability name the driver when that script throws. A capability of the same type
    // replaces the earlier one.
    definition.addCapability(new Capability<ScrewdriverParameters>(type, script::generateScript, owner, locale));
  }

  private void assertAllowed() {
    if (!screwdriverContext.isCapabilityRegistrationAllowed()) {
      throw new IllegalStateException("Capabilities can only be registered in configureScrewdriver");
    }
  }
}
