package com.dynatrace.diagnostics.communication.tcp.exception;

import java.io.IOException;

/**
 * An error of the communication layer: a protocol violation, a failed connection or a request
 * that could not be executed.
 */
public class CommunicationException extends IOException {

	private static final long serialVersionUID = 1L;

	public CommunicationException(String message) {
		super(message);
	}

	public CommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
