// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle;

/** Called by the host once a contribution's node is in the program tree. */
public interface ContributionInsertedListener {
  void onInserted(ContributionInsertedContext context);
}
