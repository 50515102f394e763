/*
 * Orders Double chart records ascending by y value using Double.compare, through the single
 * stateless shared INSTANCE.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import java.util.Comparator;

public final class ChartRecordValueComparator implements Comparator<ChartRecord<Double>> {
	public static final ChartRecordValueComparator INSTANCE = new ChartRecordValueComparator();

	@Override public int compare(ChartRecord<Double> o1, ChartRecord<Double> o2) {
		// null values are not allowed
		return Double.compare(o1.getY(), o2.getY());
	}
}
