package com.dynatrace.diagnostics.sdk.sessions;

/**
 * Fetches the meta data of a stored session and hands it on once it is there.
 */
public interface SessionMetaDataReceiverInterface {

	/**
	 * Starts fetching the meta data of the session.
	 */
	void receiveSessionMetaData(StoredSessionReference storedSessionReference);

	/**
	 * Called with the meta data, or null if it could not be fetched.
	 */
	void sessionMetaDataReceived(StoredSessionMetaData metaData);
}
