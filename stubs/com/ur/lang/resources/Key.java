// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.lang.resources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Names the resource that an accessor reads. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Key {
  String value();
}
