package com.dynatrace.diagnostics.global.exceptions;

import java.io.IOException;

/**
 * A file holds data that does not follow its format, e.g. a wrong magic number.
 */
public class InvalidFileFormatException extends IOException {

	private static final long serialVersionUID = 1L;

	public InvalidFileFormatException(String message) {
		super(message);
	}
}
