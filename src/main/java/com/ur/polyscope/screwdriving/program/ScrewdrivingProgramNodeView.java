/*
 * Builds a Swing form for a screwdriving node: program choice, direction, starting point and
 * machine error toggles, follow-screw mode with its values, and a button to add handlers. The
 * constructor makes all rows once, buildUI binds the current contribution, and the contribution's
 * update methods refresh the components. User actions call contribution setters or open its
 * keyboards with its callbacks. The updating flag, raised around programmatic selection changes,
 * keeps the listeners from calling back.
 */
package com.ur.polyscope.screwdriving.program;

import com.ur.polyscope.screwdriving.internal.ImageResource;
import com.ur.polyscope.screwdriving.internal.ScrewDrivingNamesImpl;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingNames;
import com.ur.swing.units.Units;
import com.ur.urcap.api.contribution.driver.screwdriver.capability.screwdriverprogram.ScrewdriverProgram;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.value.simple.Acceleration;
import com.ur.urcap.api.domain.value.simple.Force;
import com.ur.urcap.api.domain.value.simple.Speed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.function.Function;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * One view shared by all screwdriving nodes: its components are made once, buildUI shows them for
 * the node selected, and that node's update calls fill them. Values set by those calls do not
 * reach the node again.
 */
public class ScrewdrivingProgramNodeView implements SwingProgramNodeView<ScrewdrivingProgramNodeContribution> {

  private final TextResource textResource;
  private final ScrewdrivingNames names = new ScrewDrivingNamesImpl();
  private final JPanel content = new JPanel();
  private ScrewdrivingProgramNodeContribution contribution;
  /**
   * Raised only around selection changes made by the update methods, and listeners ignore events
   * while it is set; changes to text, visibility and enabled state fire no item events, so they
   * need no guard.
   */
  private boolean updating;
  /**
   * Held until updateDirectionArea applies it to both radio buttons.
   */
  private boolean directionEnabled;

  private JLabel titleLabel;
  private JLabel logoLabel;
  private JLabel warningLabel;
  private JComboBox<ScrewdriverProgram> programComboBox;
  private JButton programButton;
  private JRadioButton tightenButton;
  private JRadioButton loosenButton;
  private JCheckBox moveNodeCheckBox;
  private JCheckBox machineErrorHandlerCheckBox;
  private JCheckBox followScrewCheckBox;
  private JComboBox<ScrewdrivingProgramNodeContribution.FollowScrewMode> modeComboBox;
  private JPanel forcePanel;
  private JButton forceButton;
  private JLabel speedLabel;
  private JButton speedButton;
  private JPanel accelerationPanel;
  private JButton accelerationButton;
  private JPanel expressionPanel;
  private JButton expressionButton;
  private JButton addHandlerButton;

