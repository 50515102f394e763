package com.dynatrace.diagnostics.server.shared.chartprocessing;

import java.io.Serializable;

/**
 * One point of a chart series: a timestamp (x) and a value (y).
 */
public interface ChartRecord<T> extends Comparable<ChartRecord<T>>, Serializable, Cloneable {

	/**
	 * The kind of a record. Serializers store it by its ordinal.
	 */
	enum ChartRecordType {
		defaultRecord, incidentRecord, statisticalRecord;

		public static ChartRecordType fromOrd(int ord) {
			return values()[ord];
		}
	}

	long getX();

	T getY();

	void setY(T y);

	/**
	 * @return true if x lies in [start, end)
	 */
	boolean isWithin(long start, long end);

	ChartRecordType getChartRecordType();

	ChartRecord<T> clone();
}
