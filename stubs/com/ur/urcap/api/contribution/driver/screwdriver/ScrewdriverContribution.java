// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.driver.screwdriver;

import com.ur.urcap.api.contribution.driver.general.tcp.TCPConfiguration;
import com.ur.urcap.api.contribution.driver.general.userinput.CustomUserInputConfiguration;
import com.ur.urcap.api.contribution.installation.ContributionConfiguration;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.Locale;

/** A screwdriver driver that another plug-in registers as an OSGi service. */
public interface ScrewdriverContribution {
  void configureContribution(ContributionConfiguration configuration);

  String getTitle(Locale locale);

  void configureScrewdriver(ScrewdriverConfiguration configuration, ScrewdriverAPIProvider apiProvider);

  void configureInstallation(CustomUserInputConfiguration configurationUIBuilder, SystemConfiguration systemConfiguration,
                             TCPConfiguration tcpConfiguration, ScrewdriverAPIProvider apiProvider);

  void generatePreambleScript(ScriptWriter scriptWriter);

  void generateStartScrewdriverScript(ScriptWriter scriptWriter, ScrewdriverParameters parameters);

  void generateStopScrewdriverScript(ScriptWriter scriptWriter, ScrewdriverParameters parameters);
}
