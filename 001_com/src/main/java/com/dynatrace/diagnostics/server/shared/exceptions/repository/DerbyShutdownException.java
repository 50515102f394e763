package com.dynatrace.diagnostics.server.shared.exceptions.repository;

/**
 * Thrown when access on a shutdown derby occurs
 */
public class DerbyShutdownException extends RepositoryException {
	private static final long serialVersionUID = 1L;

	public DerbyShutdownException(String message) {
		// The message is passed through unchanged, unlike the prefixed SQL-related exceptions.
		super(message);
	}
}
