package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

class CoreMeasureSubscriptionTest {

	/** A subscription that holds an empty slot next to a measure is saved with the measure. */
	@Test
	void stateWithAnEmptySlotIsSaved() {
		CoreMeasureSubscription<CoreMeasureReference<MeasureConfig>> measures = new CoreMeasureSubscription<CoreMeasureReference<MeasureConfig>>();
		measures.add(measures.createMeasure(MeasureType.Measure));
		measures.add(null);

		MementoInterface memento = MementoBuilder.saveState(measures);

		assertEquals(1, memento.getChildren("measure").length);
	}
}
