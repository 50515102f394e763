package com.dynatrace.diagnostics.server.shared;

/**
 * Configuration or data entered for this path selector are invalid.
 */
public class InvalidExecPathSelectorException extends RuntimeException {

	/**
	 * Fixed serialization id. The exception is unchecked, so throwers need not declare it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param msg the exception message
	 */
	public InvalidExecPathSelectorException(final String msg) {
		super(msg);
	}
}
