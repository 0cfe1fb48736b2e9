package com.ur.polyscope.screwdriving.internal;

import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The screwdriving program nodes' operation parameters, by node name, shared by the installation
 * and program node services. Each name keeps the index it was first given; a new name gets the
 * next one.
 */
public class ScrewdrivingProgramContext {
  private final Map<String, ProgramNodeContext> contexts = new LinkedHashMap<>();
  private int lastIndex;

  public void setContextForProgramNode(String programNodeId, ScrewdriverParameters operationParameters) {
    ProgramNodeContext existing = contexts.get(programNodeId);
    int index = existing != null ? existing.getIndex() : ++lastIndex;
    contexts.put(programNodeId, new ProgramNodeContext(index, programNodeId, operationParameters));
  }

  /**
   * Null when no node of that name is registered.
   */
  public ProgramNodeContext getContextForProgramNode(String programNodeId) {
    return contexts.get(programNodeId);
  }

  public void removeContextForProgramNode(String programNodeId) {
    contexts.remove(programNodeId);
  }

  public List<ProgramNodeContext> getAllProgramNodeContexts() {
    return new ArrayList<>(contexts.values());
  }
}
