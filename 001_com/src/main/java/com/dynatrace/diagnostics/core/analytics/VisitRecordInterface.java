/*
 * Describes one visit: client details, start and end, error and failed action counts, and stream
 * counts.
 */
package com.dynatrace.diagnostics.core.analytics;

public interface VisitRecordInterface extends VisitDetailedInformation {
	
	public long getVisitStart();
	public long getVisitEnd();
	
	public int getNumberOfBrowserErrors();
	public int getNumberOfFailedActions();
	public int getAudioStreamCount();
	public int getVideoStreamCount();
}
