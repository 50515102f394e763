package com.dynatrace.diagnostics.core.datacenter.filestore.buffers;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Hands out the byte buffers of a dispenser as one readable buffer, which reads file references
 * compressed or not as the file says.
 */
public class ReadableBufferManager implements BufferDispenserInterface<ReadableBufferInterface> {

	private final BufferDispenserInterface<ByteBuffer> dispenser;

	private final ReadableBuffer buffer;

	public ReadableBufferManager(BufferDispenserInterface<ByteBuffer> dispenser, boolean fileReferencesCompressed) {
		this.dispenser = dispenser;
		this.buffer = new ReadableBuffer(null, fileReferencesCompressed);
	}

	@Override
	public ReadableBufferInterface getBuffer() throws IOException {
		buffer.setBuffer(dispenser.getBuffer());
		return buffer;
	}

	@Override
	public ReadableBufferInterface nextBuffer(int atLeast) throws IOException {
		buffer.setBuffer(dispenser.nextBuffer(atLeast));
		return buffer;
	}

	@Override
	public long getPosition() {
		return dispenser.getPosition();
	}
}
