// Stand-in for the host program (not the maker's code): builds the installation view, inputs and node of one driver.
package com.ur.polyscope.installation.urcap.proxy;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.ViewAPIProvider;
import com.ur.urcap.api.contribution.driver.general.userinput.CustomUserInputConfiguration;
import com.ur.urcap.api.contribution.installation.swing.SwingInstallationNodeView;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;

import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Serves one driver: remembers the input configuration it created last, which its view shows. */
public class DriverNodeBuilder {
  private Configuration configuration;

  public DriverNodeBuilder() {
  }

  public SwingInstallationNodeView<? extends InstallationNodeContribution> createView(ViewAPIProvider apiProvider, ImageIcon logo) {
    return new View(logo);
  }

  public CustomUserInputConfiguration createCustomConfiguration(DataModel model) {
    configuration = new Configuration(model);
    return configuration;
  }

  public InstallationNodeContribution createNodeContribution(Consumer<ScriptWriter> scriptGenerator,
                                                            SwingInstallationNodeView<? extends InstallationNodeContribution> view) {
    return new Contribution(scriptGenerator, (View) view);
  }

  /** The driver's text inputs; values live in the node's data model under their ids. */
  private static class Configuration implements CustomUserInputConfiguration, Defined {
    private final DataModel model;
    private final Map<String, Input> inputs = new LinkedHashMap<>();

    Configuration(DataModel model) {
      this.model = model;
    }

    @Override
    public TextUserInput registerTextInput(String id, String label, String defaultValue) {
      Input input = new Input(model, id, label, defaultValue);
      inputs.put(id, input);
      return input;
    }

    @Override
    public boolean isDefined() {
      for (Input input : inputs.values()) {
        if (input.getValue() == null || input.getValue().isEmpty()) {
          return false;
        }
      }
      return true;
    }
  }

  private static class Input implements CustomUserInputConfiguration.TextUserInput {
    private final DataModel model;
    private final String id;
    private final String label;
    private final String defaultValue;

    Input(DataModel model, String id, String label, String defaultValue) {
      this.model = model;
      this.id = id;
      this.label = label;
      this.defaultValue = defaultValue;
    }

    @Override
    public String getValue() {
      return model.get(id, defaultValue);
    }

    void setValue(String value) {
      model.set(id, value);
    }
  }

  /** The logo above one labelled text field (named by the input's id) per registered input. */
  private class View implements SwingInstallationNodeView<InstallationNodeContribution> {
    private final ImageIcon logo;
    private JPanel panel;

    View(ImageIcon logo) {
      this.logo = logo;
    }

    /** The contribution may be null: the module embeds this view in its own. */
    @Override
    public void buildUI(JPanel panel, InstallationNodeContribution contribution) {
      this.panel = panel;
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      fill();
    }

    /** Rebuilds the fields from the current configuration and its values. */
    void refresh() {
      if (panel != null) {
        panel.removeAll();
        fill();
        panel.revalidate();
        panel.repaint();
      }
    }

    private void fill() {
      if (logo != null) {
        panel.add(new JLabel(logo));
      }
      if (configuration == null) {
        return;
      }
      for (Input input : configuration.inputs.values()) {
        JTextField field = new JTextField(input.getValue(), 12);
        field.setName(input.id);
        field.getDocument().addDocumentListener(new DocumentListener() {
          @Override
          public void insertUpdate(DocumentEvent e) {
            input.setValue(field.getText());
          }

          @Override
          public void removeUpdate(DocumentEvent e) {
            input.setValue(field.getText());
          }

          @Override
          public void changedUpdate(DocumentEvent e) {
          }
        });
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(input.label));
        row.add(field);
        panel.add(row);
      }
    }
  }

  private static class Contribution implements InstallationNodeContribution {
    private final Consumer<ScriptWriter> scriptGenerator;
    private final View view;

    Contribution(Consumer<ScriptWriter> scriptGenerator, View view) {
      this.scriptGenerator = scriptGenerator;
      this.view = view;
    }

    @Override
    public void openView() {
      view.refresh();
    }

    @Override
    public void closeView() {
    }

    @Override
    public void generateScript(ScriptWriter writer) {
      scriptGenerator.accept(writer);
    }
  }
}
