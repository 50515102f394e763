/*
 * Holds export data for one business transaction: measure sums keyed by name and splitting values
 * keyed by name.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import java.util.HashMap;
import java.util.Map;

public class BusinessTransactionData {
	private Map<String, Double> measures;
	private Map<String, String> splittings;

	public final Map<String, Double> getMeasures() {
		return measures;
	}
	/**
	 * Keeps only each statistic's sum and drops count, min and max. The two named keys are
	 * skipped. For example, {"Visit+Count": sum 3, "Revenue": sum 12.5} becomes {"Revenue": 12.5}.
	 * Each call replaces the old map rather than merging into it, and a null argument throws.
	 */
	public final void setMeasures(Map<String, ExecutionStatistics> measures) {
		this.measures = new HashMap<String, Double>();
		for (Map.Entry<String, ExecutionStatistics> entry : measures.entrySet()) {
			if (entry.getKey().equals("Visit+Count")) continue; // ignore visit count
			if (entry.getKey().equals("Page+Action+PurePath+Response+Time")) continue;
			this.measures.put(entry.getKey(), entry.getValue().getSum());
		}
	}
	public final Map<String, String> getSplittings() {
		return splittings;
	}
	public final void setSplittings(Map<String, String> splittings) {
		this.splittings = splittings;
	}
}
