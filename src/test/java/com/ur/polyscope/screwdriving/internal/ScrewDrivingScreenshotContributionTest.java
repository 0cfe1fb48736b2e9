/*
 * Runs the host's screenshot job into a temporary folder and checks that it writes exactly the ten
 * PNG files and removes the program nodes it added.
 */
package com.ur.polyscope.screwdriving.internal;

import com.ur.polyscope.host.Host;
import com.ur.urcap.api.domain.system.localization.UnitType;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class ScrewDrivingScreenshotContributionTest {

  @Test
  void savesTheTenScreenshotsAndLeavesAnEmptyProgram(@TempDir Path folder) throws Exception {
    Host.Started host = Host.start(Locale.ENGLISH, UnitType.METRIC);
    try {
      host.screenshots.setDirectory(folder.toFile());
      host.makeScreenshots();
      String[] names = {"installation_node", "program_node", "undefined_handler", "until_ok", "until_distance",
          "until_time", "until_expression", "error_nok", "error_distance", "error_timeout"};
      for (String name : names) {
        // ImageIO.read returns null when no reader understands the file, so each name must be a
        // readable image.
        assertNotNull(ImageIO.read(new File(folder.toFile(), "screwdriving_" + name + ".png")), name);
      }
      // No file besides the ten named ones may be written.
      assertEquals(names.length, folder.toFile().list().length);
      // The job must remove the nodes it inserted to take the pictures.
      assertEquals(0, host.model.getProgram().getTreeNode().getChildren().size());
    } finally {
      host.stop();
    }
  }
}
