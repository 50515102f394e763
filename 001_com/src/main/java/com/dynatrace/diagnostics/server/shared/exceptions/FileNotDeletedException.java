/*
 * An IOException carrying either no detail message or a caller-supplied reason string.
 */
package com.dynatrace.diagnostics.server.shared.exceptions;

import java.io.IOException;

public class FileNotDeletedException extends IOException {

	private static final long serialVersionUID = 3257850982669891632L;

	public FileNotDeletedException() {
		super();
	}

	public FileNotDeletedException(String reason) {
		super(reason);
	}

}
