/*
 * Validates agent group names and instance counts, returning an error message or null when the
 * input passes. isValid runs three checks in order and stops at the first failure: the trimmed
 * name must be non-empty, must contain no forbidden character, and must not match a name set
 * through setExistingAgentGroupNames.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.util.AbstractValidator;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;

public class AgentGroupValidator extends AbstractValidator {
	private Collection<String> existingAgentGroupNames = null;	
	
	
	public void setExistingAgentGroupNames(Collection<String> existingAgentGroupNames) {
		this.existingAgentGroupNames = existingAgentGroupNames; 
	}
	

	/**
	 * Null or blank input fails the length check. Non-numeric text or a value below 1 returns the
	 * message. For example, " 3 " parses to 3 and passes, while "0" and "x" fail.
	 */
	public String isValidInstanceCount(String input) {
		if (input != null) input = input.trim();
		
		// Check for null
		result = checkLengthNotZero(input, "Only a number greater than one is allowed.");
		if (result != null) return result;
		
		int count = -1;
		
		try {
			count = Integer.parseInt(input);
		} catch (NumberFormatException e) {
			return "Only a number greater than one is allowed.";
		}
		
		if (count < 1) {
			return "Only a number greater than one is allowed.";
		}
		
		return null;
	}
	
	/**
	 * Accepts every name.
	 */
	public String isValidAgentName(String input) {	
		return null;
	}


	/**
	 * input must not be null, because trim runs before the length check.
	 */
	public String isValid(String input) {
		// Trim input
		input = input.trim();
						
		// Check for null
		result = checkLengthNotZero(input, "The Agent configuration name cannot be empty.");
		if (result != null) return result;
		
		// Check for invalid chars
		result = includesInvalidRegexp(input, "[\\\\/?:*\"<>|]", 
				TextUtils.merge(
						"An Agent configuration name cannot contain one of the following characters ''{0}''", new Object[]{"\\ / ? : * \" < > |"}));
		if (result != null) return result;

		// Check for names that already exist
		return checkExistingAgentNames(input, "An Agent configuration with the name you specified already exists."); 
	}
	

	/**
	 * Exact, case-sensitive match; setExistingAgentGroupNames must have been called first.
	 */
	protected String checkExistingAgentNames(String input, String msg) {
		for (String agentGroupName : existingAgentGroupNames) {
			if (input.equals(agentGroupName)) {
				return msg;
			}
		}
		
		return null;
	}
		
}
