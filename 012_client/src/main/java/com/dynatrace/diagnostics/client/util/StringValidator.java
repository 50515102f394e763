package com.dynatrace.diagnostics.client.util;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

/**
 * String validator for validating string values.
 */
public class StringValidator extends AbstractValidator {

	protected String identifierName = null;
	protected String illegalCharacters = null;

	/**
	 * Constructs a string validator.
	 * <p>
	 * In case <code>null</code> is provided for the illegal characters, the
	 * respective validation is skipped in the validation process.
	 * </p>
	 * 
	 * @param identifierName
	 *            the name of the identifier to be validated (this name is used
	 *            in error messages)
	 * @param illegalCharacters
	 *            all characters which are not allowed to occur in the input
	 *            string (between [ ])
	 */
	public StringValidator(String identifierName, String illegalCharacters) {
		this.identifierName = identifierName;
		this.illegalCharacters = illegalCharacters;
	}

	public String isValid(final String input) {
		String input2 = input; // copy

		if (input2 != null) {
			input2 = input2.trim();
		}

		result = checkLengthNotZero(input2, TextUtils.merge("The value for {0} cannot be empty.", new Object[] { identifierName }));
		if (result != null) {
			return result;
		}

		if (illegalCharacters != null) {
			result = includesInvalidRegexp(input2, illegalCharacters, TextUtils.merge("The value for {0} cannot contain one of the following characters ''{1}''.",
				new Object[] { identifierName,
				illegalCharacters }));
			if (result != null) {
				return result;
			}
		}

		return result;
	}

}
