/*
 * Turns each addStatCounter call into an addEntry call by wrapping the identifier and counter in a
 * one-off Map.Entry.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Map;

public abstract class StatCounterEntryAnalyzer  implements MeasureAggregator {

	@Override
	public void addStatCounter(final UniqueMeasureIdentifierInterface identifier, final StatCounter statCounter) {
		// The entry's key is fixed to the given identifier, while its value starts as the given
		// counter and can be replaced through setValue.
		addEntry(new Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>(){

			private StatCounter counter = statCounter;
			
			@Override
			public UniqueMeasureIdentifierInterface getKey() {
				return identifier;
			}

			@Override
			public StatCounter getValue() {
				return counter;
			}

			@Override
			public StatCounter setValue(StatCounter newValue) {
				return counter = newValue;
			}
		});
	}
}
