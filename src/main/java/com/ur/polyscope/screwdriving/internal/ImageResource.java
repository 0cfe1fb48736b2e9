/*
 * Serves Swing icons for fixed image file names, loading each file once and caching it. The static
 * initializer reads the polyscope.generation system property, which defaults to g5, to choose the
 * image directory. On g5 it preloads all ten icons. Each accessor delegates to tryGetImage, which
 * passes the directory and file name to ImageLoader. ImageLoader tries a classpath resource first
 * and then a file path. asResource maps an icon back to a URL through its description, which holds
 * the full resource path.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.lang.resources.Key;
import com.ur.util.logging.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class ImageResource {

  /**
   * Starts as true but is reassigned in the static block before any icon is requested.
   */
  private static boolean isG5 = true;
  
  static {
   // The comparison ignores case, so "G5" also counts as g5.
   isG5 = System.getProperty("polyscope.generation", "g5").equalsIgnoreCase("g5");
   if (isG5) {
     tryGetImage("thumbsup.png");
     tryGetImage("program-until-undefined.png");
     tryGetImage("warning.png");
     tryGetImage("program-until.png");
     tryGetImage("plus_icon.png");
     tryGetImage("delete.png");
     tryGetImage("tcp_small.png");
     tryGetImage("thumbsdown.png");
     tryGetImage("tcp.png");
     tryGetImage("dummy.png");
   }
  }
  
  /**
   * The directory is chosen on every call from isG5, but the cache below keys only on the file
   * name.
   */
  private static Icon tryGetImage(String fileName) {
    if (isG5) {
      return ImageLoader.getIconImage("/images/icons/", fileName);
    } else {
      return ImageLoader.getIconImage("<g3ImagesDir>", fileName);
    }
  }

  private ImageResource() {
  }

  @Key("thumbsup.png")
  public static Icon thumbsup() {
    return tryGetImage("thumbsup.png");
  }

  @Key("program-until-undefined.png")
  public static Icon programUntilUndefined() {
    return tryGetImage("program-until-undefined.png");
  }

  @Key("warning.png")
  public static Icon warning() {
    return tryGetImage("warning.png");
  }

  @Key("program-until.png")
  public static Icon programUntil() {
    return tryGetImage("program-until.png");
  }

  @Key("plus_icon.png")
  public static Icon plusIcon() {
    return tryGetImage("plus_icon.png");
  }

  @Key("delete.png")
  public static Icon delete() {
    return tryGetImage("delete.png");
  }

  @Key("tcp_small.png")
  public static Icon tcpSmall() {
    return tryGetImage("tcp_small.png");
  }

  @Key("thumbsdown.png")
  public static Icon thumbsdown() {
    return tryGetImage("thumbsdown.png");
  }
  
  @Key("tcp.png")
  public static Icon tcp() {
    return tryGetImage("tcp.png");
  }
  
  @Key("dummy.png")
  public static Icon dummy() {
    return tryGetImage("dummy.png");  
  }
  
  /**
   * The argument must be an ImageIcon, or the cast throws ClassCastException. For icons from this
   * class, the description is the full path, such as "/images/icons/tcp.png", which is resolved on
   * the classpath.
   */
  public static URL asResource(Icon iconFromImageResource) {
    return ImageResource.class.getResource(((ImageIcon)iconFromImageResource).getDescription());
  }
  
  private static final class ImageLoader {

    /**
     * Keyed by file name alone, so a second request for "tcp.png" returns the first cached icon
     * whatever the path.
     */
    private final static HashMap<String, Icon> cachedIconResources = new HashMap<String, Icon>();

    static Icon getIconImage(String path, String resource) {
      if (!cachedIconResources.containsKey(resource)) {
        String resourcePath = path + resource;
        // A failed load is cached as well, as a wrapper with no image, so that file is never
        // retried.
        cachedIconResources.put(resource, new ImageIconWrapper(resourcePath, tryToLoadImage(resourcePath)));
      }
      return cachedIconResources.get(resource);
    }

    private static BufferedImage tryToLoadImage(String resource) {
      try {
        // getResource returns null for a missing resource, and ImageIO.read rejects null with
        // IllegalArgumentException, which sends control to the file fallback.
        return ImageIO.read(ImageLoader.class.getResource(resource));
      } catch (IOException | IllegalArgumentException e1) {
        Log.warning("Failed to load image as bundle resource", e1);
        try {
          return ImageIO.read(new File(resource));
        } catch (IOException e2) {
          Log.warning("Failed to load image as file '" + resource + "'.", e2);
          return null;
        }
      }
    }

    private static class ImageIconWrapper extends ImageIcon {

      private final String name;
      private final String fullName;

      ImageIconWrapper(String fullPathToResource, BufferedImage image) {
        super();
        // With a null image, the icon stays empty but keeps its name and path.
        if (image != null) {
          setImage(image);
        }
        // Takes the text after the last '/', so "/images/icons/tcp.png" gives "tcp.png"; a path
        // with no slash gives lastIndexOf -1, which keeps the whole string.
        this.name = fullPathToResource.substring(fullPathToResource.lastIndexOf('/') + 1);
        this.fullName = fullPathToResource;
      }

      /**
       * Returns the full path instead of a plain description, because asResource relies on this
       * value.
       */
      public String getDescription() {
        return this.fullName;
      }

      public String toString() {
        return "ImageIcon '" + this.name + "'";
      }
    }
  }
}