  ScrewdrivingProgramNodeView(TextResource textResource) {
    this.textResource = textResource;
    // Components go into content as one row panel each, from top to bottom; buildUI moves this
    // same panel into each host it is given.
    JPanel panel = content;
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    logoLabel = new JLabel();
    titleLabel = new JLabel();
    panel.add(row(logoLabel, titleLabel));
    warningLabel = new JLabel(ImageResource.warning());
    panel.add(row(warningLabel));

    programComboBox = new JComboBox<>();
    programComboBox.setRenderer(textRenderer(ScrewdriverProgram::getDisplayName));
    // Reacts only to SELECTED, so the DESELECTED event for the old program is ignored.
    programComboBox.addItemListener(e -> {
      if (!updating && e.getStateChange() == ItemEvent.SELECTED) {
        contribution.setBitWiseProgramSelection((ScrewdriverProgram) e.getItem());
      }
    });
    programButton = new JButton();
    // The integer program is entered on a keyboard and reaches the contribution through its
    // callback; the button text changes only in updateIntegerProgramSelection.
    programButton.addActionListener(e -> contribution.getProgramSelectionKeyboard().show(programButton, contribution.getProgramEnteredCallback()));
    panel.add(row(new JLabel(textResource.program()), programComboBox, programButton));

    tightenButton = new JRadioButton(textResource.tighten());
    loosenButton = new JRadioButton(textResource.loosen());
    // The group keeps the two buttons exclusive, so choosing one deselects the other, and the
    // listeners ignore that DESELECTED event.
    ButtonGroup directionGroup = new ButtonGroup();
    directionGroup.add(tightenButton);
    directionGroup.add(loosenButton);
    tightenButton.addItemListener(e -> {
      if (!updating && e.getStateChange() == ItemEvent.SELECTED) {
        contribution.setIsTightening(true);
      }
    });
    loosenButton.addItemListener(e -> {
      if (!updating && e.getStateChange() == ItemEvent.SELECTED) {
        contribution.setIsTightening(false);
      }
    });
    panel.add(row(new JLabel(textResource.direction()), tightenButton, loosenButton));

    moveNodeCheckBox = new JCheckBox(textResource.enableStartingPoint());
    // Check boxes pass both states, so unchecking calls toggleMoveNode(false).
    moveNodeCheckBox.addItemListener(e -> {
      if (!updating) {
        contribution.toggleMoveNode(moveNodeCheckBox.isSelected());
      }
    });
    machineErrorHandlerCheckBox = new JCheckBox(textResource.enableMachineErrorHandler());
    machineErrorHandlerCheckBox.addItemListener(e -> {
      if (!updating) {
        contribution.toggleMachineErrorNode(machineErrorHandlerCheckBox.isSelected());
      }
    });
    panel.add(row(moveNodeCheckBox));
    panel.add(row(machineErrorHandlerCheckBox));

    followScrewCheckBox = new JCheckBox(textResource.followScrew());
    followScrewCheckBox.setName(names.followScrewCheckBox());
    followScrewCheckBox.addItemListener(e -> {
      if (!updating) {
        contribution.toggleFollowScrew(followScrewCheckBox.isSelected());
      }
    });
    // Lists every follow-screw mode in enum order.
    modeComboBox = new JComboBox<>(ScrewdrivingProgramNodeContribution.FollowScrewMode.values());
    modeComboBox.setRenderer(textRenderer(this::getModeText));
    modeComboBox.addItemListener(e -> {
      if (!updating && e.getStateChange() == ItemEvent.SELECTED) {
        contribution.setFollowScrewMode((ScrewdrivingProgramNodeContribution.FollowScrewMode) e.getItem());
      }
    });
    panel.add(row(followScrewCheckBox, modeComboBox));

    forceButton = new JButton();
    forceButton.addActionListener(e -> contribution.getForceSelectionKeyboard().show(forceButton, contribution.getForceEnteredCallback()));
    forcePanel = row(new JLabel(textResource.force()), forceButton);
    panel.add(forcePanel);
    speedLabel = new JLabel();
    speedButton = new JButton();
    speedButton.addActionListener(e -> contribution.getSpeedSelectionKeyboard().show(speedButton, contribution.getSpeedEnteredCallback()));
    panel.add(row(speedLabel, speedButton));
    accelerationButton = new JButton();
    accelerationButton.addActionListener(e ->
        contribution.getAccelerationSelectionKeyboard().show(accelerationButton, contribution.getAccelerationEnteredCallback()));
    accelerationPanel = row(new JLabel(textResource.acceleration()), accelerationButton);
    panel.add(accelerationPanel);
    expressionButton = new JButton();
    expressionButton.addActionListener(e -> contribution.getUntilExpressionKeyboard().show(expressionButton, contribution.getExpressionCallback()));
    expressionPanel = row(new JLabel(textResource.expression()), expressionButton);
    panel.add(expressionPanel);

    addHandlerButton = new JButton(textResource.addUntil(), ImageResource.plusIcon());
    addHandlerButton.setName(names.addHandlerButton());
    addHandlerButton.addActionListener(e -> contribution.addHandler());
    panel.add(row(addHandlerButton));
  }

