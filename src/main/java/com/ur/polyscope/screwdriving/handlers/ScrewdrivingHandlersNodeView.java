/*
 * Redraws the handler editor from the values the contribution passes to updateView. It first works
 * out which types this node may take, judging them against its siblings with isLegal. It then
 * empties and refills one inner panel with either type buttons, or a type list and a value button.
 * A delete button and an add button are always added. Every listener calls the contribution that
 * buildUI saved, so buildUI must run before the user can click anything.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.screwdriving.internal.ImageResource;
import com.ur.polyscope.screwdriving.internal.ScrewDrivingNamesImpl;
import com.ur.polyscope.screwdriving.internal.TextResource;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.swing.driver.ScrewdrivingNames;
import com.ur.swing.units.Units;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.value.simple.Length;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * One view shared by all handler nodes; updateView redraws it for the node last shown. Without a
 * type it offers one button per type the node may take; with one, a list to change the type and a
 * button to enter its value.
 */
public class ScrewdrivingHandlersNodeView implements SwingProgramNodeView<ScrewdrivingHandlersNodeContribution> {

  private final TextResource textResource;
  /**
   * Supplies the component names set on the type buttons and the type list.
   */
  private final ScrewdrivingNames names = new ScrewDrivingNamesImpl();
  /**
   * The inner panel that updateView clears and rebuilds; buildUI adds it once to the panel the
   * framework supplies.
   */
  private final JPanel panel = new JPanel();
  private ScrewdrivingHandlersNodeContribution contribution;

  ScrewdrivingHandlersNodeView(TextResource textResource) {
    this.textResource = textResource;
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
  }

  @Override
  public void buildUI(JPanel panel, ScrewdrivingHandlersNodeContribution contribution) {
    // Saved so that the listeners created later in updateView can reach the node.
    this.contribution = contribution;
    panel.add(this.panel);
  }

  /**
   * The capabilities definition is null when the installation has none.
   */
  void updateView(HandlerType handlerType, boolean hasSuccessHandler, List<HandlerType> definedHandlerTypes,
                  boolean successHandlerOnly, HandlerConfiguration handlerConfiguration, boolean allowMoreHandlers,
                  Length.Unit distanceUnit, boolean followScrewEnabled, CapabilitiesDefinition capabilities) {
    // Removing one occurrence of the node's own type leaves only its siblings. For example, if the
    // defined types are [HANDLER_UNTIL_TIME, HANDLER_ERROR_DISTANCE] and this node is
    // HANDLER_UNTIL_TIME, otherTypes becomes [HANDLER_ERROR_DISTANCE], so HANDLER_ERROR_TIMEOUT is
    // offered.
    List<HandlerType> otherTypes = new ArrayList<>(definedHandlerTypes);
    otherTypes.remove(handlerType);
    List<HandlerType> legalTypes = new ArrayList<>();
    for (HandlerType type : HandlerType.values()) {
      // The current type is kept even when its rules no longer hold, so the list can still show it
      // selected. The order follows the enum declaration.
      if (type == handlerType || isLegal(type, otherTypes, successHandlerOnly, followScrewEnabled, capabilities)) {
        legalTypes.add(type);
      }
    }
    // Rebuilding from nothing drops the old components together with their listeners, so no stale
    // listener is left pointing at earlier values.
    panel.removeAll();
    panel.add(row(new JLabel(textResource.handlerGeneralDescription())));
    if (handlerType == null) {
      // Two rows, until types first and error types second, both taken from the same legal list
      // and split by success state.
      addTypeButtons(legalTypes, true);
      addTypeButtons(legalTypes, false);
    } else {
      addTypeComboBox(handlerType, legalTypes);
      // The OK and not OK types take no value, because their condition only calls the
      // screwdriver's function. Since a type is set here, the configuration must not be null.
      if (handlerConfiguration.getHandlerType() != HandlerType.HANDLER_UNTIL_OK
          && handlerConfiguration.getHandlerType() != HandlerType.HANDLER_ERROR_NOT_OK) {
        addValueButton(handlerConfiguration, distanceUnit);
      }
    }
    JButton deleteButton = new JButton(ImageResource.delete());
    deleteButton.addActionListener(e -> contribution.deleteNode());
    JButton addButton = new JButton(textResource.addUntil(), ImageResource.plusIcon());
    // The add button stays visible but greyed out when the contribution allows no more handlers.
    addButton.setEnabled(allowMoreHandlers);
    addButton.addActionListener(e -> contribution.addHandler());
    panel.add(row(deleteButton, addButton));
    panel.revalidate();
    panel.repaint();
  }

