package com.dynatrace.diagnostics.sdk.sessions;

/**
 * Finds the meta data of stored sessions.
 */
public interface StoredSessionMetaDataResolver {

	/** The meta data of the session, null if there is no such session. */
	StoredSessionMetaData resolveMetaData(StoredSessionReference sessionReference);
}
