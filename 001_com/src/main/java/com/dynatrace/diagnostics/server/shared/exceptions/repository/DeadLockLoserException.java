/*
 * Repository exception raised when the process lost a deadlock; it prefixes the caller's message
 * and keeps the SQLException as the cause.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

import java.sql.SQLException;

public class DeadLockLoserException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public DeadLockLoserException(String message, SQLException cause) {
		super("Process was a deadlock loser see attached message for more details: "+message, cause);
	}
}
