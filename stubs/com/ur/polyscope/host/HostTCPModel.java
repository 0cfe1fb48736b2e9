// Stand-in for the host program (not the maker's code): the installation's TCPs.
package com.ur.polyscope.host;

import com.ur.urcap.api.domain.tcp.TCP;
import com.ur.urcap.api.domain.tcp.TCPModel;
import com.ur.urcap.api.domain.value.Pose;

import java.util.Arrays;
import java.util.Collection;

public class HostTCPModel implements TCPModel {
  private final Collection<TCP> tcps;

  public HostTCPModel(HostValueFactory values) {
    // This always returns the same two TCPs, TCP_1 and TCP_2, offset 0.1 and 0.2 along z, whereas
    // PolyScope lists the TCPs configured in the installation, which the user can add, rename and
    // remove.
    tcps = Arrays.asList(new HostTCP("TCP_1", values.createPose(0, 0, 0.1, 0, 0, 0)),
        new HostTCP("TCP_2", values.createPose(0, 0, 0.2, 0, 0, 0)));
  }

  @Override
  public Collection<TCP> getTCPs() {
    return tcps;
  }

  private static class HostTCP implements TCP {
    private final String name;
    private final Pose offset;

    HostTCP(String name, Pose offset) {
      this.name = name;
      this.offset = offset;
    }

    @Override
    public String getDisplayName() {
      return name;
    }

    @Override
    public Pose getOffset() {
      return offset;
    }

    @Override
    public String toString() {
      return name;
    }
  }
}
