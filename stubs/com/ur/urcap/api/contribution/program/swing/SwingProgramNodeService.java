// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.program.swing;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

/** The view is created once per service; createNode is called for every node the host creates. */
public interface SwingProgramNodeService<C extends ProgramNodeContribution, V extends SwingProgramNodeView<C>> {
  String getId();

  String getTitle(Locale locale);

  V createView(ViewAPIProvider apiProvider);

  C createNode(ProgramAPIProvider apiProvider, V view, DataModel model);
}
