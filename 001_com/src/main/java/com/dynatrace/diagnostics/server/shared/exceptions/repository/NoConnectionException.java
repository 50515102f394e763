/*
 * Repository exception for a missing connection; the message is used unchanged, with or without
 * the SQLException that caused it.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

import java.sql.SQLException;

public class NoConnectionException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public NoConnectionException(String message) {
		super(message);
	}
	
	public NoConnectionException(String message, SQLException cause) {
		super(message, cause);
	}

}
