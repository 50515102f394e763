package com.dynatrace.diagnostics.core.datacenter.serapi;

import java.io.IOException;

/**
 * A session file or stream cannot be written or read as its format says.
 */
public class SerializationException extends IOException {

	private static final long serialVersionUID = 1L;

	public SerializationException(String message) {
		super(message);
	}

	public SerializationException(Throwable cause) {
		super(cause);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
