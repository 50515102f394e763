package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.client.util.AbstractValidator;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

/**
 * Special validator for Dashboard names.
 * 
 */
public class DashboardNameValidator extends AbstractValidator {

	/**
	 * Checks the given name for validity, i.e. containing no illegal characters, 
	 * having a valid length etc.
	 * 
	 * @return An error message or <code>null</code> if the Dashboard name is valid.
	 */
	public String isValid(String input) {
		
		// Null input counts as valid and produces no message.
		if (input == null)
			return null;
		
		// Trimmed first so a name of only spaces fails the length check.
		input = input.trim();
		
		result = checkLengthNotZero(input, "Please specify a valid name for your Dashboard.");		
		if (result != null)
			return result;
		
		// Rejects backslash, slash, ?, :, *, double quote, <, > and |.
		result = includesInvalidRegexp(input, "[\\\\/?:*\"<>|]", 
				TextUtils.merge("A Dashboard name cannot contain one of the following characters ''{0}''", new Object[] {"\\ / ? : * \" < > |"}));
		
		return result;
	}
}
