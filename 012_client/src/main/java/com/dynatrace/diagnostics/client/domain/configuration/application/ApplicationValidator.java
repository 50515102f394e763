/*
 * Validates a new system's name and its id, returning an error message or null when the value is
 * acceptable. isValid checks the name for emptiness, forbidden characters and a case-insensitive
 * clash with existingApplicationNames. isValidSystemId checks only emptiness and a clash with
 * existingSystemIds.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.util.AbstractValidator;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;

public class ApplicationValidator extends AbstractValidator {

	private Collection<String> existingApplicationNames = null;
	private Collection<String> existingSystemIds = null;

	public ApplicationValidator(
			Collection<String> existingApplicationNames,
			Collection<String> existingSystemIds) {
		super();
		this.existingApplicationNames = existingApplicationNames;
		this.existingSystemIds = existingSystemIds;
	}

	public String isValid(String input) {

		// A null name counts as valid.
		if (input == null)
			return null;

		input = input.trim();

		result = checkLengthNotZero(input,
				"Please specify a valid name for your system.");
		if (result != null)
			return result;

		// Rejects a name that contains any of \ / ? : * " < > |.
		result = includesInvalidRegexp(input, "[\\\\/?:*\"<>|]",
				TextUtils.merge("A system name cannot contain one of the "
						+ "following characters ''{0}''",
				"\\ / ? : * \" < > |"));
		if (result != null)
			return result;

		result = checkExistingString(existingApplicationNames, input,
				"A system with the name you specified already exists.");
		if (result != null) {
			return result;
		}

		return null;
	}

	/**
	 * Ids are trimmed like names but have no character restriction, so "a/b" passes as long as no
	 * existing id matches it.
	 */
	public String isValidSystemId(String input) {

		if (input == null)
			return null;

		input = input.trim();

		result = checkLengthNotZero(input,
				"Please specify a unique id for your system.");
		if (result != null)
			return result;

		result = checkExistingString(existingSystemIds, input,
				"A system with the specified id already exists.");
		if (result != null) {
			return result;
		}

		return null;
	}

	/**
	 * Shared by both checks through the collection argument. Returns invalidMsg on the first match
	 * that ignores case; for example, an existing id "SYS1" rejects "sys1".
	 */
	protected String checkExistingString(final Collection<String> collection,
			final String input, final String invalidMsg) {
		for (String string : collection) {
			if (string.equalsIgnoreCase(input)) {
				return invalidMsg;
			}
		}
		return null;
	}

}
