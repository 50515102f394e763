package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import java.io.IOException;

/**
 * Hands out the buffers an entry is written to or read from, one after the other along the file.
 */
public interface BufferDispenserInterface<T> {

	/** The current buffer. */
	T getBuffer() throws IOException;

	/** A buffer with at least the given number of bytes left. */
	T nextBuffer(int atLeast) throws IOException;

	/** The position in the file where the next buffer starts. */
	long getPosition();
}
