// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.swing.units;

import com.ur.urcap.api.domain.system.localization.UnitType;

/** Unit labels shown beside values, in the host's unit system (metric or imperial). */
public final class Units {
  private static UnitTexts texts = new UnitTexts(UnitType.METRIC);

  private Units() {
  }

  public static UnitTexts getText() {
    return texts;
  }

  /** Called by the host when its unit system is set. */
  public static void setUnitType(UnitType unitType) {
    texts = new UnitTexts(unitType);
  }

  public static class UnitTexts {
    private final boolean metric;

    UnitTexts(UnitType unitType) {
      metric = unitType == UnitType.METRIC;
    }

    /** The length unit: mm, or in when imperial. */
    public String unitMm() {
      return metric ? "mm" : "in";
    }

    public String unitSeconds() {
      return "s";
    }

    public String unitN() {
      return metric ? "N" : "lbf";
    }

    public String unitMmS() {
      return metric ? "mm/s" : "in/s";
    }

    public String unitMmS2() {
      return metric ? "mm/s\u00b2" : "in/s\u00b2";
    }
  }
}
