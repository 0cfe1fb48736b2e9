// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.driver.general.userinput;

/** Inputs a driver asks the host to show in its installation view; values live in the node's data model. */
public interface CustomUserInputConfiguration {
  TextUserInput registerTextInput(String id, String label, String defaultValue);

  interface TextUserInput {
    String getValue();
  }
}
