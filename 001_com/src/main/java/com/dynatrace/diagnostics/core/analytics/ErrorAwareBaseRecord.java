package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;

/**
 * Adds error counters to a record; setters overwrite them, inc methods add n as given, so a
 * negative n lowers the count.
 */
public abstract class ErrorAwareBaseRecord extends BaseRecord implements ErrorAwareRecord {

	private int errorBaseCount = 0;
	private int errorCount = 0;

	/**
	 * @return the amount of errors having occurred for this record
	 */
	@Override
	public int getErrorCount() {
		return errorCount;
	}
	
	/**
	 * @return total amount of cases where error detection occurred
	 */
	@Override
	public int getErrorBaseCount() {
		return errorBaseCount;
	}

	public void setErrorBaseCount(int errorBaseCount) {
		this.errorBaseCount = errorBaseCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public void incErrorBaseCount(int n) {
		this.errorBaseCount += n;
	}

	public void incErrorCount(int n) {
		this.errorCount += n;
	}

}
