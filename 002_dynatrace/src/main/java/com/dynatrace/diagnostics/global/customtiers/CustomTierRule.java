package com.dynatrace.diagnostics.global.customtiers;

/**
 * A rule that forms a custom tier from the communication elements of a PurePath.
 */
public class CustomTierRule {

	/**
	 * The values of a communication side that a rule can match and name a tier instance by.
	 */
	public enum CriterionType {
		MESSAGING_DESTINATION
	}
}
