// Stand-in for the host program (not the maker's code): the injector behind com.ur.injection.Binder, on Guice.
package com.ur.polyscope.host;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.multibindings.Multibinder;
import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;

import java.util.Collection;

/** Turns the plug-ins' ServicesBinder bindings into Guice bindings. */
public class GuiceBinder implements Binder {
  private final com.google.inject.Binder binder;

  public GuiceBinder(com.google.inject.Binder binder) {
    this.binder = binder;
  }

  @Override
  public <T> void bindClass(Class<T> type, Class<? extends T> implementation) {
    binder.bind(type).to(implementation);
  }

  @Override
  public <T> void bindToExtensionPoint(Class<T> extensionPoint, Class<? extends T> implementation) {
    Multibinder.newSetBinder(binder, extensionPoint).addBinding().to(implementation);
  }

  @Override
  public void requestStaticBinding(Class<?> type) {
    binder.requestStaticInjection(type);
  }

  /** Builds the injector from the host's own bindings and every plug-in's, then lets each plug-in load. */
  public static Injector createInjector(Collection<ServicesBinder> binders, com.google.inject.Module hostModule) {
    Injector injector = Guice.createInjector(hostModule, guiceBinder -> {
      GuiceBinder binder = new GuiceBinder(guiceBinder);
      for (ServicesBinder servicesBinder : binders) {
        servicesBinder.bind(binder);
      }
    });
    Builder builder = new Builder() {
    };
    for (ServicesBinder servicesBinder : binders) {
      servicesBinder.load(builder);
    }
    return injector;
  }
}