  /**
   * The rules of the contribution's isLegalHandlerType, judged against the other handlers; the
   * handler added with the node takes only the success types.
   */
  private static boolean isLegal(HandlerType type, List<HandlerType> otherTypes, boolean successHandlerOnly,
                                 boolean followScrewEnabled, CapabilitiesDefinition capabilities) {
    if (successHandlerOnly && !type.isSuccessState()) {
      return false;
    }
    switch (type) {
      case HANDLER_ERROR_TIMEOUT:
        // Only the error type checks for its until counterpart; HANDLER_UNTIL_TIME and
        // HANDLER_UNTIL_EXPRESSION reach the default and are always offered.
        return !otherTypes.contains(HandlerType.HANDLER_UNTIL_TIME);
      case HANDLER_UNTIL_DISTANCE:
        return followScrewEnabled;
      case HANDLER_ERROR_DISTANCE:
        return followScrewEnabled && !otherTypes.contains(HandlerType.HANDLER_UNTIL_DISTANCE);
      case HANDLER_UNTIL_OK:
        // A null definition means there are no capabilities, so OK and not OK are never offered.
        return capabilities != null && capabilities.getCapability(Capability.CapabilityType.OK).isPresent();
      case HANDLER_ERROR_NOT_OK:
        return capabilities != null && capabilities.getCapability(Capability.CapabilityType.NOTOK).isPresent();
      default:
        return true;
    }
  }

  private void addTypeButtons(List<HandlerType> types, boolean successTypes) {
    // One labelled row per state; it is added even when it holds no button.
    JPanel row = row(new JLabel(successTypes ? textResource.until() : textResource.error()));
    for (HandlerType type : types) {
      if (type.isSuccessState() == successTypes) {
        JButton button = new JButton(textResource.handlerType(type), ImageResource.programUntilUndefined());
        // The button name is built from the enum name, so each type's button has its own fixed
        // name.
        button.setName(names.handlerTypeButton(type.name()));
        button.addActionListener(e -> contribution.setHandlerType(type));
        row.add(button);
      }
    }
    panel.add(row);
  }

  private static JPanel row(JComponent... components) {
    JPanel row = new JPanel(new FlowLayout(FlowLayout.LEADING));
    for (JComponent component : components) {
      row.add(component);
    }
    return row;
  }

  private void addTypeComboBox(HandlerType handlerType, List<HandlerType> types) {
    // The items follow the order of the legal list, which includes the current type.
    JComboBox<HandlerType> comboBox = new JComboBox<>(types.toArray(new HandlerType[0]));
    comboBox.setName(names.handlerTypeComboBox());
    comboBox.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The list shows localized text instead of enum names; error types carry an error prefix.
        return super.getListCellRendererComponent(list, getTypeText((HandlerType) value), index, isSelected, cellHasFocus);
      }
    });
    comboBox.setSelectedItem(handlerType);
    // Added after the selection above, so only the user's choices reach the node.
    comboBox.addItemListener(e -> {
      // Swing fires a DESELECTED event for the old item and a SELECTED event for the new one. Only
      // the SELECTED event for a different type is passed on.
      if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() != handlerType) {
        contribution.setHandlerType((HandlerType) e.getItem());
      }
    });
    panel.add(row(comboBox));
  }

  private String getTypeText(HandlerType type) {
    // The renderer can be handed null, for instance when nothing is selected, and then shows an
    // empty text.
    return type == null ? "" : type.isSuccessState() ? textResource.handlerType(type)
        : textResource.error() + ": " + textResource.handlerType(type);
  }

  private void addValueButton(HandlerConfiguration configuration, Length.Unit distanceUnit) {
    HandlerType type = configuration.getHandlerType();
    Object value = configuration.getValue().orElse(null);
    String label;
    String text = "";
    switch (type) {
      case HANDLER_UNTIL_TIME:
      case HANDLER_ERROR_TIMEOUT:
        label = type == HandlerType.HANDLER_UNTIL_TIME ? textResource.time() : textResource.timeout();
        // A time is shown only when it is positive: 1.5 appears as 1.50 with the seconds unit,
        // while 0 or no value leaves the button blank.
        if (value != null && (Double) value > 0d) {
          text = String.format("%.2f %s", (Double) value, Units.getText().unitSeconds());
        }
        break;
      case HANDLER_UNTIL_DISTANCE:
      case HANDLER_ERROR_DISTANCE:
        label = textResource.distance();
        if (value != null) {
          // The stored Length is converted to the chosen unit; for example 25.4 mm with an inch
          // unit appears as 1.00 in.
          text = String.format("%.2f %s", ((Length) value).getAs(distanceUnit),
              distanceUnit == Length.Unit.MM ? Units.getText().unitMm() : "in");
        }
        break;
      default:
        label = textResource.expression();
        // The expression is shown exactly as stored.
        text = value == null ? "" : (String) value;
        break;
    }
    JButton button = new JButton(text);
    // A fixed width of 160 keeps the button the same size whatever its text; only the height comes
    // from Swing.
    button.setPreferredSize(new Dimension(160, button.getPreferredSize().height));
    button.addActionListener(e -> {
      // Expressions open the expression keyboard; time and distance types open a numeric keyboard
      // chosen by type. The contribution's callback stores what the user enters.
      if (type == HandlerType.HANDLER_UNTIL_EXPRESSION) {
        contribution.getUntilExpressionKeyboard().show(button, contribution.getExpressionCallback());
      } else {
        contribution.getDoubleKeyboard(type).show(button, contribution.getHandlerDoubleCallback(type));
      }
    });
    panel.add(row(new JLabel(label), button));
  }
}
