/*
 * Holds the visit counts for one key: total visits, and how many of them bounced, converted or
 * crashed. inc adds one visit, dec takes one away, and incBy adds whole counters during merging.
 * Records are ordered by total count only.
 */
package com.dynatrace.diagnostics.core.analytics.visitsummary;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

public class VisitSummaryRecord extends BaseRecord {

	private VisitSummaryRecordKey key;
	/**
	 * Total visits for the key; inc and dec change it by one for each visit whatever the flags
	 * are.
	 */
	private int count;
	private int bouncedCount;
	private int convertedCount;
	private int crashedCount;

	public VisitSummaryRecord(VisitSummaryRecordKey key) {
		this.key = key;
	}

	/**
	 * Leaves the key null and all counts at zero.
	 */
	public VisitSummaryRecord() {
	}

	public void inc(boolean bounced, boolean converted, boolean crashed) {
		setCount(getCount() + 1);
		if (bounced)
			setBouncedCount(getBouncedCount() + 1);
		if (converted)
			setConvertedCount(getConvertedCount() + 1);
		if (crashed)
			setCrashedCount(getCrashedCount() + 1);
	}
	
	/**
	 * Undoes inc with the same flags: inc(true, false, false) followed by dec(true, false, false)
	 * puts count and bouncedCount back to their earlier values.
	 */
	public void dec(boolean bounced, boolean converted, boolean crashed) {
		setCount(getCount() - 1);
		if (bounced)
			setBouncedCount(getBouncedCount() - 1);
		if (converted)
			setConvertedCount(getConvertedCount() - 1);
		if (crashed)
			setCrashedCount(getCrashedCount() - 1);
	}

	/**
	 * Adds each argument as given with no check, so negative arguments lower the counters.
	 */
	public void incBy(int cnt, int bounced, int converted, int crashed) {
		setCount(getCount() + cnt);
		setBouncedCount(getBouncedCount() + bounced);
		setConvertedCount(getConvertedCount() + converted);
		setCrashedCount(getCrashedCount() + crashed);
	}

	// --- standard methods and accessors below ---------------------------------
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

	public VisitSummaryRecordKey getKey() {
		return key;
	}
	
	public void setKey(VisitSummaryRecordKey key) {
		this.key = key;
	}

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
		return "VisitSummaryRecord [key=" + key + ", count=" + count + "]";
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.VisitSummaryRecord;
	}

	@Override
	public boolean matchesNode(NodeInfoInterface ni) {
		// Always false, so no visit summary record ever matches a node.
		return false;
	}

	@Override
	public int compareTo(Record o) {
		// Compares total counts only, so records with different keys and equal counts compare as
		// 0. The argument is cast to VisitSummaryRecord.
		if (this.count < ((VisitSummaryRecord) o).count)
			return -1;
		else if (this.count == ((VisitSummaryRecord) o).count)
			return 0;
		else
			return 1;
	}
}
