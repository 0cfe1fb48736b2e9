package com.ur.polyscope.screwdriving.internal;

import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;

/**
 * One screwdriving program node as the installation sees it: the index its capability functions
 * are named with, its node name and its operation parameters.
 */
public class ProgramNodeContext {
  private final int index;
  private final String programNodeId;
  private final ScrewdriverParameters operationParameters;

  ProgramNodeContext(int index, String programNodeId, ScrewdriverParameters operationParameters) {
    this.index = index;
    this.programNodeId = programNodeId;
    this.operationParameters = operationParameters;
  }

  public int getIndex() {
    return index;
  }

  public String getProgramNodeId() {
    return programNodeId;
  }

  public ScrewdriverParameters getOperationParameters() {
    return operationParameters;
  }
}
