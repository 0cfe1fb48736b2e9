/*
 * Registers the machine error handler as a Swing program node with a fixed id and a localized
 * title. It also builds a view and a contribution, each with text in the system locale. The
 * contribution gets the program API so that it can ask the installation node whether the handler
 * applies.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

/**
 * Creates the machine error handler, which the screwdriving node adds as its first child.
 */
public class MachineErrorProgramNodeService implements SwingProgramNodeService<MachineErrorProgramNodeContribution, MachineErrorProgramNodeView> {

  @Override
  public String getId() {
    return "ScrewdrivingMachineErrorHandler";
  }

  @Override
  public String getTitle(Locale locale) {
    // The title takes the locale passed in, while createView and createNode read the system
    // locale.
    return new TextResourceImpl(locale).machineErrorHandler();
  }

  @Override
  public MachineErrorProgramNodeView createView(ViewAPIProvider apiProvider) {
    return new MachineErrorProgramNodeView(new TextResourceImpl(apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale()));
  }

  @Override
  public MachineErrorProgramNodeContribution createNode(ProgramAPIProvider apiProvider, MachineErrorProgramNodeView view, DataModel model) {
    Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
    // The data model goes unused, because the node keeps no settings of its own and its script
    // comes only from its parent and the installation.
    return new MachineErrorProgramNodeContribution(apiProvider.getProgramAPI(), new TextResourceImpl(locale));
  }
}
