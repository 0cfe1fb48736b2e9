// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle;

/** Called by the host once a contribution's node is taken out of the program tree. */
public interface ContributionRemovedListener {
  void onRemoved(ContributionRemovedContext context);
}
