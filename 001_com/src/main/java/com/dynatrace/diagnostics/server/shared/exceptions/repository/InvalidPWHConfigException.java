/*
 * Repository exception whose message is passed through unchanged, with an optional cause of any
 * Exception type.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

public class InvalidPWHConfigException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public InvalidPWHConfigException(String message) {
		super(message);
	}
	
	public InvalidPWHConfigException(String msg, Exception cause) {
		super(msg, cause);
	}
}
