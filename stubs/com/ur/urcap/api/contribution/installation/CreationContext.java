// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.installation;

/** Tells how an installation node comes to be; the stand-in host only creates new ones. */
public interface CreationContext {
}
