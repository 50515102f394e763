package com.dynatrace.diagnostics.util.modern;

import java.io.IOException;

/**
 * Thrown when data is not in the expected format.
 */
public class InvalidDataFormatException extends IOException {

	private static final long serialVersionUID = 3906644206901409585L;

	/**
	 * Construct a new InvalidDataFormatException.
	 */
	public InvalidDataFormatException() {
	}

	/**
	 * Construct a new InvalidDataFormatException containing additional information about the error.
	 * 
	 * @param s detailed information
	 */
	public InvalidDataFormatException(final String s) {
		// As an IOException, a format error can be handled by the same catch as other I/O
		// failures.
		super(s);
	}
}
