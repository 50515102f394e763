/*
 * Contract driven by AutoSensorAnalytics: rank each method record, then decide its inclusion by
 * its API's detail type.
 */
package com.dynatrace.diagnostics.core.analytics.autosensor;

public interface Algorithm {
	public void calculateRanking(MethodStatRecord record);
	public void decideIncludeExclude(MethodStatRecord record, APIStatRecord.DetailType type);
	public void setThresholds(Thresholds thresholds);

}
