/*
 * Repository exception for malformed SQL. Both constructors put a fixed "Malformed SQL occurred"
 * prefix before the caller's text, and the second also keeps the SQLException as the cause.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

import java.sql.SQLException;

/**
 * Exception class for malformed SQL commands
 */
public class BadSQLGrammarException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public BadSQLGrammarException(String message) {
		super("Malformed SQL occurred see exception for details: "+message);
	}

	public BadSQLGrammarException(String message, SQLException cause) {
		super("Malformed SQL occurred see exception for details: "+message, cause);
	}
}
