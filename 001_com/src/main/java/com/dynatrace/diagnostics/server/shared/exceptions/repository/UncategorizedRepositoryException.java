/*
 * Repository exception for problems that no more specific subclass covers; the message and cause
 * are passed through unchanged.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

/**
 * Exception class for unhandled problems
 *
 */
public class UncategorizedRepositoryException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public UncategorizedRepositoryException(String message, Exception cause) {
		super(message, cause);
	}

    /**
     * Uses the fixed message "Unexpected exception" when only a cause is given.
     */
    public UncategorizedRepositoryException(Exception cause) {
        this("Unexpected exception", cause);
    }
}
