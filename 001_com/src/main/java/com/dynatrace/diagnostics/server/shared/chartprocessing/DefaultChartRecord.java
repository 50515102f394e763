/*
 * Holds one chart point with a fixed timestamp and a replaceable value. Ordering and the range
 * test use the timestamp alone, while equality and hashing use both timestamp and value.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Objects;

/**
 * A plain chart record: a timestamp and a value of any type. Records order by timestamp.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DefaultChartRecord<T> implements ChartRecord<T> {

	private static final long serialVersionUID = 1L;

	private final long x;
	private T y;

	public DefaultChartRecord(long x, T y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public long getX() {
		return x;
	}

	@Override
	public T getY() {
		return y;
	}

	@Override
	public void setY(T y) {
		this.y = y;
	}

	@Override
	public boolean isWithin(long start, long end) {
		// The range is half-open: with start 0 and end 60, x = 0 is inside and x = 60 is not.
		return x >= start && x < end;
	}

	@Override
	public ChartRecordType getChartRecordType() {
		return ChartRecordType.defaultRecord;
	}

	@Override
	public int compareTo(ChartRecord<T> o) {
		// Two records with equal x and different y compare as 0 even though equals says they
		// differ.
		return Long.compare(x, o.getX());
	}

	@SuppressWarnings("unchecked")
	@Override
	public DefaultChartRecord<T> clone() {
		try {
			// Object.clone copies fields shallowly, so the clone shares the same y object.
			return (DefaultChartRecord<T>) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int hashCode() {
		return 31 * Long.hashCode(x) + Objects.hashCode(y);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass rather than instanceof keeps a subclass instance from equalling a plain record.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DefaultChartRecord<?> other = (DefaultChartRecord<?>) obj;
		return x == other.x && Objects.equals(y, other.y);
	}

	@Override
	public String toString() {
		return "DefaultChartRecord [x=" + x + ", y=" + y + "]";
	}
}
