package com.dynatrace.diagnostics.client.util;

/**
 * Class for validating a range.
 */
public class DoubleRangeValidator extends AbstractValidator {

	private String identifierName;
	private double minValue;
	private double maxValue;

	/**
	 * Constructor for the range validator.
	 * 
	 * @param identifierName Name of the instance which is checked.
	 * @param minValue Minimum value.
	 * @param maxValue Maximum value.
	 */
	public DoubleRangeValidator(String identifierName, double minValue, double maxValue) {
		this.identifierName = identifierName;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * {@inheritDoc}
	 */
	public String isValid(String input) {

		// Null input gets the same message as unparsable text.
		if (input == null) {
			return "The value for " + this.identifierName + " must be an double.";
		}
		// Surrounding whitespace is removed so input like " 3.5 " parses.
		input = input.trim();

		double value = -1;
		try {
			value = Double.parseDouble(input);
			// Clears an error left over from an earlier call, so a valid value is not rejected
			// with a stale message.
			this.result = null;
		} catch (NumberFormatException nfe) {
			this.result = "The value for " + this.identifierName + " must be an double.";
		}

		if (this.result != null) {
			return this.result;
		}

		return checkRange(value, "The value for " + this.identifierName + " must be between " + this.minValue + " and " + this.maxValue
				+ ".");
	}

	/**
	 * Checks if the incoming value is in the defined range.
	 * 
	 * @param value The incoming value.
	 * @return <code>NULL</code> if value is in range, otherwise error message.
	 */
	public String isValid(double value) {
		return checkRange(value, "The value for " + this.identifierName + " must be between " + this.minValue + " and " + this.maxValue
				+ ".");
	}

	/**
	 * Checks if the value is between the lower and upper bound.
	 * 
	 * @param value The incoming value.
	 * @param invalidMsg The message which should be returned if the value is
	 *        out of range.
	 * @return <code>NULL</code> if value is in range, otherwise
	 *         <code>invalidMsg</code>.
	 */
	public String checkRange(double value, String invalidMsg) {
		// Both bounds are inclusive. With a range of 0 to 10, 10.0 passes and 10.5 fails.
		if (Double.isNaN(value) || (value < this.minValue) || (value > this.maxValue)) {
			return invalidMsg;
		}
		return null;
	}

}
