/*
 * Keeps every added measure entry in insertion order and hands all of them back on lookup.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureProviderInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class ListEntryStore extends StatCounterEntryAnalyzer {

	private final ArrayList<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> entries = new ArrayList<>(64);

	@Override
	public void addEntry(Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry) {
		entries.add(entry);
	}

	@Override
	public List<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> findEntries(Collection<? extends MeasureProviderInterface> metrics) {
		// The metrics argument is ignored: the internal list itself is returned, including
		// duplicates and entries added after the call.
		return entries;
	}

}
