// Stand-in for the host program (not the maker's code): what installation nodes and views get from the host.
package com.ur.polyscope.host;

import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.installation.InstallationAPIProvider;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.UserInterfaceAPI;
import com.ur.urcap.api.domain.io.IOModel;
import com.ur.urcap.api.domain.tcp.TCPModel;
import com.ur.urcap.api.domain.value.ValueFactoryProvider;

public class HostInstallationAPI implements InstallationAPI, InstallationAPIProvider, ViewAPIProvider {
  private final HostSystem system;
  private final HostValueFactory values;
  private final IOModel ioModel = new HostIOModel();
  private final TCPModel tcpModel;

  public HostInstallationAPI(HostSystem system, HostValueFactory values) {
    this.system = system;
    this.values = values;
    tcpModel = new HostTCPModel(values);
  }

  @Override
  public InstallationAPI getInstallationAPI() {
    return this;
  }

  @Override
  public SystemAPI getSystemAPI() {
    return system;
  }

  @Override
  public UserInterfaceAPI getUserInterfaceAPI() {
    return system;
  }

  @Override
  public IOModel getIOModel() {
    return ioModel;
  }

  @Override
  public TCPModel getTCPModel() {
    return tcpModel;
  }

  @Override
  public ValueFactoryProvider getValueFactoryProvider() {
    return values;
  }
}
