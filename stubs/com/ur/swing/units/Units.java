// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.swing.units;

/** Unit labels shown beside values. */
public final class Units {
  private static final UnitTexts TEXTS = new UnitTexts();

  private Units() {
  }

  public static UnitTexts getText() {
    return TEXTS;
  }

  public static class UnitTexts {
    public String unitMm() {
      return "mm";
    }

    public String unitSeconds() {
      return "s";
    }

    public String unitN() {
      return "N";
    }

    public String unitMmS() {
      return "mm/s";
    }

    public String unitMmS2() {
      return "mm/s\u00b2";
    }
  }
}
