/*
 * Reports two differing system-profile revision UUIDs. The one-argument constructor keeps the
 * caller's message and leaves both revisions null.
 */
package com.dynatrace.diagnostics.server.shared.exceptions;

import java.util.UUID;

/**
 * Exception to identify revisions mismatches.
 * 
 */
public class RevisionMismatchException extends Exception {
	private static final long serialVersionUID = 1L;
	private UUID workingRevision;
	private UUID requestRevision;

	public RevisionMismatchException(String message) {
		super(message);
	}
	
	/**
	 * The detail text is built only from the two UUIDs; the message argument is not used.
	 */
	public RevisionMismatchException(String message, UUID workingRevision, UUID requestRevision) {
		super("systemprofile revision mismatch: working(" + workingRevision + ") " +
				"!= requested(" + requestRevision + ")");
		this.workingRevision = workingRevision;
		this.requestRevision = requestRevision;
	}
	
	public UUID getRequestRevision() {
		return requestRevision;
	}
	
	public UUID getWorkingRevision() {
		return workingRevision;
	}
}
