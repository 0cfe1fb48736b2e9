/*
 * Supplies the bindings for this bundle's injector. It maps TextResource and ScrewdrivingNames to
 * their implementation classes. It adds ScrewDrivingScreenshotContribution to the
 * ScreenshotBuilderContribution extension point instead of binding it directly. It requests static
 * binding for four classes. load adds nothing.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.injection.Binder;
import com.ur.injection.Builder;
import com.ur.injection.ServicesBinder;
import com.ur.polyscope.platform.api.GenerationService;
import com.ur.polyscope.screenshot.ScreenshotBuilderContribution;
import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeView;
import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.polyscope.screwdriving.program.PositionalFinder;
import com.ur.polyscope.screwdriving.simpsons.ScrewdriverContext;
import com.ur.polyscope.screwdriving.simpsons.installation.ProxyScrewdriverInstallationNodeService;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingNames;

public class ServiceBinderImpl implements ServicesBinder {
  ServiceBinderImpl(GenerationService.Generation generation) {
  }

  public void bind(Binder binder) {
    binder.bindClass(TextResource.class, TextResourceImpl.class);
    // Contributed to the extension point, so it joins other screenshot contributions rather than
    // being bound as the single implementation.
    binder.bindToExtensionPoint(ScreenshotBuilderContribution.class, ScrewDrivingScreenshotContribution.class);
    
    binder.bindClass(ScrewdrivingNames.class, ScrewDrivingNamesImpl.class);
    
    // Requests static binding for these four classes in addition to the instance bindings above.
    binder.requestStaticBinding(ScrewdriverContext.class);
    binder.requestStaticBinding(PositionalFinder.class);
    binder.requestStaticBinding(ScrewdrivingInstallationNodeView.class);
    binder.requestStaticBinding(ProxyScrewdriverInstallationNodeService.class);
  }
  
  /**
   * Intentionally empty: every binding is declared in bind.
   */
  public void load(Builder builder) {
  }
}
