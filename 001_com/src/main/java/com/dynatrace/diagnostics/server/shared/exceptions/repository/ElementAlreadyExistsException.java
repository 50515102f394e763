/*
 * Repository exception for an element that already exists; the message is passed through
 * unchanged, optionally with the SQLException that caused it.
 */
package com.dynatrace.diagnostics.server.shared.exceptions.repository;

import java.sql.SQLException;

public class ElementAlreadyExistsException extends RepositoryException {

	private static final long serialVersionUID = 1L;

	public ElementAlreadyExistsException(String message) {
		super(message);
	}
	
	public ElementAlreadyExistsException(String msg, SQLException cause) {
		super(msg, cause);
	}
}
