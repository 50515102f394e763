/*
 * Repository exception for a missing element; the message is passed through unchanged, and the
 * second constructor accepts any Exception as the cause.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

public class ElementDoesNotExistsException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public ElementDoesNotExistsException(String message) {
		super(message);
	}
	
	public ElementDoesNotExistsException(String message, Exception cause) {
		super(message, cause);
	}
}
