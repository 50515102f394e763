/*
 * Holds the aggregated counters for one page key: visit count, bounces, conversions, failures,
 * per-zone counts and a summed response time. Analyzers call inc once per visit, merging calls
 * incBy with another record's totals, and dec reverses one visit. Records are ordered by count
 * alone.
 */
package com.dynatrace.diagnostics.core.analytics.pages;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

public class PageRecord extends BaseRecord {
	private PageRecordKey key;
	private int count;
	private int bouncedCount;
	private int convertedCount;
	private int failedCount;
	/**
	 * This is a running sum, not an average; for example, 300.0 over a count of 3 gives a mean of
	 * 100.0.
	 */
	private double responseTime;
	/**
	 * Indexed by Zone.ordinal(), so any zone whose ordinal is four or more would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] zoneCounts;

	public PageRecord(PageRecordKey key) {
		this.zoneCounts = new int[4];
		this.key = key;
	}

	/**
	 * Leaves key null; the serializer uses this constructor and sets the key after reading.
	 */
	public PageRecord() {
		this.zoneCounts = new int[4];
	}

	/**
	 * Adds one visit: count and the visit's zone slot each rise by one, each true flag adds one to
	 * its counter, and responseTime is added to the sum.
	 */
	public void inc(Zone zone, boolean bounced, boolean converted, boolean failed, double responseTime) {
		setCount(getCount() + 1);
		setZoneCount(zone, getZoneCount(zone) + 1);
		if (bounced) {
			setBouncedCount(getBouncedCount() + 1);
		}
		if (converted) {
			setConvertedCount(getConvertedCount() + 1);
		}
		if (failed) {
			setFailedCount(getFailedCount() + 1);
		}
		setResponseTime(getResponseTime() + responseTime);
	}

	/**
	 * Reverses inc called with the same arguments; counters are not clamped at zero.
	 */
	public void dec(Zone zone, boolean bounced, boolean converted, boolean failed, double responseTime) {
		setCount(getCount() - 1);
		setZoneCount(zone, getZoneCount(zone) - 1);
		if (bounced) {
			setBouncedCount(getBouncedCount() - 1);
		}
		if (converted) {
			setConvertedCount(getConvertedCount() - 1);
		}
		if (failed) {
			setFailedCount(getFailedCount() - 1);
		}
		setResponseTime(getResponseTime() - responseTime);
	}

	/**
	 * zoneCountsDiff is read at each zone's ordinal, so it needs entries at all four positions.
	 */
	public void incBy(int countDiff, int[] zoneCountsDiff, int bouncedCountDiff, int convertedCountDiff, int failedCountsDiff, double responseTimeDiff) {
		setCount(getCount() + countDiff);
		setZoneCount(Zone.SATISFIED, getZoneCount(Zone.SATISFIED) + zoneCountsDiff[Zone.SATISFIED.ordinal()]);
		setZoneCount(Zone.TOLERATING, getZoneCount(Zone.TOLERATING) + zoneCountsDiff[Zone.TOLERATING.ordinal()]);
		setZoneCount(Zone.FRUSTRATED, getZoneCount(Zone.FRUSTRATED) + zoneCountsDiff[Zone.FRUSTRATED.ordinal()]);
		setZoneCount(Zone.UNKNOWN, getZoneCount(Zone.UNKNOWN) + zoneCountsDiff[Zone.UNKNOWN.ordinal()]);
		setBouncedCount(getBouncedCount() + bouncedCountDiff);
		setConvertedCount(getConvertedCount() + convertedCountDiff);
		setFailedCount(getFailedCount() + failedCountsDiff);
		setResponseTime(getResponseTime() + responseTimeDiff);
	}

	public int getZoneCount(Zone zone) {
		return zoneCounts[zone.ordinal()];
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

	public int getFailedCount() {
		return failedCount;
	}

	public double getResponseTime() {
		return responseTime;
	}

	public PageRecordKey getKey() {
		return key;
	}

	public void setKey(PageRecordKey key) {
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

	public void setFailedCount(int failedCount) {
		this.failedCount = failedCount;
	}

	public void setZoneCount(Zone zone, int zoneCount) {
		zoneCounts[zone.ordinal()] = zoneCount;
	}

	public void setResponseTime(double responseTime) {
		this.responseTime = responseTime;
	}

	@Override
	public String toString() {
		return "PageRecord [key=" + key + ", count=" + count + "]";
	}

	//
	// Record
	//
	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.PageRecord;
	}

	@Override
	public boolean matchesNode(NodeInfoInterface node) {
		return false;
	}

	/**
	 * Compares by count only, so records with equal counts but different keys give 0; o must be a
	 * PageRecord, or the cast throws.
	 */
	@Override
	public int compareTo(Record o) {
		if (count < ((PageRecord) o).count) {
			return -1;
		}
		if (count == ((PageRecord) o).count) {
			return 0;
		}
		return 1;
	}
}
