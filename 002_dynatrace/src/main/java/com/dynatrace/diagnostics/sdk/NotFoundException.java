package com.dynatrace.diagnostics.sdk;

/**
 * A requested object that does not exist.
 */
public class NotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotFoundException(String message) {
		super(message);
	}
}
