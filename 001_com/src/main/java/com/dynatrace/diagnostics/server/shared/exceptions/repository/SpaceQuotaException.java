package com.dynatrace.diagnostics.server.shared.exceptions.repository;

import java.sql.SQLException;

/**
 * Exception class to indicate space quotas being exceeded
 */
public class SpaceQuotaException extends RepositoryException {
	
	private static final long serialVersionUID = 1L;

	public SpaceQuotaException(String message, SQLException cause) {
		// The prefix ends with a space but no colon before the appended message.
		super("Space quota exceeded see attached message for details "+message, cause);
	}
}
