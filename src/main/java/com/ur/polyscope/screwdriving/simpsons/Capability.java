package com.ur.polyscope.screwdriving.simpsons;

import com.ur.polyscope.screwdriving.simpsons.installation.SelectableScrewdriver;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.Locale;

/**
 * One thing a screwdriver can do, with the script that does it. The owner is the driver that
 * registered it, or null for the user-defined screwdriver.
 */
public class Capability<T> {

  public enum CapabilityType {
    OK,
    NOTOK,
    MACHINE_READY,
    PROGRAM_SELECTION,
    FEED_SCREW,
    PREPARE,
    START_DRIVE_SCREW,
    STOP_DRIVE_SCREW
  }

  public interface ScriptGenerator<T> {
    void generateScript(ScriptWriter scriptWriter, T parameters);
  }

  private final CapabilityType capabilityType;
  private final ScriptGenerator<T> scriptGenerator;
  private final SelectableScrewdriver owner;
  private final Locale locale;

  public Capability(CapabilityType capabilityType, ScriptGenerator<T> scriptGenerator, SelectableScrewdriver owner, Locale locale) {
    this.capabilityType = capabilityType;
    this.scriptGenerator = scriptGenerator;
    this.owner = owner;
    this.locale = locale;
  }

  public CapabilityType getCapabilityType() {
    return capabilityType;
  }

  /**
   * A failure in a driver's script is passed on with the driver's title and the capability named.
   */
  public void generateScript(ScriptWriter scriptWriter, T parameters) {
    try {
      scriptGenerator.generateScript(scriptWriter, parameters);
    } catch (RuntimeException e) {
      String source = owner == null ? "" : owner.getTitle(locale) + ": ";
      throw new IllegalStateException(source + capabilityType + " script failed", e);
    }
  }
}
