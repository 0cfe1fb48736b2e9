// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.script.ScriptWriter;

public interface ProgramNodeContribution {
  void openView();

  void closeView();

  String getTitle();

  boolean isDefined();

  void generateScript(ScriptWriter writer);
}
