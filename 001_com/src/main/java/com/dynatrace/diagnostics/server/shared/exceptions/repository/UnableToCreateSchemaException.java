/*
 * Repository exception for failed schema creation, carrying only an unprefixed message.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

public class UnableToCreateSchemaException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public UnableToCreateSchemaException(String message) {
		super(message);
	}
}
