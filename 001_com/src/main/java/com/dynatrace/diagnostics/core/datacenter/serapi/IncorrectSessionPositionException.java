/*
 * Reports a session reference that points where no entry starts. It keeps the reference, file
 * position and file name both in the message and as fields that callers can read back.
 */
package com.dynatrace.diagnostics.core.datacenter.serapi;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A reference into a session file points to a position where no entry starts.
 */
public class IncorrectSessionPositionException extends SerializationException {

	private static final long serialVersionUID = 1L;

	private final SessionReference sessionReference;

	private final long filePosition;

	private final String sessionFileName;

	public IncorrectSessionPositionException(String message, SessionReference sessionReference, long position, String fileName) {
		// The location is appended to the message, e.g. "bad entry" at position 512 of file "f"
		// gives "bad entry at position 512 of f in session " followed by the reference's own text.
		super(message + " at position " + position + " of " + fileName + " in session " + sessionReference);
		this.sessionReference = sessionReference;
		this.filePosition = position;
		this.sessionFileName = fileName;
	}

	public long getFilePosition() {
		return filePosition;
	}

	public String getSessionFileName() {
		return sessionFileName;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}
}
