package com.dynatrace.diagnostics.ruleset;

/**
 * A rule that can also match by annotations.
 */
public interface AnnotateableRule {

	AnnotationRuleList getAnnotationRules();

	/**
	 * @return whether the rule matches by its annotation rules alone: it has no pattern of its
	 *         own and its annotation rules are in force
	 */
	boolean isAnnotationOnlyRule();
}
