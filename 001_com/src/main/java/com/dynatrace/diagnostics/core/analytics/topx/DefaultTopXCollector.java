package com.dynatrace.diagnostics.core.analytics.topx;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps one record per path type and merges repeats into it. Memory is bounded by trimming to the
 * largest records by average once the map holds more than retentionMultiplier * maxRecords
 * entries.
 */
public class DefaultTopXCollector implements TopXCollector<TopXRecord> {

	/**
	 * Size retentionMultiplier * maxRecords will be retained when collection needs to be trimmed. The bigger the number, the less prone
	 * the collector will be to problems if the arriving records are not sorted from the biggest to the smallest. On the other hand, more
	 * memory will be required.
	 */
	private static final int retentionMultiplier = 3;
	/**
	 * Size trimMultiplier * maxRecords will be retained when a trim operation needs to be performed.
	 */
	private static final int trimMultiplier = 2;
	private final int maxRecords;
	private Map<String, TopXRecord> recordsByPath;

	public DefaultTopXCollector(int maxRecords) {
		Preconditions.checkArgument(maxRecords > 0);
		this.maxRecords = maxRecords;
		// Sized to the largest count the map reaches before a trim, 3 * maxRecords + 1.
		recordsByPath = new HashMap<String, TopXRecord>(maxRecords * retentionMultiplier + 1);
	}

	@Override
	public void collect(TopXRecord record) {
		String pathType = record.getPathType();
		TopXRecord inMap = recordsByPath.get(pathType);
		// Only a new path type can grow the map, so only this branch checks the size; merging
		// never changes it.
		if (inMap == null) {
			recordsByPath.put(pathType, record);
			checkSizeAndTrimIfNeeded();
		} else {
			// merge mutates the stored record, so the first record collected for a path type
			// accumulates all later ones.
			inMap.merge(record);
		}
	}

	@Override
	public void collectAll(Collection<TopXRecord> records) {
		for (TopXRecord record : records) {
			collect(record);
		}
	}

	@Override
	public Collection<TopXRecord> getTopX() {
		List<TopXRecord> sorted = sortedRecords();
		// The view is over a fresh sorted copy, so later collects do not change it; it holds at
		// most maxRecords entries.
		return sorted.subList(0, Math.min(sorted.size(), maxRecords));
	}

	@Override
	public int size() {
		return recordsByPath.size();
	}

	@Override
	public String toString() {
		int size = 10;
		// Lists at most 10 map entries, in hash order.
		return "TopXResponseTimeCollector [size=" + maxRecords + ", records=" + (recordsByPath != null ? joinLimited(recordsByPath.entrySet(), size) : null) + "]";
	}

	private String joinLimited(Collection<?> collection, int maxSize) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[");
		Iterator<?> iterator = collection.iterator();
		int current = 0;
		while (iterator.hasNext() && current < maxSize) {
			if (current > 0) {
				stringBuilder.append(", ");
			}
			stringBuilder.append(iterator.next());
			current++;
		}
		stringBuilder.append("]");
		return stringBuilder.toString();
	}

	/**
	 * Retrieves sorted copy of records map (sorted descending).
	 *
	 * @return List of records sorted from the greatest record to the smallest.
	 */
	private List<TopXRecord> sortedRecords() {
		ArrayList<TopXRecord> sortedList = new ArrayList<TopXRecord>(recordsByPath.values());
		// Descending by average response time, through TopXRecord.compareTo.
		Collections.sort(sortedList, Collections.reverseOrder());
		return sortedList;
	}

	private void checkSizeAndTrimIfNeeded() {
		// Example: with maxRecords 30 the trim runs when the 91st path type arrives and keeps the
		// 60 largest. A dropped path that returns later starts again from its new record alone.
		if (recordsByPath.size() > retentionMultiplier * maxRecords) {
			// make a new map and add there only some of records
			// truncateRecords creates new instance of HashMap
			recordsByPath = truncateRecords(sortedRecords());
		}
	}

	/**
	 * Takes records in iteration order and returns a HashMap keyed by path type that contains at most trimMultiplier * maxRecords
	 * elements.
	 *
	 * @param records records, ordered from the greatest to the smallest
	 * @return HashMap that contains at most trimMultiplier * maxRecords elements
	 */
	private HashMap<String, TopXRecord> truncateRecords(Collection<TopXRecord> records) {
		HashMap<String, TopXRecord> recordsByPath = Maps.newHashMap();
		for (TopXRecord record : records) {
			recordsByPath.put(record.getPathType(), record);
			// Input keys are already distinct, so the map ends with the first trimMultiplier *
			// maxRecords records of the sorted input.
			if (recordsByPath.size() == trimMultiplier * maxRecords) {
				break;
			}
		}
		return recordsByPath;
	}
}
