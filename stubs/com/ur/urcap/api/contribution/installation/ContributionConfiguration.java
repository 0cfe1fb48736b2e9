// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.installation;

import javax.swing.ImageIcon;

/** Handed to a contribution before anything else, for what the host shows of it. */
public interface ContributionConfiguration {
  void setLogo(ImageIcon logo);
}
