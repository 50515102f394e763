/*
 * Orders statistical records oldest first by timestamp; because it is serializable, collections
 * sorted with it stay serializable.
 */
package com.dynatrace.diagnostics.core.timeseries;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders statistical records by ascending timestamp.
 */
public class TimeSeriesRecordComparator implements Comparator<StatisticalRecord>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(StatisticalRecord r1, StatisticalRecord r2) {
		// Long.compare cannot overflow the way subtracting two timestamps could, and equal
		// timestamps give 0.
		return Long.compare(r1.getTimestamp(), r2.getTimestamp());
	}
}
