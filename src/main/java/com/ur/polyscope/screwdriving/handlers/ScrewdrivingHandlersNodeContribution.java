/*
 * Backs one handler child node inside a Screwdriving program node. It stores the handler type and
 * that type's single value in the DataModel, checks keypad and expression input, and writes the
 * matching script through HandlerScriptGenerator. The view calls setHandlerType first, then asks
 * for a keyboard and callback for that type. Each callback writes the value inside an undo
 * recording and redraws through updateView. getTitle, isDefined and generateScript all read the
 * same HandlerConfiguration rebuilt from the model, so the model is the only state they share.
 */
package com.ur.polyscope.screwdriving.handlers;

import com.ur.polyscope.java.logger.LogFactory;
import com.ur.polyscope.java.logger.Logger;
import com.ur.polyscope.screwdriving.installation.ScrewdrivingInstallationNodeContribution;
import com.ur.polyscope.screwdriving.internal.ImageResource;
import com.ur.polyscope.screwdriving.internal.impl.TextResourceImpl;
import com.ur.polyscope.screwdriving.program.Screwdriving;
import com.ur.polyscope.screwdriving.program.ScriptGenerationContext;
import com.ur.polyscope.screwdriving.simpsons.CapabilitiesDefinition;
import com.ur.polyscope.screwdriving.simpsons.Capability;
import com.ur.polyscope.screwdriving.util.AbstractCustomProgramNodeContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.IconContribution;
import com.ur.polyscope.urcaps.extensions.programnodecontribution.lifecycle.ContributionInsertedContext;
import com.ur.swing.units.Units;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.nodes.builtin.CommentNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.system.localization.Localization;
import com.ur.urcap.api.domain.system.localization.UnitType;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.userinteraction.inputvalidation.InputValidator;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputCallback;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardInputFactory;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardNumberInput;
import com.ur.urcap.api.domain.userinteraction.keyboard.KeyboardTextInput;
import com.ur.urcap.api.domain.value.expression.InvalidExpressionException;
import com.ur.urcap.api.domain.value.simple.Length;
import com.ur.urcap.api.domain.value.simple.SimpleValueFactory;

import java.util.List;
import java.util.Optional;

import javax.swing.Icon;

/**
 * As HandlerNodeType it exposes the handler type and configuration to the parent Screwdriving
 * node, and as IconContribution it picks the defined or undefined icon.
 */
