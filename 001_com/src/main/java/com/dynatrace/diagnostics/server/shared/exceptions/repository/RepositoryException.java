package com.dynatrace.diagnostics.server.shared.exceptions.repository;

/**
 * Base of the exceptions the repository (performance warehouse) access throws; unchecked, as the
 * repository readers throw it through interfaces that do not declare it.
 */
public class RepositoryException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RepositoryException(String message) {
		super(message);
	}

	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
