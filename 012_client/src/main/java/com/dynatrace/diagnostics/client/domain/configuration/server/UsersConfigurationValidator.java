/*
 * Checks a proposed user id and returns the first failing message, or null when it is valid.
 * isValid tests in order: not empty, none of the listed characters, not the reserved id in any
 * letter case, and not equal, ignoring case, to an existing id. A null input counts as valid.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.util.AbstractValidator;

import java.util.Collection;

public class UsersConfigurationValidator extends AbstractValidator {

	private Collection<String> existingUserIds = null;

	public UsersConfigurationValidator(Collection<String> existingUserIds) {
		this.existingUserIds = existingUserIds;
	}

	public String isValid(String input) {
		if (input == null)
			return null;

		// The checks run on the trimmed text, so " bob " is compared as "bob"; the existing ids
		// are not trimmed.
		input = input.trim();

		result = checkLengthNotZero(input, "Please specify a valid user id.");
		if (result != null)
			return result;

		// no illegal character in the user name
		result = includesInvalidRegexp(input, "[\\\\/?:*\"<>|]", "A user id cannot contain one of the following characters " + "'" + "[\\\\/?:*\"<>|]" + "'");
		if (result != null)
			return result;

		// user id 'admin' is reserved
		result = checkReservedUserIds(input, "This user id is reserved and cannot be used.");
		if (result != null)
			return result;

		// user id already exists
		return checkExistingString(input, "A user with this id already exists.");
	}

	protected String checkReservedUserIds(String input, String invalidMsg) {

		if (input.toLowerCase().equals("admin")) {
			return invalidMsg;
		}
		return null;
	}

	protected String checkExistingString(String input, String invalidMsg) {

		for (String string : existingUserIds) {
			if (string.equalsIgnoreCase(input)) {
				return invalidMsg;
			}
		}
		// if no entries found, input string is unique
		return null;
	}
}
