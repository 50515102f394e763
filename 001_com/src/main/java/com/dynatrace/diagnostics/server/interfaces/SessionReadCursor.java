/*
 * Tracks a read position for each stored session, plus an end time, across repeated reads. Start
 * positions are set, end positions are read back, and prepareNextRun is called between passes; the
 * cursor can also be serialized to a string or cloned.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.Map;

public interface SessionReadCursor { 
	
	public void setReadingStartPositions(Map<StoredSessionReference, Integer> inputSessionStartPositions);
	
	public Map<StoredSessionReference, Integer> getReadingEndPositions();
	
	public void prepareNextRun();
	
	public void setReadingEndTime(long readingEndTime);
	
	public long getReadingEndTime();
	
	public String serialize();

	public SessionReadCursor clone();
	
}