  @Override
  public void buildUI(JPanel panel, ScrewdrivingProgramNodeContribution contribution) {
    this.contribution = contribution;
    // A Swing component has only one parent, so adding content here removes it from any earlier
    // host; the latest contribution gets all later events.
    panel.add(content);
  }

  /**
   * Shows each item as the text that it is given for; null as nothing.
   */
  private static <T> DefaultListCellRenderer textRenderer(Function<T, String> text) {
    return new DefaultListCellRenderer() {
      @Override
      @SuppressWarnings("unchecked")
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        return super.getListCellRendererComponent(list, value == null ? "" : text.apply((T) value), index, isSelected, cellHasFocus);
      }
    };
  }

  /**
   * Buttons are 160 wide and, while still empty, as high as a button with text.
   */
  private static JPanel row(JComponent... components) {
    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEADING));
    for (JComponent component : components) {
      if (component instanceof JButton) {
        // A throwaway button holding one space gives the height of a line of text; the width is
        // 160 whatever the text is.
        int textHeight = new JButton(" ").getPreferredSize().height;
        component.setPreferredSize(new Dimension(160, Math.max(textHeight, component.getPreferredSize().height)));
      }
      row.add(component);
    }
    return row;
  }

  private String getModeText(ScrewdrivingProgramNodeContribution.FollowScrewMode mode) {
    // Any mode other than FORCE and SPEED, EXPRESSION included, is shown with the expression text.
    switch (mode) {
      case FORCE:
        return textResource.force();
      case SPEED:
        return textResource.speed();
      default:
        return textResource.expression();
    }
  }

  /**
   * The combo box lists the driver's programs; a selected program that the driver no longer
   * offers is listed too.
   */
  void updateBitwiseProgramSelection(List<ScrewdriverProgram> programs, ScrewdriverProgram selectedProgram) {
    updating = true;
    // Each call builds a new model that replaces the old list, and the flag suppresses any item
    // events this fires. For example, programs P1 and P2 with P3 selected give P1, P2, P3 with P3
    // shown; a null selection shows nothing.
    DefaultComboBoxModel<ScrewdriverProgram> model = new DefaultComboBoxModel<>(programs.toArray(new ScrewdriverProgram[0]));
    if (selectedProgram != null && !programs.contains(selectedProgram)) {
      model.addElement(selectedProgram);
    }
    model.setSelectedItem(selectedProgram);
    programComboBox.setModel(model);
    updating = false;
  }

  /**
   * A program number of 0 or less means none is entered yet.
   */
  void updateIntegerProgramSelection(int program) {
    // For example, 7 shows 7, while 0 or -1 show the select-program prompt.
    programButton.setText(program > 0 ? String.valueOf(program) : textResource.selectProgram());
  }

  void updateProgramSelectionArea(boolean bitwiseSelection) {
    // Exactly one input is shown: the list for bitwise selection, the keyboard button otherwise.
    programComboBox.setVisible(bitwiseSelection);
    programButton.setVisible(!bitwiseSelection);
  }

  void setProgramSelectionEnabled(boolean enabled) {
    programComboBox.setEnabled(enabled);
    programButton.setEnabled(enabled);
  }

  void updateDirectionField(boolean tightening) {
    updating = true;
    // Both buttons are set, so neither stays selected through the group alone.
    tightenButton.setSelected(tightening);
    loosenButton.setSelected(!tightening);
    updating = false;
  }

  /**
   * Takes effect in updateDirectionArea.
   */
  void setDirectionEnabled(boolean enabled) {
    directionEnabled = enabled;
  }

  void updateDirectionArea() {
    tightenButton.setEnabled(directionEnabled);
    loosenButton.setEnabled(directionEnabled);
  }

  void updateMoveNodeSelection(boolean selected) {
    updating = true;
    moveNodeCheckBox.setSelected(selected);
    updating = false;
  }

  void updateMachineErrorHandlerSelection(boolean selected, boolean allowed) {
    updating = true;
    machineErrorHandlerCheckBox.setSelected(selected);
    machineErrorHandlerCheckBox.setEnabled(allowed);
    updating = false;
  }

  void updateTitleAndLogo(String title, Icon logo) {
    titleLabel.setText(title);
    logoLabel.setIcon(logo);
  }

  void updateWarning(boolean showWarning, String warningText) {
    warningLabel.setText(warningText);
    // The text is set even while hidden, so showing it later needs no new text.
    warningLabel.setVisible(showWarning);
  }

  void updateHandlerButton(boolean allowMoreHandlers) {
    addHandlerButton.setEnabled(allowMoreHandlers);
  }

  void updateFollowScrewEnabled(boolean enabled) {
    updating = true;
    followScrewCheckBox.setSelected(enabled);
    // The mode list follows the check box and is enabled only while follow screw is on.
    modeComboBox.setEnabled(enabled);
    updating = false;
  }

  /**
   * FORCE shows force and speed limit, SPEED tool speed and acceleration, EXPRESSION expression
   * and tool speed.
   */
  void updateFollowScrewMode(ScrewdrivingProgramNodeContribution.FollowScrewMode mode) {
    updating = true;
    modeComboBox.setSelectedItem(mode);
    // Cleared before the panel changes, which fire no item events.
    updating = false;
    forcePanel.setVisible(mode == ScrewdrivingProgramNodeContribution.FollowScrewMode.FORCE);
    accelerationPanel.setVisible(mode == ScrewdrivingProgramNodeContribution.FollowScrewMode.SPEED);
    expressionPanel.setVisible(mode == ScrewdrivingProgramNodeContribution.FollowScrewMode.EXPRESSION);
    // The speed row stays visible in every mode and only its label changes: speed limit under
    // FORCE, tool speed otherwise.
    speedLabel.setText(mode == ScrewdrivingProgramNodeContribution.FollowScrewMode.FORCE ? textResource.speedLimit() : textResource.toolSpeed());
  }

  void updateForce(Force force, Force.Unit unit, boolean enabled) {
    // Newtons use the units library's text and any other unit shows lbf; a null force leaves the
    // button blank. For example, 12.345 lbf shows 12.35 lbf.
    forceButton.setText(force == null ? "" : format(force.getAs(unit), unit == Force.Unit.N ? Units.getText().unitN() : "lbf"));
    forceButton.setEnabled(enabled);
  }

  void updateSpeed(Speed speed, Speed.Unit unit, boolean enabled) {
    speedButton.setText(speed == null ? "" : format(speed.getAs(unit), unit == Speed.Unit.MM_S ? Units.getText().unitMmS() : "in/s"));
    speedButton.setEnabled(enabled);
  }

  void updateAccelerationValue(Acceleration acceleration, Acceleration.Unit unit, boolean enabled) {
    // MM_S2 uses the library text; any other unit shows in/s².
    accelerationButton.setText(acceleration == null ? ""
        : format(acceleration.getAs(unit), unit == Acceleration.Unit.MM_S2 ? Units.getText().unitMmS2() : "in/s\u00b2"));
    accelerationButton.setEnabled(enabled);
  }

  void updateExpressionValue(String expression, boolean enabled) {
    // Null shows as blank, not as the word null.
    expressionButton.setText(expression == null ? "" : expression);
    expressionButton.setEnabled(enabled);
  }

  private static String format(double value, String unit) {
    // Rounds to two decimals in the JVM's default locale, so the decimal separator may be a comma;
    // 2.5 with in/s gives 2.50 in/s.
    return String.format("%.2f %s", value, unit);
  }
}
