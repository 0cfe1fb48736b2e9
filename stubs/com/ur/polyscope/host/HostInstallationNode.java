// Stand-in for the host program (not the maker's code): one created installation node.
package com.ur.polyscope.host;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeService;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;

import java.util.Locale;

import javax.swing.JPanel;

public class HostInstallationNode {
  private final SwingInstallationNodeService<?, ?> service;
  private final SwingInstallationNodeView<?> view;
  private final InstallationNodeContribution contribution;
  private final Locale locale;
  private final boolean shown;

  HostInstallationNode(SwingInstallationNodeService<?, ?> service, SwingInstallationNodeView<?> view,
                       InstallationNodeContribution contribution, Locale locale, boolean shown) {
    this.service = service;
    this.view = view;
    this.contribution = contribution;
    this.locale = locale;
    this.shown = shown;
  }

  public String getTitle() {
    return service.getTitle(locale);
  }

  public InstallationNodeContribution getContribution() {
    return contribution;
  }

  /** Listed in the Installation screen. */
  public boolean isShown() {
    return shown;
  }

  /** Builds the view into the empty panel, then opens it. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void buildView(JPanel panel) {
    ((SwingInstallationNodeView) view).buildUI(panel, contribution);
    // Each call builds the UI anew before openView, whereas PolyScope calls buildUI once and
    // openView each time the node is shown.
    contribution.openView();
  }

  @Override
  public String toString() {
    return getTitle();
  }
}
