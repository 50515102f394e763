/*
 * Checks that ExecPathNodeFileEntry1 writes a Short and reads it back as a Short of the same
 * value. assertEquals compares with equals, so an Integer -7 coming back would fail. The value
 * goes into a heap ByteBuffer through a WriteableBuffer. It is read from the same bytes through a
 * ReadableBuffer.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBuffer;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ExecPathNodeFileEntry1Test {

	@Test
	void aShortArgumentReadsBackAsAShort() throws IOException {
		ExecPathNodeFileEntry1 entry = new ExecPathNodeFileEntry1(ExecPathNodeFileEntry1.MINOR_VERSION);
		ByteBuffer bytes = ByteBuffer.allocate(16);
		WriteableBuffer writeable = new WriteableBuffer();
		writeable.setBuffer(bytes);
		entry.serializeValue(Short.valueOf((short) -7), dispenser(writeable), null, null);
		// The flip sets the limit to the end of what was written and the position to zero, so the
		// reader starts at the first serialized byte instead of the unwritten tail.
		bytes.flip();

		Object read = entry.deserializeValue(dispenser(new ReadableBuffer(bytes)), null);

		assertEquals(Short.valueOf((short) -7), read);
	}

	/**
	 * Hands out the one buffer for every request and ignores atLeast, so the buffer never grows
	 * past the 16 bytes allocated above; the position is always reported as 0.
	 */
	private static <T> BufferDispenserInterface<T> dispenser(final T buffer) {
		return new BufferDispenserInterface<T>() {
			@Override
			public T getBuffer() {
				return buffer;
			}

			@Override
			public T nextBuffer(int atLeast) {
				return buffer;
			}

			@Override
			public long getPosition() {
				return 0;
			}
		};
	}
}
