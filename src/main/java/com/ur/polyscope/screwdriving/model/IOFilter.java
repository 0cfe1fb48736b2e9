package com.ur.polyscope.screwdriving.model;

/**
 * The IO types the installation node can narrow its signal lists to. No filter offers all.
 */
public enum IOFilter {
  DIGITAL,
  REGISTERS,
  MODBUS
}
