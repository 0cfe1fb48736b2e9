// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.injection;

/** A plug-in's bindings, registered as an OSGi service and collected by the host's injector. */
public interface ServicesBinder {
  void bind(Binder binder);

  void load(Builder builder);
}
