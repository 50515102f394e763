package com.dynatrace.diagnostics.core.serialization.interfaces;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * A buffer that values are written to and read from, managed so that it holds what the caller
 * asks for with {@link #ensureBuffer(int)}.
 *
 * @param <BufferType> the type of the underlying buffer
 */
public interface BufferManagerInterface<BufferType> extends DataInputInterface, DataOutputInterface {

	/** Makes sure the next size bytes can be written or read at the current position. */
	void ensureBuffer(int size) throws IOException;

	/** The underlying buffer. */
	BufferType getBuffer();

	/** Turns what was written into what can be read: the limit becomes the position, the position 0. */
	void flip();

	/** Empties the buffer for new writes. */
	void clear();

	/** Releases what the buffer holds on to. */
	void close() throws IOException;
}
