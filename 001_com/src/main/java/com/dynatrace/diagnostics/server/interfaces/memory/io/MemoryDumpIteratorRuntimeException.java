/*
 * Unchecked exception that wraps an underlying cause, optionally with a message, so it can
 * propagate without a throws clause.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

public class MemoryDumpIteratorRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MemoryDumpIteratorRuntimeException(Throwable cause) {
		super(cause);
	}

	public MemoryDumpIteratorRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
