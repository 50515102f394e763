/*
 * Holds a mutable aggregate for one time slot: the min, max, sum and count of float values at a
 * timestamp. It can be copied from another record, built from explicit values, or merged from a
 * list of records. getAvg derives the mean, and equals compares the float fields after rounding
 * them to nine decimal places.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.util.ExceptionHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultTimeSeriesRecord implements StatisticalRecord {

	private static final long zeroTimestamp = 0;
	private static final Logger logger = Logger.getLogger(DefaultTimeSeriesRecord.class.getName());

	/**
	 * These starting extremes let the first merged record's min and max replace them; the copy and
	 * value constructors overwrite them.
	 */
	private float min = Float.MAX_VALUE;
	private float max = -Float.MAX_VALUE;
	private float sum;
	private int count;
	private long timestamp;
	/**
	 * This static flag is shared by all instances, so the count<=0 message and its stack trace are
	 * logged at most once per loaded class.
	 */
	private static boolean defectWarningLogged = false; 

	/**
	 * Creates a clone of the given StatisticalRecord
	 * @param srecord
	 */
	public DefaultTimeSeriesRecord(StatisticalRecord srecord) {
		min = srecord.getMin();
		max = srecord.getMax();
		sum = srecord.getSum();
		count = srecord.getCount();
		timestamp = srecord.getTimestamp();
	}
	
	public DefaultTimeSeriesRecord(float min, float max, float sum, int count, long timestamp) {
		// A record with count<=0 is still built from the given values; the check only logs.
		if (count <= 0 && !defectWarningLogged) {
			defectWarningLogged = true;
			logger.log(Level.FINE, "creating TimeSeriesRecord with count<=0 indicates defective business logic");
			logger.fine(ExceptionHelper.stackTraceToString(new Throwable()));
		}
		
		this.min = min;
		this.max = max;
		this.sum = sum;
		this.count = count;
		this.timestamp = timestamp;
	}
	
	/**
	 * Skips null records and records with count<=0, and takes the latest timestamp. For example,
	 * (min 1, max 5, sum 6, count 2, t 100) and (min 0, max 3, sum 3, count 1, t 200) give min 0,
	 * max 5, sum 9, count 3 and t 200. With no usable input, the result has count 0, sum 0,
	 * timestamp Long.MIN_VALUE and the starting min and max.
	 */
	public DefaultTimeSeriesRecord(List<StatisticalRecord> recordsToAggregate) {
		this.sum = 0;
		this.count = 0;
		this.timestamp = Long.MIN_VALUE;

		for (StatisticalRecord currentRecord : recordsToAggregate) {
			if (currentRecord == null || currentRecord.getCount() <= 0)
				continue;

			this.sum += currentRecord.getSum();
			this.count += currentRecord.getCount();
			this.timestamp = Math.max(this.timestamp, currentRecord.getTimestamp());
			
			this.min = Math.min(this.min, currentRecord.getMin());
			this.max = Math.max(this.max, currentRecord.getMax());			
		}
	}

	@Override
	public float getMin() {
		return min;
	}

	public void setMin(float min) {
		this.min = min;
	}

	@Override
	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		this.max = max;
	}

	@Override
	public float getSum() {
		return sum;
	}

	public void setSum(float sum) {
		this.sum = sum;
	}

	@Override
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public float getAvg() {
		// Returns NaN when count is 0. Otherwise, for example, sum 9 with count 3 gives 3.
		return (count > 0 ? sum / (float) count : Float.NaN);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + count;
		long maxBits = Float.floatToIntBits(max);
		result = prime * result + (int) (maxBits ^ (maxBits >>> 32));
		long minBits = Float.floatToIntBits(min);
		result = prime * result + (int) (minBits ^ (minBits >>> 32));
		long sumBits = Float.floatToIntBits(sum);
		result = prime * result + (int) (sumBits ^ (sumBits >>> 32));
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultTimeSeriesRecord other = (DefaultTimeSeriesRecord) obj;
		if (count != other.count)
			return false;
		// new BigDecimal(float) throws NumberFormatException for NaN or infinite values, so such a
		// field makes equals throw.
		if (!roundedEquals(max, other.max))
			return false;
		if (!roundedEquals(min, other.min))
			return false;
		if (!roundedEquals(sum, other.sum))
			return false;
		if (timestamp != other.timestamp)
			return false;
		return true;
	}

	private boolean roundedEquals(float floatValue1, float floatValue2) {
		return new BigDecimal(floatValue1).setScale(9, BigDecimal.ROUND_HALF_UP)
				.equals(new BigDecimal(floatValue2).setScale(9, BigDecimal.ROUND_HALF_UP));
	}

	@Override
	public String toString() {
		// Date.toString formats the timestamp in the JVM's default time zone.
		return "MIN: " + getMin() + " MAX: " + getMax() + " SUM: " + getSum() + " CNT: " + getCount() + " TIMESTAMP: " + (new Date(getTimestamp())).toString();
	}

}
