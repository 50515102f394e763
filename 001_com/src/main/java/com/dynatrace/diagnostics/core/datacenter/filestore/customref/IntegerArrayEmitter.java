package com.dynatrace.diagnostics.core.datacenter.filestore.customref;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes int arrays as blobs of the session: the elements one after the other, 4 bytes each.
 * A null array has the null reference 0.
 */
public class IntegerArrayEmitter implements ConstantEmitterInterface<HashableIntegerArray, Long> {

	private final PrimitiveEmitterInterface emitter;

	private boolean closed;

	public IntegerArrayEmitter(PrimitiveEmitterInterface emitter) {
		this.emitter = emitter;
	}

	@Override
	public Long emit(HashableIntegerArray array) throws IOException {
		if (array == null || array.intArray() == null) {
			return Long.valueOf(0L);
		}
		int[] elements = array.intArray();
		ByteBuffer bytes = ByteBuffer.allocate(elements.length * 4);
		for (int element : elements) {
			bytes.putInt(element);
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
