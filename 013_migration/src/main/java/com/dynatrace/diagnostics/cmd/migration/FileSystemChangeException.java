package com.dynatrace.diagnostics.cmd.migration;

import java.io.IOException;

/**
 * A problem that occurred during file system change of e.g. a delete or copy operation.
 */
public class FileSystemChangeException extends IOException {
	

	/**
	 * Constructor
	 * @param message String
	 */
	public FileSystemChangeException(final String message) {
		// This is a checked IOException subtype, and execute() catches it separately so that the
		// filesystem checklist is printed before its message.
		super(message);
	}
	
	/**
	 * Constructor
	 * @param message String
     * @param cause Throwable
     */
	public FileSystemChangeException(String message, Throwable cause) {
		super(message, cause);
	}

	private static final long serialVersionUID = 1L;

}
