package com.dynatrace.diagnostics.core.datacenter.filestore.buffers;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Hands out the byte buffers of a dispenser as one writeable buffer, which writes file references
 * compressed or not as the file says.
 */
public class WriteableBufferManager implements BufferDispenserInterface<WriteableBufferInterface> {

	private final BufferDispenserInterface<ByteBuffer> dispenser;

	private final WriteableBuffer buffer;

	public WriteableBufferManager(BufferDispenserInterface<ByteBuffer> dispenser, boolean fileReferencesCompressed) {
		this.dispenser = dispenser;
		this.buffer = new WriteableBuffer(fileReferencesCompressed);
	}

	@Override
	public WriteableBufferInterface getBuffer() throws IOException {
		buffer.setBuffer(dispenser.getBuffer());
		return buffer;
	}

	@Override
	public WriteableBufferInterface nextBuffer(int atLeast) throws IOException {
		buffer.setBuffer(dispenser.nextBuffer(atLeast));
		return buffer;
	}

	@Override
	public long getPosition() {
		return dispenser.getPosition();
	}
}
