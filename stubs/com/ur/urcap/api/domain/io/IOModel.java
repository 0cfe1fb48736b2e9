// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.io;

import com.ur.urcap.api.domain.util.Filter;

import java.util.Collection;

public interface IOModel {
  Collection<IO> getIOs(Filter<IO> filter);
}
