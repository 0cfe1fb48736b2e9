// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.script.ScriptWriter;

public interface InstallationNodeContribution {
  void openView();

  void closeView();

  void generateScript(ScriptWriter writer);
}
