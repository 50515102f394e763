package com.dynatrace.diagnostics.core.datacenter.filestore.buffers;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Hands out a new direct buffer of exactly the asked size each time, e.g. for a file header that
 * is written to the channel as a whole. Its position counts the bytes handed out before the
 * current buffer.
 */
public class DirectBufferDispenser implements BufferDispenserInterface<ByteBuffer> {

	private ByteBuffer buffer;

	private long position;

	@Override
	public ByteBuffer getBuffer() throws IOException {
		return buffer;
	}

	@Override
	public ByteBuffer nextBuffer(int atLeast) throws IOException {
		if (buffer != null) {
			position += buffer.capacity();
		}
		buffer = ByteBuffer.allocateDirect(atLeast);
		return buffer;
	}

	@Override
	public long getPosition() {
		return position;
	}
}
