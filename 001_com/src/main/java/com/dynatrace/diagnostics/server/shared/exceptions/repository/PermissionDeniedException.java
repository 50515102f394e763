/*
 * Repository exception for denied permissions; it prefixes the message with "Permission denied."
 * and accepts any Exception as the cause.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

/**
 * Exception class for permissiondenied problems
 *
 */
public class PermissionDeniedException extends RepositoryException {

	private static final long serialVersionUID = 0L;

	public PermissionDeniedException(String message, Exception cause) {
		super("Permission denied. Check exception for details: "+message, cause);
	}
}
