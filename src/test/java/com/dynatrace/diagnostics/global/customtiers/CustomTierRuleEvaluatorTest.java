/*
 * Checks how the evaluator picks a custom tier rule: rules are tried in list order, and a rule
 * applies when its pattern matches the whole value the matcher gives for the rule's criterion. A
 * missing value or an invalid pattern never matches.
 */
package com.dynatrace.diagnostics.global.customtiers;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.global.customtiers.CustomTierRule.CriterionType;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRule.VendorType;

class CustomTierRuleEvaluatorTest {

	/**
	 * Builds a matcher that knows only a messaging destination; asked for any other criterion it
	 * gives null.
	 */
	private static CustomTierRuleMatcher destination(String name) {
		return criterion -> criterion == CriterionType.MESSAGING_DESTINATION ? name : null;
	}

	@Test
	void theFirstRuleWhosePatternMatchesTheWholeValueApplies() {
		CustomTierRule orders = new CustomTierRule("Orders", "", CriterionType.MESSAGING_DESTINATION, "orders\\..*", VendorType.IBM);
		CustomTierRule any = new CustomTierRule("Queues", "", CriterionType.MESSAGING_DESTINATION, ".*", VendorType.UNKNOWN);
		CustomTierRuleEvaluator evaluator = new CustomTierRuleEvaluator(Arrays.asList(orders, any));

		assertSame(orders, evaluator.findMatchingRule(destination("orders.in")));
		// 'billing.orders.in' contains 'orders.' but does not start with it, so the whole-value
		// match of the first rule fails and the catch-all '.*' applies.
		assertSame(any, evaluator.findMatchingRule(destination("billing.orders.in")));
	}

	@Test
	void aSideWithoutTheValueOrARuleWithAnInvalidPatternMatchesNever() {
		CustomTierRule broken = new CustomTierRule("Broken", "", CriterionType.MESSAGING_DESTINATION, "orders[", VendorType.UNKNOWN);
		CustomTierRuleEvaluator evaluator = new CustomTierRuleEvaluator(Arrays.asList(broken));

		// 'orders[' is not a valid regular expression, so the rule matches nothing, not even the
		// identical text.
		assertNull(evaluator.findMatchingRule(destination("orders[")));
		assertNull(evaluator.findMatchingRule(destination(null)));
	}
}
