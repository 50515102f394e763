/*
 * Unchecked exception carrying the message of a command-line parsing failure.
 */
package com.dynatrace.diagnostics.cmd.migration.args;

public class ArgumentParsingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ArgumentParsingException(String reason) {
		super(reason);
	}

}
