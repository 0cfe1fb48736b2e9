package com.ur.polyscope.screwdriving.swing.driver;

import com.ur.polyscope.driver.api.installation.InstallationScreenDriver;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.urcap.api.domain.io.IO;

import java.awt.Component;
import java.awt.Container;

import javax.inject.Inject;
import javax.swing.JComboBox;

/**
 * Drives the screwdriving installation node as a user would: selects the node and picks signals in
 * its combo boxes.
 */
public class ScrewdrivingInstallationDriver {

  private final ScrewdrivingNames names;
  private final TextResource textResource;
  private final InstallationScreenDriver installationScreenDriver;

  @Inject
  public ScrewdrivingInstallationDriver(ScrewdrivingNames names, TextResource textResource,
          InstallationScreenDriver installationScreenDriver) {
    this.names = names;
    this.textResource = textResource;
    this.installationScreenDriver = installationScreenDriver;
  }

  public void selectScrewdrivingNode() {
    installationScreenDriver.selectNode(textResource.screwdriving());
  }

  public void setOKSignal(String signalName) {
    selectSignal(names.okInputComboBox(), signalName);
  }

  public void setNOKSignal(String signalName) {
    selectSignal(names.nokInputComboBox(), signalName);
  }

  public void setStartSignal(String signalName) {
    selectSignal(names.startOutputComboBox(), signalName);
  }

  private void selectSignal(String comboBoxName, String signalName) {
    selectItem(find(installationScreenDriver.getScreen(), comboBoxName, JComboBox.class), signalName);
  }

  /**
   * The component with this name under root (depth first); fails when there is none.
   */
  static <T extends Component> T find(Container root, String name, Class<T> type) {
    T found = findOrNull(root, name, type);
    if (found == null) {
      throw new IllegalStateException("No " + type.getSimpleName() + " named '" + name + "' on the screen");
    }
    return found;
  }

  private static <T extends Component> T findOrNull(Container root, String name, Class<T> type) {
    for (Component child : root.getComponents()) {
      if (name.equals(child.getName()) && type.isInstance(child)) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        T found = findOrNull((Container) child, name, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * Selects the first item that equals the wanted value or whose text (an IO's default name,
   * else toString()) does; fails when there is none.
   */
  static void selectItem(JComboBox<?> comboBox, Object wanted) {
    for (int i = 0; i < comboBox.getItemCount(); i++) {
      Object item = comboBox.getItemAt(i);
      Object text = item instanceof IO ? ((IO) item).getDefaultName() : String.valueOf(item);
      if (wanted.equals(item) || wanted.equals(text)) {
        comboBox.setSelectedIndex(i);
        return;
      }
    }
    throw new IllegalStateException("No item '" + wanted + "' in combo box '" + comboBox.getName() + "'");
  }
}
