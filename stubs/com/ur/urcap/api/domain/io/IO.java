// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.io;

public interface IO {
  String getDefaultName();

  boolean isInput();

  IOType getType();

  InterfaceType getInterfaceType();

  enum IOType {
    DIGITAL,
    BOOLEAN,
    INTEGER
  }

  enum InterfaceType {
    UR_STANDARD,
    UR_CONFIGURABLE,
    UR_TOOL,
    UR_GENERAL_PURPOSE,
    UR_MODBUS
  }
}
