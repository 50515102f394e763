/*
 * Checks that a string contains only ASCII characters; returns an error message, or null when the
 * input is valid or null.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

public abstract class ASCIIValidator {
	
	public static String isValid(String input) {
		
		if (input == null) {
			return null;
		}
			
		if (!input.matches("\\p{ASCII}*")) {
			return "Only ASCII characters are allowed";
		}
		
		return null;
	}
}
