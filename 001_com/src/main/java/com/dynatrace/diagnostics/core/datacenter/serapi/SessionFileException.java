package com.dynatrace.diagnostics.core.datacenter.serapi;

/**
 * A session file cannot be opened, with the reason why.
 */
public class SessionFileException extends SerializationException {

	private static final long serialVersionUID = 1L;

	public enum Reason {
		Unknown,
		SessionDoesNotExist,
		SessionFileWasClosedForever
	}

	private final Reason reason;

	public SessionFileException(String message, Reason reason) {
		super(message);
		this.reason = reason;
	}

	public Reason getReason() {
		return reason;
	}
}
