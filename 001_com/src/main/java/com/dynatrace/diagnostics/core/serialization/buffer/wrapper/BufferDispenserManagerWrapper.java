package com.dynatrace.diagnostics.core.serialization.buffer.wrapper;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractRandomAccessByteBufferManager;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Hands out the buffer of a buffer manager as a dispenser: each next buffer holds at least the
 * bytes asked for from the manager's position on, or over a file all bytes up to its end.
 */
public class BufferDispenserManagerWrapper implements BufferDispenserInterface<ByteBuffer> {

	private final BufferManagerInterface<ByteBuffer> bufferManager;

	private final AbstractRandomAccessByteBufferManager readManager;

	public BufferDispenserManagerWrapper(BufferManagerInterface<ByteBuffer> bufferManager) {
		this.bufferManager = bufferManager;
		this.readManager = null;
	}

	/** Over a manager that reads a file: the buffer is the window at the read position. */
	public BufferDispenserManagerWrapper(AbstractRandomAccessByteBufferManager readManager) {
		this.bufferManager = null;
		this.readManager = readManager;
	}

	@Override
	public ByteBuffer getBuffer() throws IOException {
		if (readManager != null) {
			return readManager.moveTo(readManager.position(), 0);
		}
		return bufferManager.getBuffer();
	}

	@Override
	public ByteBuffer nextBuffer(int atLeast) throws IOException {
		if (readManager != null) {
			long position = readManager.position();
			try {
				return readManager.moveTo(position, atLeast);
			} catch (EOFException e) {
				// atLeast is the most an entry may read; the last entry of a file may be shorter
				return readManager.moveTo(position, 0);
			}
		}
		bufferManager.ensureBuffer(atLeast);
		return bufferManager.getBuffer();
	}

	@Override
	public long getPosition() {
		return readManager != null ? readManager.position() : bufferManager.position();
	}
}
