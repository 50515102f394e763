package com.dynatrace.diagnostics.sdk.sessions;

/**
 * Meta data common to all sessions: the time span their data covers and their name.
 */
public abstract class AbstractSessionMetaData {

	/**
	 * @return start of the session's data as a unix time stamp in milliseconds
	 */
	public abstract long getDataStartTime();

	/**
	 * @return end of the session's data as a unix time stamp in milliseconds
	 */
	public abstract long getDataEndTime();

	public abstract String getSessionName();
}
