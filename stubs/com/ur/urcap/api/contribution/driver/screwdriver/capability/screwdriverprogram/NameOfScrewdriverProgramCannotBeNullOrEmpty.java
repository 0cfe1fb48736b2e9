// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram;

public class NameOfScrewdriverProgramCannotBeNullOrEmpty extends RuntimeException {
  public NameOfScrewdriverProgramCannotBeNullOrEmpty(String message) {
    super(message);
  }
}
