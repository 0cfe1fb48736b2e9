package com.ur.polyscope.screwdriving.handlers;

/**
 * A handler child of the screwdriving node.
 */
public interface HandlerNodeType {
  HandlerType getHandlerType();

  void setSuccessHandlerOnly();

  boolean isSuccessHandlerOnly();

  /**
   * Null while no type is chosen.
   */
  HandlerConfiguration getHandlerConfiguration();
}
