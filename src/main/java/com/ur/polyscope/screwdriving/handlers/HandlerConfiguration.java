package com.ur.polyscope.screwdriving.handlers;

import java.util.Optional;

/**
 * A handler's type and its value: a time in seconds, a length, an expression, or none.
 */
public class HandlerConfiguration {
  private final HandlerType handlerType;
  private final Object value;

  public HandlerConfiguration(HandlerType handlerType, Object value) {
    this.handlerType = handlerType;
    this.value = value;
  }

  public HandlerType getHandlerType() {
    return handlerType;
  }

  public Optional<Object> getValue() {
    return Optional.ofNullable(value);
  }
}
