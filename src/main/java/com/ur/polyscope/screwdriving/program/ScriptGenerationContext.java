package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.urcap.api.contribution.driver.screwdriver.ScrewdriverParameters;
import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Speed;
import com.ur.urcap.api.domain.variable.Variable;

/**
 * What the handlers and the follow-screw script need of the screwdriving node while it writes its
 * script.
 */
public interface ScriptGenerationContext {
  boolean isFollowingScrew();

  FollowScrew getFollowScrew();

  boolean isUsingTime();

  boolean isUsingDistance();

  Variable getContinueScrewDrivingVariable();

  Variable getMoveThreadVariable();

  Variable getMoveThreadIDVariable();

  Variable getTimeVariable();

  Variable getScrewPositionVariable();

  Variable getScrewDistanceVariable();

  TCP getTCP();

  Capability getStopCapability();

  ScrewdriverParameters getOperationParameters();

  /**
   * True only for the first call in one script generation: the caller then opens the handler loop.
   */
  boolean openHandlerChain();

  interface FollowScrew {
    Force getForce();

    Speed getSpeed();

    Acceleration getAcceleration();

    String getExpression();

    ScrewdrivingProgramNodeContribution.FollowScrewMode getFollowScrewMode();

    boolean screwIn();
  }
}
