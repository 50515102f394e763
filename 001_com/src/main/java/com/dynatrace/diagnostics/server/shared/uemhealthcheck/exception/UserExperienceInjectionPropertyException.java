/*
 * Carries the injection property that failed a check together with the offending value, so callers
 * can ask which of the property's fields that value came from.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception;

import com.dynatrace.diagnostics.ruleset.UserExperienceInjectionProperty;

/**
 * Exception is thrown when a UserExperienceInjectionProperty have wrong values
 * 
 */
public class UserExperienceInjectionPropertyException extends Exception {

	private static final long serialVersionUID = 1L;

	private final UserExperienceInjectionProperty injectionProperty;
	private final Object reason;

	public UserExperienceInjectionPropertyException(
			UserExperienceInjectionProperty injectionProperty, Object reason) {
		this.injectionProperty = injectionProperty;
		this.reason = reason;
	}

	public UserExperienceInjectionProperty getProperty() {
		return injectionProperty;
	}

	/**
	 * Compares the reason with equals against the property's rule type and HTML pattern below; a
	 * null reason makes both checks throw NullPointerException.
	 */
	public boolean isCausedByInjectionRuleType() {
		return this.reason.equals(injectionProperty.getInjectionRuleType());
	}

	public boolean isCausedByHTMLPattern() {
		return this.reason.equals(injectionProperty.getHtmlPattern());
	}
}
