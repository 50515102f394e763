package com.dynatrace.diagnostics.server.communication;

/**
 * This exception is thrown when the connection broke while communicating with the backend. It wraps the
 * underlying cause into an unchecked exception.
 */
public class BrokenBackendConnectionException extends RuntimeException {

	/**
	 * Creates the BrokenBackendConnectionException.
	 * 
	 * @param cause the cause of the exception
	 */
	public BrokenBackendConnectionException(java.lang.Throwable cause) {
		// Keeps the cause so it can be inspected through getCause(). Being unchecked, callers on
		// the communication path need not declare it.
		super(cause);
	}

	/**
	 * Creates the BrokenBackendConnectionException with a custom exception message.
	 * 
	 * @param message the message of the exception
	 * @param cause the cause of the exception
	 */
	public BrokenBackendConnectionException(String message, /* Nullable */Throwable cause) {
		// The cause may be null, which leaves only the message.
		super(message, cause);
	}
	
}
