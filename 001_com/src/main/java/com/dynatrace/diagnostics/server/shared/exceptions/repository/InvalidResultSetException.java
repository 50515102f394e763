/*
 * Repository exception for invalid result set access; the constructor puts a fixed explanation
 * before the caller's message and keeps the SQLException cause.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

import java.sql.SQLException;

/**
 * Thrown when an invalid resultset access occurs
 */
public class InvalidResultSetException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public InvalidResultSetException(String message, SQLException cause) {
		super("Accessed a result set in an invalid fashion, see exception message for more details: "+message, cause);
	}
}
