/*
 * Holds a screwdriver program's fixed id and display name. It does not override equals, so two
 * instances with the same id still count as different in list lookups.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;

public class ScrewdriverProgramImpl implements ScrewdriverProgram {
  private final String id;
  private final String displayName;

  public ScrewdriverProgramImpl(String id, String displayName) {
    this.id = id;
    this.displayName = displayName;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }
}
