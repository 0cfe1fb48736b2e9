/*
 * Registers the handler node type with a fixed id, the until text as its title, and a view and a
 * contribution localized to the system locale. createNode passes the contribution everything it
 * edits with: the node's data model, the shared view, the undo-redo manager, the program API, the
 * localization, and the keyboard input factory used to enter handler values.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.system.localization.Localization;

import java.util.Locale;

/**
 * Creates the handler nodes, which the screwdriving node adds as its children.
 */
public class ScrewdrivingHandlersNodeService implements SwingProgramNodeService<ScrewdrivingHandlersNodeContribution, ScrewdrivingHandlersNodeView> {

  @Override
  public String getId() {
    return "ScrewdrivingHandler";
  }

  @Override
  public String getTitle(Locale locale) {
    // Every handler node gets the until text as its title, error types included.
    return new TextResourceImpl(locale).until();
  }

  @Override
  public ScrewdrivingHandlersNodeView createView(ViewAPIProvider apiProvider) {
    return new ScrewdrivingHandlersNodeView(new TextResourceImpl(apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale()));
  }

  @Override
  public ScrewdrivingHandlersNodeContribution createNode(ProgramAPIProvider apiProvider, ScrewdrivingHandlersNodeView view, DataModel model) {
    ProgramAPI programAPI = apiProvider.getProgramAPI();
    Localization localization = apiProvider.getSystemAPI().getSystemSettings().getLocalization();
    // One localization object gives the text locale and is also handed over whole, so both follow
    // the same system settings.
    return new ScrewdrivingHandlersNodeContribution(model, view, new TextResourceImpl(localization.getLocale()),
        programAPI.getUndoRedoManager(), programAPI, localization,
        apiProvider.getUserInterfaceAPI().getUserInteraction().getKeyboardInputFactory());
  }
}
