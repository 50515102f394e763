package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Last10Sec;

public class ExecPathHelper {

	/**
	 * Returns true when filtering is off, or when the path starts after timeframeEnd, or exits
	 * before timeframeStart, or its rounded exit lies after timeframeEnd.
	 */
	public static boolean filterPurePathWithinEndTime(double purePathStartTime, double nodeTime, boolean filterPurePathTimeframeEnd, long timeframeStart, long timeframeEnd) {
		if(!filterPurePathTimeframeEnd) {
			return true;
		}
		
		// check start time of pure path
		if(purePathStartTime > timeframeEnd) {
			return true;
		}
		
		// check end time of pure path
		long exitTimeOfPurePath = (long)nodeTime;
		if(exitTimeOfPurePath < timeframeStart) {
			return true;
		}
		
		// round the exit time down to the start of its bucket interval
		final long l = Last10Sec.getInstance().getDuration();
		// Example: with a duration of 10000, an exit of 12345 becomes 10000.
		exitTimeOfPurePath = ((exitTimeOfPurePath / l) * l);
		if(exitTimeOfPurePath > timeframeEnd) {
			return true;
		}
		
		return false;
	}
	
}
