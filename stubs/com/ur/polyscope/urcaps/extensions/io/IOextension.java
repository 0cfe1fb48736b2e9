// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.polyscope.urcaps.extensions.io;

/** Host extension of an IO: what the output does when the program stops. */
public interface IOextension {
  OutputAction getOutputIOAction();

  void setOutputIOAction(OutputAction action);

  enum OutputAction {
    NONE,
    LOW_WHEN_PROGRAM_STOPPED,
    HIGH_WHEN_PROGRAM_STOPPED
  }
}
