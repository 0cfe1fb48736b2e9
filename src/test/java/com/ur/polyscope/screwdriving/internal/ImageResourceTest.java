/*
 * Checks that ImageResource, loaded afresh with the generation property set to g3, returns an icon
 * with no image instead of failing.
 */
package com.ur.polyscope.screwdriving.internal;

import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;

class ImageResourceTest {

  /** Another generation's image folder is not on the classpath: its icons are empty, not a crash. */
  @Test
  void anIconThatIsNotThereIsEmpty() throws Exception {
    System.setProperty("polyscope.generation", "g3");
    URL classes = ImageResource.class.getProtectionDomain().getCodeSource().getLocation();
    // The parent is the system loader's parent, so ImageResource is loaded again from the classes
    // folder. Its setup then runs with the property set.
    try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getSystemClassLoader().getParent())) {
      // warning is called by reflection because the class comes from the other loader.
      assertNull(((ImageIcon) loader.loadClass(ImageResource.class.getName()).getMethod("warning").invoke(null)).getImage());
    } finally {
      System.clearProperty("polyscope.generation");
    }
  }
}
