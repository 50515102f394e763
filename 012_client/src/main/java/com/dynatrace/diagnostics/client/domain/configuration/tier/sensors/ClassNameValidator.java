package com.dynatrace.diagnostics.client.domain.configuration.tier.sensors;

import com.dynatrace.diagnostics.client.util.AbstractValidator;

/**
 * A validator used for validation of package and/or class names in strings
 */
public class ClassNameValidator extends AbstractValidator {
	
	@Override
	public String isValid(String input) {
		
		if (input == null) {
			return null;
		}
		
		// Accepts empty input and letter/digit runs split by single dots, such as "com.foo.";
		// rejects "a..b" and underscores.
		if (!input.matches("([\\p{L}\\p{N}]+(\\.[\\p{L}\\p{N}]+)*\\.?)?")) {
			return "Invalid pattern for a class or package name";
		}
		
		return null;
	}
}
