// Stand-in for another plug-in (not the maker's code): an example screwdriver driver that the stand-in host registers.
package com.example.screwdriver;

import com.ur.urcap.api.contribution.driver.general.tcp.TCPConfiguration;
import com.ur.urcap.api.contribution.driver.general.userinput.CustomUserInputConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverAPIProvider;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverContribution;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverOperationType;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.contribution.driver.screwdriver.SystemConfiguration;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.CapabilityService;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * A screwdriver on the standard IOs: program number on output_int_register_24, start on digital_out[5],
 * loosen on digital_out[6], feed on digital_out[2], OK/NOT OK/ready on digital_in[2]/[3]/[4].
 */
public class ExampleScrewdriverContribution implements ScrewdriverContribution {
  private CustomUserInputConfiguration.TextUserInput port;

  @Override
  public void configureContribution(ContributionConfiguration configuration) {
    configuration.setLogo(createLogo());
  }

  @Override
  public String getTitle(Locale locale) {
    return "Example Screwdriver";
  }

  @Override
  public void configureScrewdriver(ScrewdriverConfiguration configuration, ScrewdriverAPIProvider apiProvider) {
    CapabilityService capabilities = configuration.getCapabilityService();
    // Program 0 while the node has no program chosen (a saved one that the list no longer holds).
    capabilities.registerProgramSelectionCapability((writer, parameters) -> writer.appendLine("write_output_integer_register(24, "
        + (parameters.getScrewdriverProgram() == null ? "0" : parameters.getScrewdriverProgram().getId()) + ")"))
        .addAll(Arrays.<ScrewdriverProgram>asList(new Program("1", "M4 steel"), new Program("2", "M5 steel"),
            new Program("3", "M4 aluminium")));
    capabilities.registerOperationTypeCapability();
    capabilities.registerFeedScrewCapability((writer, parameters) -> {
      writer.appendLine("set_standard_digital_out(2, True)");
      writer.sleep(0.2);
      writer.appendLine("set_standard_digital_out(2, False)");
    });
    capabilities.registerPrepareCapability((writer, parameters) -> writer.appendLine("set_standard_digital_out(5, False)"));
    capabilities.registerReadyCapability((writer, parameters) -> writer.appendLine("return get_standard_digital_in(4)"));
    capabilities.registerResultCapability((writer, parameters) -> writer.appendLine("return get_standard_digital_in(2)"),
        (writer, parameters) -> writer.appendLine("return get_standard_digital_in(3)"));
    capabilities.registerStartActiveCondition("not get_standard_digital_out(5)");
    capabilities.registerTCPCapability("Example_Bit", apiProvider.getPoseFactory().createPose(0, 0, 0.15, 0, 0, 0));
  }

  @Override
  public void configureInstallation(CustomUserInputConfiguration configurationUIBuilder, SystemConfiguration systemConfiguration,
                                    TCPConfiguration tcpConfiguration, ScrewdriverAPIProvider apiProvider) {
    port = configurationUIBuilder.registerTextInput("port", "Tool port", "5");
  }

  @Override
  public void generatePreambleScript(ScriptWriter scriptWriter) {
    scriptWriter.defineFunction("example_screwdriver_port");
    scriptWriter.appendLine("return " + port.getValue());
    scriptWriter.end();
  }

  @Override
  public void generateStartScrewdriverScript(ScriptWriter scriptWriter, ScrewdriverParameters parameters) {
    boolean loosen = parameters.getScrewdriverOperationType() == ScrewdriverOperationType.LOOSEN;
    scriptWriter.appendLine("textmsg(\"Example Screwdriver: program " + parameters.getScrewdriverProgram().getId() + ", "
        + parameters.getScrewdriverOperationType() + "\")");
    scriptWriter.appendLine("set_standard_digital_out(6, " + (loosen ? "True" : "False") + ")");
    scriptWriter.appendLine("set_standard_digital_out(5, True)");
  }

  @Override
  public void generateStopScrewdriverScript(ScriptWriter scriptWriter, ScrewdriverParameters parameters) {
    scriptWriter.appendLine("set_standard_digital_out(5, False)");
    if (parameters.getScrewdriverOperationType() == ScrewdriverOperationType.LOOSEN) {
      scriptWriter.appendLine("set_standard_digital_out(6, False)");
    }
  }

  /** 200x100, so that scaling it to fit 100x100 shows. */
  private static ImageIcon createLogo() {
    BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setColor(new Color(0, 90, 160));
    g.fillRoundRect(0, 0, 200, 100, 30, 30);
    g.setColor(Color.WHITE);
    g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
    g.drawString("EXAMPLE", 22, 64);
    g.dispose();
    return new ImageIcon(image);
  }

  private static class Program implements ScrewdriverProgram {
    private final String id;
    private final String displayName;

    Program(String id, String displayName) {
      this.id = id;
      this.displayName = displayName;
    }

    @Override
    public String getId() {
      return id;
    }

    @Override
    public String getDisplayName() {
      return displayName;
    }
  }
}
