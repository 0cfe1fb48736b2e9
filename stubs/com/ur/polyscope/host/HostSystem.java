// Stand-in for the host program (not the maker's code): system settings, localization and user interaction.
package com.ur.polyscope.host;

import com.ur.lang.resources.LocaleProvider;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.system.SystemSettings;
import com.ur.urcap.api.domain.system.localization.Localization;
import com.ur.urcap.api.domain.system.localization.UnitType;
import com.ur.urcap.api.domain.userinteraction.UserInteraction;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;

import java.util.Locale;

public class HostSystem implements SystemAPI, SystemSettings, Localization, LocaleProvider, UserInterfaceAPI, UserInteraction {
  private final Locale locale;
  private final UnitType unitType;
  private final KeyboardInputFactory keyboards = new HostKeyboardInputFactory();

  /**
   * Locale and unit type are fixed when the stub is built and never change, whereas in PolyScope
   * they follow the robot's system settings and change when the user changes those settings.
   */
  public HostSystem(Locale locale, UnitType unitType) {
    this.locale = locale;
    this.unitType = unitType;
  }

  @Override
  public SystemSettings getSystemSettings() {
    return this;
  }

  @Override
  public Localization getLocalization() {
    return this;
  }

  @Override
  public Locale getLocale() {
    return locale;
  }

  @Override
  public UnitType getUnitType() {
    return unitType;
  }

  @Override
  public UserInteraction getUserInteraction() {
    return this;
  }

  @Override
  public KeyboardInputFactory getKeyboardInputFactory() {
    return keyboards;
  }
}
