package com.dynatrace.diagnostics.server.shared.exceptions.repository;

import java.sql.SQLException;

/**
 * Exception class for lock could not be aquired problems 
 */
public class CannotAquireLockException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public CannotAquireLockException(String message, SQLException cause) {
		// The fixed prefix is always prepended, so callers pass only the detail.
		super("Unable to obtain a lock see message for further details: "+message, cause);
	}
}
