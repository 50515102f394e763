package com.dynatrace.diagnostics.core.datacenter.serapi;

/**
 * The reader of a session was closed, or is closing, while it was asked to read.
 */
public class SessionClosedException extends SerializationException {

	private static final long serialVersionUID = 1L;

	public SessionClosedException(String message) {
		super(message);
	}
}
