package com.dynatrace.diagnostics.server.shared.exceptions;

import java.io.IOException;

/**
 * The attempt to write to a file failed because the file already exists.
 */
public class FileAlreadyExistsException extends IOException {

	private static final long serialVersionUID = 3762536698177205561L;

	/**
	 * Constructs a <code>FileAlreadyExistsException</code>.
	 * 
	 * @param message the detail message.
	 */
	public FileAlreadyExistsException(String message) {
		// Lets callers tell this case apart from other IOException failures.
		super(message);
	}
}
