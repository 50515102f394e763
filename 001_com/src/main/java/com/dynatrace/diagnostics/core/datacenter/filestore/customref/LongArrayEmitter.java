package com.dynatrace.diagnostics.core.datacenter.filestore.customref;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes long arrays as blobs of the session: the elements one after the other, 8 bytes each.
 * A null array has the null reference 0.
 */
public class LongArrayEmitter implements ConstantEmitterInterface<HashableLongArray, Long> {

	private final PrimitiveEmitterInterface emitter;

	private boolean closed;

	public LongArrayEmitter(PrimitiveEmitterInterface emitter) {
		this.emitter = emitter;
	}

	@Override
	public Long emit(HashableLongArray array) throws IOException {
		if (array == null || array.longArray() == null) {
			return Long.valueOf(0L);
		}
		long[] elements = array.longArray();
		ByteBuffer bytes = ByteBuffer.allocate(elements.length * 8);
		for (long element : elements) {
			bytes.putLong(element);
		}
		return emitter.emitBlob(bytes.array());
	}

	/** The blobs are written by the session's blob pool. */
	@Override
	public void flush() {
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}
}
