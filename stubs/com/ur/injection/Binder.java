// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.injection;

/** What a ServicesBinder binds into the host's injector. */
public interface Binder {
  /** Binds the type to the implementation. */
  <T> void bindClass(Class<T> type, Class<? extends T> implementation);

  /** Adds the implementation to the set bound for the extension point. */
  <T> void bindToExtensionPoint(Class<T> extensionPoint, Class<? extends T> implementation);

  /** Injects the class's static members annotated with @Inject. */
  void requestStaticBinding(Class<?> type);
}
