package com.dynatrace.diagnostics.core.analytics;

/**
 * Records reporting how many cases were checked for errors and how many failed.
 */
public interface ErrorAwareRecord {
	
	/** @return error cases detected/reported **/
	public int getErrorBaseCount();
	
	/** @return number of errors detected in all error cases **/
	public int getErrorCount();
}
