package com.dynatrace.diagnostics.global.customtiers;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the custom tier rule that applies to a communication side: the first of the configured
 * rules, in their order, that matches.
 */
public class CustomTierRuleEvaluator {

	private final List<CustomTierRule> rules;

	public CustomTierRuleEvaluator(List<CustomTierRule> rules) {
		this.rules = new ArrayList<CustomTierRule>(rules);
	}

	/**
	 * @return the first matching rule, null if none matches
	 */
	public CustomTierRule findMatchingRule(CustomTierRuleMatcher matcher) {
		for (CustomTierRule rule : rules) {
			if (rule.matches(matcher)) {
				return rule;
			}
		}
		return null;
	}
}
