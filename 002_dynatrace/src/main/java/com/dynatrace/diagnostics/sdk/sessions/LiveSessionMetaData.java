package com.dynatrace.diagnostics.sdk.sessions;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Date;

/**
 * Represents live session meta data, that is, monitored PurePaths currently
 * kept in memory.
 */
public class LiveSessionMetaData extends AbstractSessionMetaData {
	private long dataStartTime;
	private long dataEndTime;
	
	/**
	 * Creates meta data for a live session with the given data start and end time.
	 * 
	 * @param dataStartTime
	 *        meta data start time as a unix time stamp in milliseconds
	 * @param dataEndTime
	 *        meta data end time as a unix time stamp in milliseconds
	 */
	public LiveSessionMetaData(long dataStartTime, long dataEndTime) {
		// Both bounds are stored as given, with no check that start precedes end.
		this.dataStartTime = dataStartTime;
		this.dataEndTime = dataEndTime;
	}

	@Override
	public long getDataEndTime() {
		return this.dataEndTime;
	}

	@Override
	public long getDataStartTime() {
		return this.dataStartTime;
	}

	@Override
	public String getSessionName() {
		// The name is rebuilt on every call from the millisecond bounds, each wrapped in a Date,
		// so it always follows the stored times.
		return new String(TextUtils.merge("Live session between {0} and {1}", new Date(getDataStartTime()), new Date(getDataEndTime())));
	}
	
}
