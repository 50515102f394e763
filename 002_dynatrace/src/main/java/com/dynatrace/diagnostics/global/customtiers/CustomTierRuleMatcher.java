package com.dynatrace.diagnostics.global.customtiers;

/**
 * Something custom tier rules are matched against: it answers the value of each criterion.
 */
public interface CustomTierRuleMatcher {

	/**
	 * @return the value for the given criterion, null if there is none
	 */
	String getCriterion(CustomTierRule.CriterionType criterion);
}
