/*
 * Wraps a driver's own view so this module can hold it under the base contribution type. buildUI
 * passes the panel and contribution straight on to the wrapped view.
 */
package com.ur.polyscope.screwdriving.simpsons.installation;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;

import javax.swing.JPanel;

/**
 * A driver's own configuration view, as this module shows it (as its own node and inside the
 * screwdriving node).
 */
public class BasicScrewdriverInstallationNodeView implements SwingInstallationNodeView<InstallationNodeContribution> {
  private final SwingInstallationNodeView<? extends InstallationNodeContribution> wrappedView;

  public BasicScrewdriverInstallationNodeView(SwingInstallationNodeView<? extends InstallationNodeContribution> wrappedView) {
    this.wrappedView = wrappedView;
  }

  /**
   * Gives callers the driver's view itself, unwrapped.
   */
  public SwingInstallationNodeView<? extends InstallationNodeContribution> getWrappedView() {
    return wrappedView;
  }

  /**
   * The cast checks nothing at run time, so the contribution passed in must be the kind the
   * wrapped view was built for.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void buildUI(JPanel panel, InstallationNodeContribution contribution) {
    ((SwingInstallationNodeView<InstallationNodeContribution>) wrappedView).buildUI(panel, contribution);
  }
}
