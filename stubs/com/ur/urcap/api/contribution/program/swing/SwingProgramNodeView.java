// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.program.swing;

import com.ur.urcap.api.contribution.ProgramNodeContribution;

import javax.swing.JPanel;

/** The host calls buildUI with an empty panel and the selected node each time it shows a node. */
public interface SwingProgramNodeView<C extends ProgramNodeContribution> {
  void buildUI(JPanel panel, C contribution);
}
