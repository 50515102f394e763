/*
 * Holds the visit counters for one VisitSummaryLightRecordKey: total visits, plus bounced,
 * converted and crashed visits. inc and dec adjust them for a single visit, and incBy adds the
 * totals of another record during merging. compareTo orders records by total count only.
 */
package com.dynatrace.diagnostics.core.analytics.visitsummarylight;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

public class VisitSummaryLightRecord extends BaseRecord{
	private VisitSummaryLightRecordKey key;

	private int count;
	private int bouncedCount;
	private int convertedCount;
	private int crashedCount;

	public VisitSummaryLightRecord(VisitSummaryLightRecordKey key) {
		this.key = key;
	}

	public VisitSummaryLightRecord() {
	}

	/**
	 * Each call adds one to count and one to each counter whose flag is set.
	 */
	public void inc(boolean bounced, boolean converted, boolean crashed) {
		setCount(getCount() + 1);
		if (bounced) {
			setBouncedCount(getBouncedCount() + 1);
		}
		if (converted) {
			setConvertedCount(getConvertedCount() + 1);
		}
		if (crashed) {
			setCrashedCount(getCrashedCount() + 1);
		}
	}

	/**
	 * Exact reverse of inc for the same flags. Counters go below zero if it is called for a visit
	 * that was never added.
	 */
	public void dec(boolean bounced, boolean converted, boolean crashed) {
		setCount(getCount() - 1);
		if (bounced) {
			setBouncedCount(getBouncedCount() - 1);
		}
		if (converted) {
			setConvertedCount(getConvertedCount() - 1);
		}
		if (crashed) {
			setCrashedCount(getCrashedCount() - 1);
		}
	}

	/**
	 * Adds another record's totals; negative arguments subtract.
	 */
	public void incBy(int count, int bouncedCount, int convertedCount, int crashedCount) {
		setCount(getCount() + count);
		setBouncedCount(getBouncedCount() + bouncedCount);
		setConvertedCount(getConvertedCount() + convertedCount);
		setCrashedCount(getCrashedCount() + crashedCount);
	}

	public int getCount() {
		return count;
	}

	public int getBouncedCount() {
		return bouncedCount;
	}

	public int getConvertedCount() {
		return convertedCount;
	}

	public int getCrashedCount() {
		return crashedCount;
	}

	public VisitSummaryLightRecordKey getKey() {
		return key;
	}

	public void setKey(VisitSummaryLightRecordKey key) {
		this.key = key;
	}

	/**
	 * Package-private, unlike the other setters, so only code in this package can set the total
	 * count.
	 */
	void setCount(int count) {
		this.count = count;
	}

	public void setBouncedCount(int bouncedCount) {
		this.bouncedCount = bouncedCount;
	}

	public void setConvertedCount(int convertedCount) {
		this.convertedCount = convertedCount;
	}

	public void setCrashedCount(int crashedCount) {
		this.crashedCount = crashedCount;
	}

	@Override
	public String toString() {
		// Prints only the key and total count; the other counters are left out.
		return "VisitSummaryLightRecord [key=" + key + ", count=" + count + "]";
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.VisitSummaryLightRecord;
	}

	@Override
	public boolean matchesNode(NodeInfoInterface node) {
		return false;
	}

	@Override
	public int compareTo(Record compareTo) {
		// The argument is cast to VisitSummaryLightRecord, so comparing with any other Record type
		// throws ClassCastException. Example: counts 3 vs 5 give -1, 5 vs 5 give 0, and 7 vs 5
		// give 1.
		if (this.count < ((VisitSummaryLightRecord)compareTo).count) {
			return -1;
		}
		if (this.count == ((VisitSummaryLightRecord)compareTo).count) {
			return 0;
		}

		return 1;
	}
}
