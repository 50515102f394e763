package com.dynatrace.diagnostics.server.shared.chartprocessing;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders chart records by ascending timestamp (x), whatever their value type.
 */
public class ChartRecordComparator implements Comparator<ChartRecord<?>>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(ChartRecord<?> o1, ChartRecord<?> o2) {
		return Long.compare(o1.getX(), o2.getX());
	}
}
