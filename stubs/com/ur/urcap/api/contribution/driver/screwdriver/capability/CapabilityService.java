// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.contribution.driver.screwdriver.capability;

import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgramList;
import com.ur.urcap.api.domain.value.Pose;

/** Lets a driver tell what it can do; open only while configureScrewdriver runs (IllegalStateException after). */
public interface CapabilityService {
  /** Returns the list that the driver fills with its programs. */
  ScrewdriverProgramList registerProgramSelectionCapability(ScrewdriverScript script);

  void registerOperationTypeCapability();

  void registerFeedScrewCapability(ScrewdriverScript script);

  void registerPrepareCapability(ScrewdriverScript script);

  void registerReadyCapability(ScrewdriverScript script);

  void registerResultCapability(ScrewdriverScript okScript, ScrewdriverScript notOkScript);

  /** A URScript condition that is true when the screwdriver must be started again (it stopped before the operation ended). */
  void registerStartActiveCondition(String condition);

  void registerTCPCapability(String name, Pose offset);
}
