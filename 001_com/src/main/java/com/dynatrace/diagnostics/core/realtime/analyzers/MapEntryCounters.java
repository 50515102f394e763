/*
 * Wraps a MapEntryList that maps measure identifiers to StatCounters and exposes it as
 * MeasurementCounters, passing every lookup, addition and clear straight to that list. The static
 * factory builds the list from a map. The constructor and getEntryList hold and return the same
 * list instance, so changes made through either path are visible through both.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasurementCounters;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.collections.MapEntryList;

import java.util.Collection;
import java.util.Map;

public class MapEntryCounters implements MeasurementCounters {
	private final MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> entries;

	public MapEntryCounters(MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> entries) {
		this.entries = entries;
	}

	public static MapEntryCounters of(Map<UniqueMeasureIdentifierInterface, StatCounter> map) {
		return new MapEntryCounters(new MapEntryList<UniqueMeasureIdentifierInterface, StatCounter>(map));
	}

	public StatCounter getStatCounter(UniqueMeasureIdentifierInterface measure) {
		return entries.get(measure);
	}

	public Collection<Map.Entry<UniqueMeasureIdentifierInterface, StatCounter>> getEntries() {
		return entries.getEntries();
	}

	public void clear() {
		entries.clear();
	}

	public void add(Map.Entry<UniqueMeasureIdentifierInterface, StatCounter> entry) {
		entries.add(entry);
	}

	public void addAll(Map<UniqueMeasureIdentifierInterface, StatCounter> map) {
		entries.putAll(map);
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	public MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> getEntryList() {
		return this.entries;
	}
}
