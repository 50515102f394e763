/*
 * Indexes measure entries by the measure reference of their identifier and, on lookup, returns the
 * entries whose references match the given metrics.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureProviderInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MeasureEntryMap extends StatCounterEntryAnalyzer {

	/**
	 * One entry per measure reference; entries are found through the reference's own equals and
	 * hashCode.
	 */
	private final Map<MeasureReferenceInterface<?>, Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> entriesByReference = new HashMap<>(64);

	@Override
	public void addEntry(Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry) {
		final MeasureReferenceInterface<?> measureReference = entry.getKey().getMeasureReference();
		Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> old = entriesByReference.put(measureReference, entry);
		// The check runs only when assertions are enabled; otherwise a second entry with the same
		// reference silently replaces the first.
		assert old == null : "map already contains entry for: " + measureReference;
	}

	@Override
	public List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> findEntries(Collection<? extends MeasureProviderInterface> metrics) {
		// The result keeps the order of metrics. For metrics [A, B, C] with stored entries for A
		// and C only, it is [entry A, entry C].
		List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> result = new ArrayList<>(metrics.size());
		for (MeasureProviderInterface mpi : metrics) {
			final MeasureReferenceInterface<?> measureRef = mpi.getMeasureReference();
			final Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry = entriesByReference.get(measureRef);
			// Metrics without a stored entry are skipped, so the result can be shorter than
			// metrics, or empty.
			if (entry == null) continue;
			result.add(entry);
		}
		return result;
	}

}
