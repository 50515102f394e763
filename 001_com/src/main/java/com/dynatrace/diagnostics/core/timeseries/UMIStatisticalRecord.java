/*
 * Holds min, max, sum and count for one measure identifier at one timestamp, and aggregate folds
 * more partial statistics into it. Equality and hash use only the identifier and the timestamp, so
 * two records with different statistics still compare equal.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public class UMIStatisticalRecord {

	private UniqueMeasureIdentifierInterface uniqueMeasureIdentifier;
	/**
	 * These starting values are neutral for min and max, but the constructor always overwrites
	 * them.
	 */
	private double min = Double.MAX_VALUE;
	private double max = -Double.MAX_VALUE;
	private double sum;
	private int count;
	private long timestamp;

	public UMIStatisticalRecord(UniqueMeasureIdentifierInterface uniqueMeasureIdentifier, double min, double max, double sum, int count, long timestamp) {
		super();
		this.uniqueMeasureIdentifier = uniqueMeasureIdentifier;
		this.min = min;
		this.max = max;
		this.sum = sum;
		this.count = count;
		this.timestamp = timestamp;
	}

	/**
	 * Example: a record with min 3, max 7, sum 10, count 2, combined with min 1, max 5, sum 6,
	 * count 1, becomes min 1, max 7, sum 16, count 3. The timestamp is left unchanged.
	 */
	public void aggregate(double min, double max, double sum, int count) {
		this.min = Math.min(this.min, min);
		this.max = Math.max(this.max, max);
		this.sum += sum;
		this.count += count;
	}

	public UniqueMeasureIdentifierInterface getUniqueMeasureIdentifier() {
		return uniqueMeasureIdentifier;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getSum() {
		return sum;
	}

	public int getCount() {
		return count;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// XOR of the high and low halves folds the long timestamp into an int.
		result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
		result = prime * result + ((uniqueMeasureIdentifier == null) ? 0 : uniqueMeasureIdentifier.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		UMIStatisticalRecord other = (UMIStatisticalRecord) obj;
		if (timestamp != other.timestamp) {
			return false;
		}
		if (uniqueMeasureIdentifier == null) {
			if (other.uniqueMeasureIdentifier != null) {
				return false;
			}
		} else if (!uniqueMeasureIdentifier.equals(other.uniqueMeasureIdentifier)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Prints only the identifier and timestamp and ends with a newline, so joined records
		// print one per line.
		return "UMISR [umi=" + uniqueMeasureIdentifier + ", ts=" + timestamp + "]\n";
	}
}
