/*
 * Checks a proposed role name and returns an error message, or null when the name is acceptable.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.util.AbstractValidator;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;

import java.util.Collection;

public class RoleConfigurationValidator extends AbstractValidator {

	private Collection<BaseRole> existingRoles = null;

	public RoleConfigurationValidator(Collection<BaseRole> existingRoles) {
		super();
		this.existingRoles = existingRoles;
	}

	public String isValid(String input) {

		// Null input produces no message.
		if (input == null) {
			return null;
		}

		// Checks run on the trimmed name in this order: non-empty, forbidden characters, then
		// uniqueness. The first failure's message is returned.
		input = input.trim();

		result = checkLengthNotZero(input, "Please specify a valid role name.");
		if (result != null) return result;
		
		result = includesInvalidRegexp(input, "[\\/?:*\"<>|]", "A role name cannot contain one of the following characters '[\\/?:*\"<>|]'");
		if (result != null) return result;

		result = checkExistingString(input, "A user role with this value already exists.");

		return result;
	}

	protected String checkExistingString(String input, String invalidMsg) {

		for (BaseRole role : this.existingRoles) {

			// The comparison ignores case, so "Admin" is rejected when a role named "admin"
			// exists.
			if (input.equalsIgnoreCase(role.getName())) {
				return invalidMsg;
			}
		}

		return null;
	}

}
