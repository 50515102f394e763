package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

/**
 * An exception to notify about a unsupported state for a
 * sessions that is in state IN_PROGRESS
 * 
 */
public class UnsupportedInProgressSession extends UnsupportedOperationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a UnsupportedInProgressSession with the specified detail message
	 * @param message
	 */
	public UnsupportedInProgressSession(String message) {
		// StoredSessionDiskCheckWorker logs only this message and skips the session.
		super(message);
	}

}
