/*
 * Keeps one record per distinct path type with no size limit, merging repeats into the record
 * first stored for that type.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UnlimitedTopXCollector implements TopXCollector<TopXRecord> {

	private final Map<String, TopXRecord> recordsByPath;

	public UnlimitedTopXCollector() {
		recordsByPath = new HashMap<String, TopXRecord>();
	}

	@Override
	public void collect(TopXRecord dataPoint) {
		String key = dataPoint.getPathType();
		TopXRecord existingPathResponseTime = recordsByPath.get(key);
		if (existingPathResponseTime == null) {
			recordsByPath.put(key, dataPoint);
		} else {
			// The first record collected for a key becomes the accumulator, so later merges modify
			// the caller's object.
			existingPathResponseTime.merge(dataPoint);
		}
	}

	@Override
	public void collectAll(Collection<TopXRecord> dataPoints) {
		for (TopXRecord dataPoint : dataPoints) {
			collect(dataPoint);
		}
	}

	@Override
	public Collection<TopXRecord> getTopX() {
		// Returns every record as a fresh copy, sorted from highest to lowest average.
		List<TopXRecord> res = new LinkedList<TopXRecord>(recordsByPath.values());
		Collections.sort(res, Collections.reverseOrder());
		return res;
	}

	@Override
	public int size() {
		return recordsByPath.size();
	}
}
