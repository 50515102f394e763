package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

import java.io.IOException;

/**
 * The common interface for a session reading job executed for one session. Provides neither sequential
 * nor random access, but access to common information required by a job for setup.
 * 
 * @see SessionPullInterface
 */
public interface BaseSessionReaderInterface<TSessionMetaData extends StoredSessionMetaData> {

	/**
	 * Closes the resources that belong to the session job.
	 *
	 * @throws IOException
	 */
	public void close() throws IOException;

	/**
	 * Identifies the single session this job reads.
	 */
	public SessionReference getSessionReference();

}
