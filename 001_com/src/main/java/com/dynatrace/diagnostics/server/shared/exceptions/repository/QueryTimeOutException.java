/*
 * Repository exception for query timeouts, carrying only a message and no cause.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

/**
 * Exception class for query timeouts.
 */
public class QueryTimeOutException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public QueryTimeOutException(String message) {
		super(message);
	}
}
