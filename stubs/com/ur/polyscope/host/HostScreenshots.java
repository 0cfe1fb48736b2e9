// Stand-in for the host program (not the maker's code): saves the window as a PNG file.
package com.ur.polyscope.host;

import com.ur.polyscope.screenshot.ScreenshotPersistence;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/** Saves the window, laid out at 1024x768 when it has no frame, as DIR/name.png. */
public class HostScreenshots implements ScreenshotPersistence {
  private final HostWindow window;
  private File directory = new File("screenshots");

  public HostScreenshots(HostWindow window) {
    this.window = window;
  }

  public void setDirectory(File directory) {
    this.directory = directory;
  }

  @Override
  public void save(String name) {
    File file = new File(directory, name + ".png");
    directory.mkdirs();
    try {
      ImageIO.write(window.paint(1024, 768), "png", file);
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot write " + file, e);
    }
  }
}
