// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.injection;

/** Handed to ServicesBinder.load after the injector is built. */
public interface Builder {
}
