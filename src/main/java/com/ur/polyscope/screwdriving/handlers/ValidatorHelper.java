package com.ur.polyscope.screwdriving.handlers;

import java.math.BigDecimal;

/**
 * Checks keypad numbers: more than zero, at most the maximum, and at most two decimals.
 */
public class ValidatorHelper {

	public static boolean isValid(Double value, Double maxValue) {

		if (validDecimals(value)) {
			return value > 0.0d && value <= maxValue;
		}
		return false;
	}

	public static boolean validDecimals(Double value) {
		// Double.toString switches to E notation for very small or large values. Those values are
		// rewritten in plain form, with the same digits.
		String text = Double.toString(Math.abs(value));
		if (text.contains("E")) { // Scientific notation E-05 for example
			text = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
		}
		int integerPlaces = text.indexOf('.');
		// A value with no decimal point, such as 10000000 from 1.0E7, has no decimals.
		if(integerPlaces <= -1) {
			return true;
		}
		int decimalPlaces = text.length() - integerPlaces - 1;
		// For example, 1.25 passes, 0.125 fails, and 1.0E-5 fails as 0.00001.
		return decimalPlaces < 3;
	}
}
