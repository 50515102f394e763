package com.dynatrace.diagnostics.core.datacenter.filestore.customref;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.global.ThreadRecord;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the threads of a path as a blob of the session: per thread its id (4 bytes) and the
 * reference of its name in the session's string pool (8 bytes, 0 for no name); a null thread has
 * the id -1 and no name. A null array has the null reference 0.
 */
public class ThreadArrayEmitter implements ConstantEmitterInterface<ThreadRecord[], Long> {

	private final PrimitiveEmitterInterface emitter;

	private boolean closed;

	public ThreadArrayEmitter(PrimitiveEmitterInterface emitter) {
		this.emitter = emitter;
	}

	@Override
	public Long emit(ThreadRecord[] threads) throws IOException {
		if (threads == null) {
			return Long.valueOf(0L);
		}
		ByteBuffer bytes = ByteBuffer.allocate(threads.length * ThreadArrayResolver.ENTRY_SIZE);
		for (ThreadRecord thread : threads) {
			if (thread == null) {
				bytes.putInt(-1);
				bytes.putLong(0L);
				continue;
			}
			Long name = thread.getThreadName() == null ? null : emitter.emitString(thread.getThreadName());
			bytes.putInt(thread.getThreadId());
			bytes.putLong(name == null ? 0L : name.longValue());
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
