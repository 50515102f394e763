/*
 * Checks that a cloned EndUserActionMeasure has its own matcher and evaluation objects: changing
 * the clone's match value and evaluation leaves the original's empty match value and stringValue
 * evaluation as they were.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

@SuppressWarnings("deprecation")
class EndUserActionMeasureTest {

	@Test
	void editingTheClonesMatcherAndEvaluationLeavesTheOriginalAlone() {
		EndUserActionMeasure original = new EndUserActionMeasure();
		EndUserActionMeasure copy = original.clone();

		copy.getMatcher().setValueToMatch("checkout");
		copy.getEvaluation().setEvaluation(Measure.Evaluation.occurrence);

		assertEquals("", original.getMatcher().getValueToMatch());
		assertEquals(Measure.Evaluation.stringValue, original.getEvaluation().getEvaluation());
	}
}
