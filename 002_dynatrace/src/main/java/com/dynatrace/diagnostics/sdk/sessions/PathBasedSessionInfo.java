package com.dynatrace.diagnostics.sdk.sessions;

import java.io.File;

/**
 * The meta data of a stored session whose content is recorded paths: PurePaths or visits.
 */
public abstract class PathBasedSessionInfo extends StoredSessionMetaData {

	protected PathBasedSessionInfo() {
	}

	protected PathBasedSessionInfo(StoredSessionType type, File directory, String alias, String uniqueSessionId) {
		super(type, directory, alias, uniqueSessionId);
	}

	/** Whether the session's files store their references compressed. */
	public abstract boolean getFileReferenceCompression();
}