public class ScrewdrivingHandlersNodeContribution extends AbstractCustomProgramNodeContribution
		implements HandlerNodeType, IconContribution {

	/**
	 * Holds the enum constant's name, so getHandlerType can turn it back with HandlerType.valueOf.
	 */
	private static final String KEY_PROGRAM_HANDLER_TYPE = "handlerType";
	/**
	 * Set by setSuccessHandlerOnly and never removed in this class.
	 */
	private static final String KEY_SUCCESS_HANDLER_ONLY = "successHandlerOnly";

	/**
	 * Stored as a plain double in seconds, while the distance keys hold Length values that carry
	 * their own unit.
	 */
	private static final String KEY_UNTIL_TIMEOUT_VALUE = "untilTimeoutValue";
	private static final String KEY_UNTIL_DISTANCE_VALUE = "untilDistanceValue";

	// Shares its data model key with the until-timeout value
	private static final String KEY_UNTIL_EXPRESSION_VALUE = "untilTimeoutValue";

	private static final String KEY_ERROR_DISTANCE_VALUE = "errorDistanceValue";
	private static final String KEY_ERROR_TIMEOUT_VALUE = "errorTimeoutValue";

	/**
	 * Upper limits for keypad input: seconds for time, millimetres for metric distance, and inches
	 * when the localization is imperial.
	 */
	private static final Double MAX_TIME = 300.0d;
	private static final Double MAX_DISTANCE = 500.0d;
	private static final Double MAX_DISTANCE_IMPERIAL = 2d;

	private final DataModel model;
	private final ScrewdrivingHandlersNodeView view;
	private final TextResourceImpl textResource;
	private final UndoRedoManager undoRedoManager;
	private final ProgramAPI programAPI;
	private final Localization localization;

	private static final Logger LOG = LogFactory.createLogger(ScrewdrivingHandlersNodeContribution.class);

	/**
	 * Creates the positive-number keypad and the string keyboard handed to the view.
	 */
	private KeyboardInputFactory keyboardFactory;

	ScrewdrivingHandlersNodeContribution(DataModel dataModel, ScrewdrivingHandlersNodeView view,
			TextResourceImpl textResource, UndoRedoManager undoRedoManager, ProgramAPI programAPI,
			Localization localization, KeyboardInputFactory keyboardFactory) {
		model = dataModel;
		this.view = view;
		this.textResource = textResource;
		this.undoRedoManager = undoRedoManager;
		this.programAPI = programAPI;
		this.localization = localization;
		this.keyboardFactory = keyboardFactory;

	}

	/**
	 * Runs inside recordChanges so that undo also removes the comment. If the tree refuses the
	 * child, the error is logged and no comment is added.
	 */
	private void addCommentNode() {
		programAPI.getUndoRedoManager().recordChanges(() -> {
			CommentNode commentNode = programAPI.getProgramModel().getProgramNodeFactory().createCommentNode();
			commentNode.setComment(textResource.handlerComment());
			try {
				programAPI.getProgramModel().getRootTreeNode(this).addChild(commentNode);
			} catch (TreeStructureException e) {
				LOG.error("Unable to insert comment node", e);
			}
		});
	}

	@Override
	public void onInserted(ContributionInsertedContext contributionInsertedContext) {
		super.onInserted(contributionInsertedContext);

		// Don't add if it is cloning
		if (!contributionInsertedContext.isCloning()) {
			// Adds the comment only to an empty node, so inserting a node that already has
			// children never adds a second comment.
			TreeNode rootTreeNode = programAPI.getProgramModel().getRootTreeNode(this);

			if (rootTreeNode.getChildren().isEmpty()) {
				addCommentNode();
			}
		}
	}

	@Override
	public void openView() {
		updateView();
	}

	private void updateView() {

		// Capabilities come from the installation node and may be absent, in which case the view
		// gets null.
		Screwdriving screwdriving = getScrewdriving();
		this.view.updateView(getHandlerType(), screwdriving.hasSuccessHandler(),
				screwdriving.getDefinedHandlerTypes(), isSuccessHandlerOnly(), getHandlerConfiguration(),
				screwdriving.allowMoreHandlers(), getDistanceUnit(), screwdriving.isFollowScrewEnabled(),
				getScrewdrivingCapabilities().orElse(null));
	}

	@Override
	public void closeView() {

	}

	@Override
	public String getTitle() {

		HandlerType handlerType = getHandlerType();

		// With no type chosen, the title is the "until" text padded with spaces.
		if (handlerType == null) {
			return textResource.until() + "        ";
		} else {
			String type = this.textResource.handlerType(handlerType);
			HandlerConfiguration handlerConfiguration = getHandlerConfiguration();

			String additionalText = "";

			// A suffix appears only for a positive value. For example, a 2.5 s timeout gives "2.50
			// s". A stored 10 mm distance under imperial units gives 10 / 25.4 = 0.3937, shown as
			// "0.39 in".
			if (handlerConfiguration.getValue().isPresent()) {

				switch (handlerType) {
				case HANDLER_UNTIL_TIME:
				case HANDLER_ERROR_TIMEOUT: {
					double timeValue = (double) handlerConfiguration.getValue().get();
					if (timeValue > 0.0) {
						additionalText = String.format("%.2f s", timeValue);
					}
					break;
				}
				case HANDLER_UNTIL_DISTANCE:
				case HANDLER_ERROR_DISTANCE:
					Length length = (Length) handlerConfiguration.getValue().get();
					double val = length.getAs(getDistanceUnit());
					if (val > 0.0) {
						additionalText = String.format("%.2f ", val) + getDistanceUnitText();
					}
					break;
				default:
					break;
				}
			}
			// Error handlers are prefixed with the error text; success handlers show only the type
			// and suffix.
			return handlerType.isSuccessState() ? type + " " + additionalText
					: this.textResource.error() + ": " + type + " " + additionalText;
		}
	}

	@Override
	public boolean isDefined() {
		// A node is defined only when a type is chosen, the parent and installation allow it, and
		// any value the type needs is set.
		return getHandlerType() != null && isLegalHandlerType() && hasValueSet();
	}

	@Override
	public void generateScript(ScriptWriter scriptWriter) {

		// Calls get() on the value without checking, so the value types rely on isDefined having
		// passed.
		ScriptGenerationContext ctx = getScrewdriving().getScriptGenerationContext();

		HandlerConfiguration handlerConfiguration = getHandlerConfiguration();

		switch (handlerConfiguration.getHandlerType()) {
		case HANDLER_UNTIL_TIME:
			double val = (double) handlerConfiguration.getValue().get();
			HandlerScriptGenerator.generateUntilTime(scriptWriter, val, ctx);
			break;

		case HANDLER_ERROR_TIMEOUT:
			double timeout = (double) handlerConfiguration.getValue().get();
			HandlerScriptGenerator.generateErrorTimeout(scriptWriter, timeout, ctx);
			break;

		case HANDLER_UNTIL_DISTANCE:
			// Distances are always converted to millimetres here, whatever unit they were typed
			// in.
			double untilDistance = ((Length) handlerConfiguration.getValue().get()).getAs(Length.Unit.MM);
			HandlerScriptGenerator.generateUntilDistance(scriptWriter, untilDistance, ctx);
			break;

		case HANDLER_ERROR_DISTANCE:
			double errorDistance = ((Length) handlerConfiguration.getValue().get()).getAs(Length.Unit.MM);
			HandlerScriptGenerator.generateErrorDistance(scriptWriter, errorDistance, ctx);
			break;

		case HANDLER_UNTIL_OK:
			// The OK and NOT OK handlers carry no value; they pass the parent's function name for
			// that capability instead.
			HandlerScriptGenerator.generateUntilOK(scriptWriter, ctx,
					getScrewdriving().getFunctionName(Capability.CapabilityType.OK));
			break;

		case HANDLER_UNTIL_EXPRESSION:
			String expression = (String) handlerConfiguration.getValue().get();
			HandlerScriptGenerator.generateUntilExpression(scriptWriter, expression, ctx);
			break;

		case HANDLER_ERROR_NOT_OK:
			HandlerScriptGenerator.generateErrorNOK(scriptWriter, ctx,
					getScrewdriving().getFunctionName(Capability.CapabilityType.NOTOK));
			break;

		default:
			break;
		}
	}

	@Override
	public HandlerType getHandlerType() {

		String handlerTypeString = this.model.get(KEY_PROGRAM_HANDLER_TYPE, (String) null);
		if (handlerTypeString != null) {
			// valueOf throws IllegalArgumentException if the stored name matches no constant.
			return HandlerType.valueOf(handlerTypeString);
		} else {
			return null;
		}

	}

	/**
	 * Records the type change and the removal of all value keys as one undo step, so a value left
	 * from a previous type can't leak into the new one.
	 */
	void setHandlerType(final HandlerType handlerType) {

		this.undoRedoManager.recordChanges(() -> {

			model.set(KEY_PROGRAM_HANDLER_TYPE, handlerType.name());

			// removing other values to reset possible old value.
			model.remove(KEY_UNTIL_DISTANCE_VALUE);
			model.remove(KEY_UNTIL_TIMEOUT_VALUE);

			// This key is the same string as the until-timeout key, so only one of a time value
			// and an expression can exist at once.
			model.remove(KEY_UNTIL_EXPRESSION_VALUE);
			model.remove(KEY_ERROR_TIMEOUT_VALUE);
			model.remove(KEY_ERROR_DISTANCE_VALUE);
		});

		// Redraws after the recording so the view sees the cleared values.
		updateView();
	}

	@Override
	public void setSuccessHandlerOnly() {
		model.set(KEY_SUCCESS_HANDLER_ONLY, true);
	}

	@Override
	public boolean isSuccessHandlerOnly() {

		return model.get(KEY_SUCCESS_HANDLER_ONLY, false);
	}

	@Override
	public Icon getIcon(boolean isUndefined) {
		if (!isUndefined) {
			return ImageResource.programUntil();
		} else {
			return ImageResource.programUntilUndefined();
		}
	}

	@Override
	public HandlerConfiguration getHandlerConfiguration() {

		// Returns null when no type is stored. Time types default to 0, distances to null and the
		// expression to "". OK and NOT OK always carry a null value.
		HandlerType handlerType = getHandlerType();

		HandlerConfiguration result = null;

		if (handlerType != null) {
			switch (handlerType) {
			case HANDLER_UNTIL_TIME:
				result = new HandlerConfiguration(handlerType, getUntilTimeValue());
				break;
			case HANDLER_ERROR_TIMEOUT:
				result = new HandlerConfiguration(handlerType, getErrorTimeoutValue());
				break;
			case HANDLER_UNTIL_DISTANCE:
				result = new HandlerConfiguration(handlerType, getUntilDistanceValue());
				break;
			case HANDLER_ERROR_DISTANCE:
				result = new HandlerConfiguration(handlerType, getErrorDistanceValue());
				break;
			case HANDLER_UNTIL_OK:
				result = new HandlerConfiguration(handlerType, null);
				break;
			case HANDLER_UNTIL_EXPRESSION:
				result = new HandlerConfiguration(handlerType, getUntilExpression());
				break;
			case HANDLER_ERROR_NOT_OK:
				result = new HandlerConfiguration(handlerType, null);
				break;
			default:
				break;
			}
		}

		return result;
	}

	private Length getErrorDistanceValue() {
		return model.get(KEY_ERROR_DISTANCE_VALUE, (Length) null);
	}

	/**
	 * The default 0 means "not set"; hasValueSet and getDoubleKeyboard both treat values that are
	 * not positive as missing.
	 */
	private double getUntilTimeValue() {
		return model.get(KEY_UNTIL_TIMEOUT_VALUE, 0d);
	}

	private String getUntilExpression() {
		return model.get(KEY_UNTIL_EXPRESSION_VALUE, "");
	}

	private Screwdriving getScrewdriving() {
		// Returns null when the node has no parent; isLegalHandlerType checks for that case.
		return (Screwdriving) getParentContribution();
	}

	/**
	 * The parent removes this node's whole root tree node, children included.
	 */
	void deleteNode() {
		TreeNode root = this.programAPI.getProgramModel().getRootTreeNode(this);
		this.getScrewdriving().removeHandler(root);
	}

	private void setUntilTimeValue(double untilTimeout) {
		undoRedoManager.recordChanges(() -> {
			model.set(KEY_UNTIL_TIMEOUT_VALUE, untilTimeout);
		});

		updateView();
	}

	/**
	 * The number is read in the current display unit and stored as a Length in that unit. For
	 * example, 1.5 entered under imperial units is stored as 1.5 in, and generateScript later
	 * turns it into 38.1 mm.
	 */
	private void setUntilDistanceValue(double distance) {

		Length.Unit distanceUnit = getDistanceUnit();

		SimpleValueFactory valueFactory = programAPI.getValueFactoryProvider().getSimpleValueFactory();
		undoRedoManager.recordChanges(
				() -> model.set(KEY_UNTIL_DISTANCE_VALUE, valueFactory.createLength(distance, distanceUnit)));

		updateView();
	}

	private void setUntilExpression(String value) {
		undoRedoManager.recordChanges(() -> {
			model.set(KEY_UNTIL_EXPRESSION_VALUE, value);
		});

		updateView();
	}

	private void setErrorTimeoutValue(double timeout) {
		undoRedoManager.recordChanges(() -> {
			model.set(KEY_ERROR_TIMEOUT_VALUE, timeout);
		});

		updateView();
	}

	private void setErrorDistanceValue(double distance) {
		Length.Unit distanceUnit = getDistanceUnit();

		SimpleValueFactory valueFactory = programAPI.getValueFactoryProvider().getSimpleValueFactory();
		undoRedoManager.recordChanges(
				() -> model.set(KEY_ERROR_DISTANCE_VALUE, valueFactory.createLength(distance, distanceUnit)));

		updateView();
	}

	/**
	 * Legal only under a parent. Each type is checked against the parent's other handlers, the
	 * follow-screw setting, and the capabilities defined in the installation. Types not listed are
	 * always legal.
	 */
	private boolean isLegalHandlerType() {
		boolean isLegal = true;
		Screwdriving screwdriving = getScrewdriving();
		if (screwdriving == null) {
			isLegal = false;
		} else {

			HandlerType handlerType = getHandlerType();
			if (handlerType != null) {
				List<HandlerType> existingHandlers = screwdriving.getDefinedHandlerTypes();
				boolean followingScrew = screwdriving.isFollowScrewEnabled();

				switch (handlerType) {
				case HANDLER_ERROR_TIMEOUT:
					// Allow only one timeout
					isLegal = !existingHandlers.contains(HandlerType.HANDLER_UNTIL_TIME);
					break;
				case HANDLER_UNTIL_DISTANCE:
					// Distance handlers require follow-screw. An error distance is also rejected
					// next to an until-distance handler.
					isLegal = followingScrew;
					break;
				case HANDLER_ERROR_DISTANCE:
					isLegal = !existingHandlers.contains(HandlerType.HANDLER_UNTIL_DISTANCE) && followingScrew;
					break;
				case HANDLER_UNTIL_OK:
					isLegal = hasCapability(Capability.CapabilityType.OK);
					break;
				case HANDLER_ERROR_NOT_OK:
					isLegal = hasCapability(Capability.CapabilityType.NOTOK);
					break;
				default:
					break;
				}
			}
		}
		return isLegal;
	}

	/**
	 * Types with no value, OK and NOT OK, count as set.
	 */
	private boolean hasValueSet() {

		boolean result = true;

		HandlerType handlerType = getHandlerType();
		if (handlerType != null) {
			switch (handlerType) {
			case HANDLER_UNTIL_TIME:
				result = getUntilTimeValue() > 0.0d;
				break;
			case HANDLER_ERROR_TIMEOUT:
				result = getErrorTimeoutValue() > 0.0d;
				break;
			case HANDLER_UNTIL_DISTANCE:
				result = getUntilDistanceValue() != null;
				break;
			case HANDLER_ERROR_DISTANCE:
				result = getErrorDistanceValue() != null;
				break;
			case HANDLER_UNTIL_EXPRESSION:
				result = !getUntilExpression().isEmpty();
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Shows the current value in the current display unit. A missing distance becomes -1, and a
	 * zero time stays 0, so in both cases no initial value is set and the keypad opens empty.
	 */
	KeyboardNumberInput<Double> getDoubleKeyboard(HandlerType handlerType) {
		KeyboardNumberInput<Double> keyboard = keyboardFactory.createPositiveDoubleKeypadInput();

		double initialValue = 0d;
		switch (handlerType) {
		case HANDLER_UNTIL_TIME:
			initialValue = getUntilTimeValue();
			break;
		case HANDLER_ERROR_TIMEOUT:
			initialValue = getErrorTimeoutValue();
			break;
		case HANDLER_UNTIL_DISTANCE:
			Length untilDistanceValue = getUntilDistanceValue();
			initialValue = untilDistanceValue != null ? untilDistanceValue.getAs(getDistanceUnit()) : -1d;
			break;
		case HANDLER_ERROR_DISTANCE:
			Length errorDistanceValue = getErrorDistanceValue();
			initialValue = errorDistanceValue != null ? errorDistanceValue.getAs(getDistanceUnit()) : -1d;
			break;
		default:
			break;
		}
		if (initialValue > 0d) {
			keyboard.setInitialValue(initialValue);
		}

		keyboard.setErrorValidator(createDoubleValidator(handlerType));

		return keyboard;
	}

	/**
	 * Accepts a value only if ValidatorHelper.isValid passes: it must be greater than zero, at
	 * most the maximum for the type, and have at most two decimals. The maximum itself is allowed.
	 */
	InputValidator<Double> createDoubleValidator(final HandlerType handlerType) {
		return new InputValidator<Double>() {
			@Override
			public boolean isValid(Double value) {
				return ValidatorHelper.isValid(value, getMaxValue(handlerType));
			}

			// Checks the causes in order: not positive, then above the maximum, and otherwise too
			// many decimals. For example, 300.5 s gives the "less than 300.0 s" text, and 12.345 s
			// gives the two-decimals text.
			@Override
			public String getMessage(Double value) {
				String result = null;

				if (value > 0.0d) {
					if (value > getMaxValue(handlerType)) {
						switch (handlerType) {
						case HANDLER_UNTIL_TIME:
						case HANDLER_ERROR_TIMEOUT:
							// The maximum time is joined as a Double, so it reads "300.0".
							result = textResource.valueMustBeLessThan("" + MAX_TIME, Units.getText().unitSeconds());
							break;
						case HANDLER_UNTIL_DISTANCE:
						case HANDLER_ERROR_DISTANCE:
							result = textResource.valueMustBeLessThan(String.format("%.2f", getMaxValue(handlerType)),
									getDistanceUnitText());
							break;
						default:
							break;
						}
					} else {
						result = textResource.maxTwoDecimals();
					}
				} else {
					result = textResource.valueMustBeLargerThanZero();
				}
				return result;
			}
		};
	}

	/**
	 * The distance limit depends on the unit: 500 mm for metric, 2 in for imperial. Types without
	 * a numeric value get Double.MAX_VALUE.
	 */
	private double getMaxValue(HandlerType handlerType) {
		double result = Double.MAX_VALUE;
		switch (handlerType) {
		case HANDLER_UNTIL_TIME:
		case HANDLER_ERROR_TIMEOUT:
			result = MAX_TIME;
			break;
		case HANDLER_UNTIL_DISTANCE:
		case HANDLER_ERROR_DISTANCE:
			result = MAX_DISTANCE;
			if (localization.getUnitType() == UnitType.IMPERIAL) {
				result = MAX_DISTANCE_IMPERIAL;
			}
			break;
		default:
			break;
		}
		return result;
	}

	private Length.Unit getDistanceUnit() {
		UnitType unitType = localization.getUnitType();

		// Any unit type other than METRIC is treated as inches.
		return unitType == UnitType.METRIC ? Length.Unit.MM : Length.Unit.IN;
	}

	private String getDistanceUnitText() {
		// The inch label is a fixed "in" rather than a localized text.
		return getDistanceUnit() == Length.Unit.MM ? Units.getText().unitMm() : "in";
	}

	private double getErrorTimeoutValue() {
		return model.get(KEY_ERROR_TIMEOUT_VALUE, 0d);
	}

	private Length getUntilDistanceValue() {

		return model.get(KEY_UNTIL_DISTANCE_VALUE, (Length) null);
	}

	/**
	 * Sends the confirmed number to the setter for its type; types without a numeric value ignore
	 * it.
	 */
	KeyboardInputCallback<Double> getHandlerDoubleCallback(final HandlerType handlerType) {
		return new KeyboardInputCallback<Double>() {
			@Override
			public void onOk(Double value) {
				switch (handlerType) {
				case HANDLER_UNTIL_TIME:
					setUntilTimeValue(value);
					break;
				case HANDLER_ERROR_TIMEOUT:
					setErrorTimeoutValue(value);
					break;
				case HANDLER_UNTIL_DISTANCE:
					setUntilDistanceValue(value);
					break;
				case HANDLER_ERROR_DISTANCE:
					setErrorDistanceValue(value);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * The getter never returns null because it defaults to "", so the keyboard always gets an
	 * initial value, possibly empty.
	 */
	KeyboardTextInput getUntilExpressionKeyboard() {
		KeyboardTextInput keyboard = keyboardFactory.createStringKeyboardInput();

		String initialValue = getUntilExpression();

		if (initialValue != null) {
			keyboard.setInitialValue(initialValue);
		}

		keyboard.setErrorValidator(new InputValidator<String>() {
			@Override
			public boolean isValid(String s) {
				// Accepts the text only if the expression builder can build it, so the same parse
				// errors that block input also supply the message.
				try {
					programAPI.getValueFactoryProvider().createExpressionBuilder().append(s)
							.build();
				} catch (InvalidExpressionException e) {
					return false;
				}
				return true;
			}

			@Override
			public String getMessage(String s) {
				try {
					programAPI.getValueFactoryProvider().createExpressionBuilder().append(s)
							.build();
				} catch (InvalidExpressionException e) {
					// Returns the builder's localized error as the message; null means the
					// expression is valid.
					return e.getLocalizedMessage();
				}
				return null;
			}
		});

		return keyboard;
	}

	KeyboardInputCallback<String> getExpressionCallback() {
		return new KeyboardInputCallback<String>() {
			@Override
			public void onOk(String expression) {
				setUntilExpression(expression);
			}
		};
	}

	/**
	 * The parent adds a sibling handler; the redraw then reflects whether more handlers are still
	 * allowed.
	 */
	void addHandler() {
		getScrewdriving().addHandler();
		updateView();
	}

	private boolean hasCapability(Capability.CapabilityType type) {
		Optional<CapabilitiesDefinition> capabilities = getScrewdrivingCapabilities();

		// False when the installation has no capabilities definition or the definition lacks the
		// requested type.
		return capabilities.isPresent() && capabilities.get().getCapability(type).isPresent();
	}

	private Optional<CapabilitiesDefinition> getScrewdrivingCapabilities() {
		// Reads the capabilities from the screwdriving installation node at each call, so changes
		// there show up in the next check.
		ScrewdrivingInstallationNodeContribution installationNode = programAPI
				.getInstallationNode(ScrewdrivingInstallationNodeContribution.class);
		return installationNode.getCapabilitiesDefinition();
	}
}
