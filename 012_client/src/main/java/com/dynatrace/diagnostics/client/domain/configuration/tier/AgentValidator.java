/*
 * Validates agent configuration names, agent names and instance counts, returning an error message
 * or null. isValid checks, in order, that the name is non-empty, has no forbidden characters and
 * is not a taken name. The taken names are set as a whole collection or added one at a time. When
 * no collection has been set, the duplicate check passes every name.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.util.AbstractValidator;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;

public class AgentValidator extends AbstractValidator {
	private Collection<String> existingAgentNames = null;	
	
	
	public void setExistingAgentNames(Collection<String> existingAgentNames) {
		this.existingAgentNames = existingAgentNames; 
	}
	
	
	/**
	 * setExistingAgentNames must have been called with a modifiable collection first; with none
	 * set, this throws NullPointerException.
	 */
	public void addExistingAgentName(String agentName) {
		this.existingAgentNames.add(agentName); 
	}


	/**
	 * Null or blank input fails; otherwise the value must parse as an integer of at least 1, so
	 * "2" passes and "-1" fails.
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
	 * Only non-emptiness is checked after trimming; null input throws at trim.
	 */
	public String isValidAgentName(String input) {	
		// Trim input
		input = input.trim();
		
		// Check for null	
		return checkLengthNotZero(input, "The agent name cannot be empty."); 
	}


	/**
	 * Trimmed before checking, so "  a  " is compared as "a"; null input throws.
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
	 * A missing list means no duplicates are known, so the check returns null.
	 */
	protected String checkExistingAgentNames(String input, String msg) {
		if (this.existingAgentNames == null) return null;  
		for (String agentName : existingAgentNames) {
			if (input.equals(agentName)) {
				return msg;
			}
		}
		
		return null;
	}
		
}
