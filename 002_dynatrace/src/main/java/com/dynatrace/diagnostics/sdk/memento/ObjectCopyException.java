/*
 * Checked exception for a failed copy; copy() wraps the runtime failure in it with a message
 * naming the class.
 */
package com.dynatrace.diagnostics.sdk.memento;

/**
 * Thrown when an object cannot be copied.
 */
public class ObjectCopyException extends Exception {

	private static final long serialVersionUID = 1L;

	public ObjectCopyException(String message) {
		super(message);
	}

	public ObjectCopyException(Throwable cause) {
		super(cause);
	}

	/**
	 * The cause comes first here; the result is the same as the message-first constructor.
	 */
	public ObjectCopyException(Throwable cause, String message) {
		super(message, cause);
	}

	public ObjectCopyException(String message, Throwable cause) {
		super(message, cause);
	}
}
