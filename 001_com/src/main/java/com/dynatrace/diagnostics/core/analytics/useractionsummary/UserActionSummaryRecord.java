package com.dynatrace.diagnostics.core.analytics.useractionsummary;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

/**
 * Holds sums, not averages. apdexCount counts only actions that had an apdex, e.g. apdex 2.5 over
 * apdexCount 3 gives a mean of about 0.83.
 */
public class UserActionSummaryRecord extends BaseRecord {
	private UserActionSummaryRecordKey key;
	private long count;
	private long withErrorCount;
	private double responseTime;
	private double thirdPartyTime;
	private double cdnTime;
	private double apdex;
	private long apdexCount;

	/**
	 * Leaves key null. The serializer fills the fields and then calls setKey.
	 */
	public UserActionSummaryRecord() {
	}

	/**
	 * Construction of item
	 * 
	 * @param p_key: initial key defining record.
	 */
	public UserActionSummaryRecord(UserActionSummaryRecordKey p_key) {
		key = p_key;
		count = 0;
		withErrorCount = 0;
		responseTime = 0;
		thirdPartyTime = 0;
		cdnTime = 0;
		apdex = 0;
		apdexCount = 0;
	}

	/**
	 * Increments item fields based on the given parameters. 
	 * 
	 * @param withError increment "withErrorCount" if set to true.
	 * @param responseTime increments if greater value than 0.
	 * @param thirdPartyTime increments if greater value than 0.
	 * @param cdnTime increments if greater value than 0.
	 * @param apdex increments apdex and apdexCount unless it is -1.
	 */
	public void inc(boolean withError, double responseTime, double thirdPartyTime, double cdnTime, double apdex) {
		// Counted even when a time is skipped. For example, a 400 ms action plus a crash with -1
		// gives count 2 and responseTime 400.
		count++;
		if (withError) {
			withErrorCount++;
		}

		if (responseTime > 0) {
			this.responseTime += responseTime;
		}

		if (thirdPartyTime > 0) {
			this.thirdPartyTime += thirdPartyTime;
		}

		if (cdnTime > 0) {
			this.cdnTime += cdnTime;
		}

		// Exact comparison with the -1 sentinel. Any other value, including 0 or negatives, is
		// summed and counted.
		if (apdex != -1.0d) {
			this.apdex += apdex;
			apdexCount++;
		}
	}

	/**
	 * Increments current record with values from parameters.
	 * 
	 * @param incCount increment of count.
	 * @param incWithErrorCount increment of withErrorCount.
	 * @param incResponseTime increment of responseTime.
	 * @param incThirdPartyTime increment of thirdPartyTime.
	 * @param incCdnTime increment of cdnTime.
	 * @param incApdex increment of apdex.
	 * @param incApdexCount increment of apdexCount.
	 */
	public void incBy(long incCount, long incWithErrorCount, double incResponseTime, double incThirdPartyTime, double incCdnTime, double incApdex, long incApdexCount) {
		// Adds totals as given, with no filtering. Used to merge records that were already
		// aggregated.
		count += incCount;
		withErrorCount += incWithErrorCount;
		responseTime += incResponseTime;
		thirdPartyTime += incThirdPartyTime;
		cdnTime += incCdnTime;
		apdex += incApdex;
		apdexCount += incApdexCount;
	}

	public long getCount() {
		return count;
	}

	public long getWithErrorCount() {
		return withErrorCount;
	}

	public double getResponseTime() {
		return responseTime;
	}

	public double getThirdPartyTime() {
		return thirdPartyTime;
	}

	public double getCdnTime() {
		return cdnTime;
	}

	public double getApdex() {
		return apdex;
	}

	public long getApdexCount() {
		return apdexCount;
	}

	public UserActionSummaryRecordKey getKey() {
		return key;
	}

	public void setKey(UserActionSummaryRecordKey key) {
		this.key = key;
	}

	/**
	 * Sets count
	 * 
	 * @param count
	 */
	void setCount(long count) {
		this.count = count;
	}

	/**
	 * Sets withErrorCount
	 * 
	 * @param withErrorCount
	 */
	void setWithErrorCount(long withErrorCount) {
		this.withErrorCount = withErrorCount;
	}

	/**
	 * Sets responseTime
	 * 
	 * @param responseTime
	 */
	void setResponseTime(double responseTime) {
		this.responseTime = responseTime;
	}

	/**
	 * Sets thirdPartyTime
	 * 
	 * @param thirdPartyTime
	 */
	void setThirdPartyTime(double thirdPartyTime) {
		this.thirdPartyTime = thirdPartyTime;
	}

	/**
	 * Sets cdnTime
	 * 
	 * @param cdnTime
	 */
	void setCdnTime(double cdnTime) {
		this.cdnTime = cdnTime;
	}

	/**
	 * Sets total apdex
	 * 
	 * @param apdex
	 */
	void setApdex(double apdex) {
		this.apdex = apdex;
	}

	/**
	 * Sets total apdex count
	 * 
	 * @param apdexCount
	 */
	void setApdexCount(long apdexCount) {
		this.apdexCount = apdexCount;
	}

	@Override
	public String toString() {
		return "ActionSummaryRecord [key=" + key + ", count=" + count + ", withErrorCount=" + withErrorCount + ", responseTime=" + responseTime + ", thirdPartyTime=" + thirdPartyTime
				+ ", cdnTime=" + cdnTime + ", apdex=" + apdex + ", apdexCount=" + apdexCount + "]";
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.UserActionSummaryRecord;
	}

	@Override
	public boolean matchesNode(NodeInfoInterface nii) {
		return false;
	}

	@Override
	public int compareTo(Record record) {
		// Orders by count only. Records with equal counts compare as 0 whatever their keys. The
		// argument must be a UserActionSummaryRecord, or the cast throws.
		if (this.count < ((UserActionSummaryRecord) record).count) {
			return -1;
		} else if (this.count == ((UserActionSummaryRecord) record).count) {
			return 0;
		} else {
			return 1;
		}
	}
}
