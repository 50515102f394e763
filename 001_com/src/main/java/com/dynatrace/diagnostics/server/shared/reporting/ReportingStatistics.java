/*
 * Counts events per string key in a concurrent map, adding each increment to a total kept under a
 * reserved key.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportingStatistics {
	private ConcurrentMap<String, AtomicInteger> counters = new ConcurrentHashMap<String, AtomicInteger>();
	public static final String OVERALL = "<OVERALL>";

	public ConcurrentMap<String, AtomicInteger> getCounters() {
		return counters;
	}

	public void increaseCounter(String key) {
		// putIfAbsent keeps only one counter per key when threads race on a new key, so no
		// increment is lost.
		counters.putIfAbsent(key, new AtomicInteger());
		counters.get(key).incrementAndGet();
		counters.putIfAbsent(OVERALL, new AtomicInteger());
		counters.get(OVERALL).incrementAndGet();
	}
}
