package com.dynatrace.diagnostics.util.modern.exceptions;

import java.io.IOException;

/**
 * Data of a format version that this code cannot read or write.
 */
public class UnsupportedVersionException extends IOException {

	private static final long serialVersionUID = 1L;

	public UnsupportedVersionException(String message) {
		super(message);
	}

	public UnsupportedVersionException(String message, Throwable cause) {
		super(message, cause);
	}
}
