// Stand-in for the host program (not the maker's code): makes the TCP configuration handed to a driver.
package com.ur.polyscope.tcp.urcap;

import com.ur.urcap.api.contribution.driver.general.tcp.TCPConfiguration;

public class TcpConfigurationFactory {
  public TcpConfigurationFactory() {
  }

  public TCPConfiguration createTCPConfiguration(Class<?> owner, String name) {
    return new TCPConfiguration() {
      @Override
      public String toString() {
        return owner.getName() + ":" + name;
      }
    };
  }
}
