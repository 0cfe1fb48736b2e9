/*
 * Gives program node contributions a link to the contribution above them. A parent lists its
 * children by overriding getProgramNodeContributionChildren, and it writes itself into each
 * child's parentContribution when the node is inserted and again when loading completes. The link
 * therefore exists after either path without the child setting it.
 */
package com.ur.polyscope.screwdriving.util;

import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedListener;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionLoadCompleteContext;
import com.ur.urcap.api.contribution.ProgramNodeContribution;

import java.util.Collections;
import java.util.List;

/**
 * A program node that knows the contribution of its parent node. On insert and on load complete it
 * makes itself the parent of the contributions that getProgramNodeContributionChildren lists.
 */
public abstract class AbstractCustomProgramNodeContribution implements ProgramNodeContribution, ContributionInsertedListener {
  /**
   * Stays null until a parent's adoptChildren runs. For a node with no custom parent it stays
   * null.
   */
  private AbstractCustomProgramNodeContribution parentContribution;

  public AbstractCustomProgramNodeContribution getParentContribution() {
    return parentContribution;
  }

  public void setParentContribution(AbstractCustomProgramNodeContribution parentContribution) {
    this.parentContribution = parentContribution;
  }

  /**
   * The default is an empty list, so a node that doesn't override this adopts nothing.
   */
  protected List<AbstractCustomProgramNodeContribution> getProgramNodeContributionChildren() {
    return Collections.emptyList();
  }

  @Override
  public void onInserted(ContributionInsertedContext contributionInsertedContext) {
    adoptChildren();
  }

  public void loadComplete(ContributionLoadCompleteContext contributionLoadCompleteContext) {
    adoptChildren();
  }

  /**
   * Runs on both onInserted and loadComplete, so children created by either path get this node as
   * their parent. Calling it twice just writes the same reference again.
   */
  private void adoptChildren() {
    for (AbstractCustomProgramNodeContribution child : getProgramNodeContributionChildren()) {
      child.setParentContribution(this);
    }
  }
}
