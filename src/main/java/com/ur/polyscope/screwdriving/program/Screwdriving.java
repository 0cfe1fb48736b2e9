package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.handlers.HandlerType;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.util.List;

/**
 * The screwdriving program node as its handler children see it.
 */
public interface Screwdriving {
  /**
   * Only set while the node writes its script.
   */
  ScriptGenerationContext getScriptGenerationContext();

  ScrewdriverParameters getScrewdriverOperationParameters();

  boolean hasSuccessHandler();

  List<HandlerType> getDefinedHandlerTypes();

  boolean allowMoreHandlers();

  void removeHandler(TreeNode handlerNode);

  String getFunctionName(Capability.CapabilityType capabilityType);

  void addHandler();

  boolean isFollowScrewEnabled();

  /**
   * Writes the preparation calls, the start of the screwdriver and the wait for OK/NOK low. The
   * machine error handler writes them once it knows that the screwdriver is ready.
   */
  void generateScrewdriverStart(ScriptWriter scriptWriter);
}
