package com.dynatrace.diagnostics.core.datacenter.serapi;

import java.io.IOException;

/**
 * Carries an {@link IOException} of reading or writing a session out of code that cannot throw
 * it, such as an iterator.
 */
public class SerializationRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SerializationRuntimeException(IOException cause) {
		super(cause);
	}

	public SerializationRuntimeException(String message, IOException cause) {
		super(message, cause);
	}

	@Override
	public synchronized IOException getCause() {
		return (IOException) super.getCause();
	}
}
