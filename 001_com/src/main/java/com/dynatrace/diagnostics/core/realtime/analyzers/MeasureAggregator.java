/*
 * Contract for collecting StatCounters per unique measure identifier, either as a pair or as a
 * ready entry, and for finding the collected entries later.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureProviderInterface;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface MeasureAggregator {

	public void addStatCounter(UniqueMeasureIdentifierInterface identifier, StatCounter statCounter);

	public void addEntry(Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry);

	/**
	 * Returns the collected entries that belong to the given measure definitions.
	 */
	public List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> findEntries(Collection<? extends MeasureProviderInterface> measureDefinitions);

}
