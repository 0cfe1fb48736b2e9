// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.installation.swing;

import com.ur.urcap.api.contribution.InstallationNodeContribution;

import javax.swing.JPanel;

/** The host calls buildUI with an empty panel each time it shows the node. */
public interface SwingInstallationNodeView<C extends InstallationNodeContribution> {
  void buildUI(JPanel panel, C contribution);
}
