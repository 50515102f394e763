/*
 * Repository exception for data integrity violations: it puts a fixed prefix before the message
 * and keeps the originating SQLException as the cause.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

import java.sql.SQLException;

/**
 * Exception class for data integrity violations.
 */
public class DataIntegrityException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public DataIntegrityException(String message, SQLException cause) {
		super("Data integrity violation occurred see attached message for details : "+message, cause);
	}

}
