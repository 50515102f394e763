package com.dynatrace.diagnostics.core.serialization.interfaces;

/**
 * Makes the buffer managers files are read through.
 */
public final class BufferManagerFactory {

	/** How a file is read, which decides the size and number of the buffers. */
	public enum AccessPattern {
		Sequential,
		RandomAccess
	}

	private BufferManagerFactory() {
	}
}
