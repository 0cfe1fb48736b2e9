package com.ur.polyscope.screwdriving.handlers;

/**
 * Stored by name() in the handler's data model.
 */
public enum HandlerType {
  HANDLER_UNTIL_OK(true),
  HANDLER_UNTIL_TIME(true),
  HANDLER_UNTIL_DISTANCE(true),
  HANDLER_UNTIL_EXPRESSION(true),
  HANDLER_ERROR_NOT_OK(false),
  HANDLER_ERROR_DISTANCE(false),
  HANDLER_ERROR_TIMEOUT(false);

  private final boolean successState;

  HandlerType(boolean successState) {
    this.successState = successState;
  }

  /**
   * Until handlers end the operation as a success; error handlers as a failure.
   */
  public boolean isSuccessState() {
    return successState;
  }
}
