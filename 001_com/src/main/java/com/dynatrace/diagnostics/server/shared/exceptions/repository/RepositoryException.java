package com.dynatrace.diagnostics.server.shared.exceptions.repository;

/**
 * Base of the exceptions the repository (performance warehouse) access throws.
 */
public class RepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryException(String message) {
		super(message);
	}

	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
