// Stand-in for the host program's plug-in API (not the maker's code): written from this module's callers.
package com.ur.urcap.api.domain.program.nodes.builtin;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

public interface MoveNode extends ProgramNode {
  ConfigBuilders getConfigBuilders();

  void setConfig(Config config);

  interface ConfigBuilders {
    MoveLConfigBuilder createMoveLConfigBuilder();
  }

  interface MoveLConfigBuilder {
    Config build();
  }

  /** The move type (movej, movel) that the node's waypoints use. */
  interface Config {
  }
}
