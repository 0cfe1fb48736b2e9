/*
 * Acts as the factory the URCap API calls for screwdriving program nodes: it gives the node type a
 * constant id and a localized title, and builds views and node contributions, each with a text
 * resource for the system locale. The single ScrewdrivingProgramContext given to the constructor
 * is handed to every node it creates.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.internal.ScrewdrivingProgramContext;
import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.data.DataModel;

import java.util.Locale;

/**
 * Creates the screwdriving program nodes and their shared view. Every node registers its operation
 * parameters in the context it is given here, the one the installation node reads.
 */
public class ScrewdrivingProgramNodeService implements SwingProgramNodeService<ScrewdrivingProgramNodeContribution, ScrewdrivingProgramNodeView> {

  private final ScrewdrivingProgramContext screwdrivingProgramContext;

  public ScrewdrivingProgramNodeService(ScrewdrivingProgramContext screwdrivingProgramContext) {
    this.screwdrivingProgramContext = screwdrivingProgramContext;
  }

  @Override
  public String getId() {
    return "Screwdriving";
  }

  @Override
  public String getTitle(Locale locale) {
    // A text resource is made on each call for the locale passed in, not the system one.
    return new TextResourceImpl(locale).screwdriving();
  }

  @Override
  public ScrewdrivingProgramNodeView createView(ViewAPIProvider apiProvider) {
    // The locale is read from the system settings when the view is created, so the view's texts
    // stay in that language.
    Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
    return new ScrewdrivingProgramNodeView(new TextResourceImpl(locale));
  }

  @Override
  public ScrewdrivingProgramNodeContribution createNode(ProgramAPIProvider apiProvider, ScrewdrivingProgramNodeView view, DataModel model) {
    Locale locale = apiProvider.getSystemAPI().getSystemSettings().getLocalization().getLocale();
    // Every node gets the same context instance, so all nodes' registrations land in one map.
    return new ScrewdrivingProgramNodeContribution(apiProvider, view, model, new TextResourceImpl(locale), screwdrivingProgramContext);
  }
}
