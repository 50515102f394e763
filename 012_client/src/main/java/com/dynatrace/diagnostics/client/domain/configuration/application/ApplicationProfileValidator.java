/*
 * Checks a proposed Configuration name and returns an error message, or null when the name is
 * acceptable. The checks run in order: not empty after trimming, no forbidden file-name
 * characters, and no case-insensitive clash with an existing name. The first check that fails
 * supplies the message.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.util.AbstractValidator;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;

/**
 * Validates the entered name of a Configuration.
 * 
 */
public class ApplicationProfileValidator extends AbstractValidator {

	/**
	 * Names that input is compared against; the duplicate check iterates over this collection.
	 */
	private Collection<String> existingApplicationProfileNames = null;

	/**
	 * @param existingApplicationProfileNames
	 *            the names of the existing Configurations the given name should
	 *            be validated against.
	 */
	public ApplicationProfileValidator(
			Collection<String> existingApplicationProfileNames) {
		super();
		this.existingApplicationProfileNames = existingApplicationProfileNames;
	}

	public String isValid(String input) {

		// A null input counts as valid.
		if (input == null)
			return null;

		// Trimming comes first, so "  " fails the length check and " Prod " is compared as "Prod".
		input = input.trim();

		result = checkLengthNotZero(input,
				"Please specify a valid name "
						+ "for your Configuration.");
		if (result != null)
			return result;

		// Rejects a name that contains any of \ / ? : * " < > | anywhere.
		result = includesInvalidRegexp(input, "[\\\\/?:*\"<>|]",
				TextUtils.merge("A Configuration name cannot contain one of the "
						+ "following characters ''{0}''", "\\ / ? : * \" < > |"));
		if (result != null)
			return result;

		result = checkExistingString(input,
				"A Configuration with the name you specified already exists.");
		if (result != null)
			return result;

		return null;
	}

	/**
	 * Matches ignoring case: with "prod" already present, the input "PROD" returns invalidMsg.
	 */
	protected String checkExistingString(final String input,
			final String invalidMsg) {
		for (String string : this.existingApplicationProfileNames) {
			if (string.equalsIgnoreCase(input)) {
				return invalidMsg;
			}
		}
		return null;
	}

}
