/*
 * A checked IOException for when no reader is available, built from either a message or a cause.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import java.io.IOException;

public class NoReaderAvailableException extends IOException {
	private static final long serialVersionUID = 5082028692603164274L;

	public NoReaderAvailableException(String message) {
		super(message);
	}

	public NoReaderAvailableException(Throwable cause) {
		super(cause);
	}
}
