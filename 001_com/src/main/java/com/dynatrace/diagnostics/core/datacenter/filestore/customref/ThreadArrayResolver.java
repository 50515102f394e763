/*
 * Turns a session blob reference back into a thread array by reading fixed 12-byte entries in the
 * layout ThreadArrayEmitter writes, and resolving each name reference through the session's string
 * pool. Reference 0, a null reference, or a blob the resolver can't supply all give null.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.customref;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;
import com.dynatrace.diagnostics.global.ThreadRecord;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads back the thread arrays a {@link ThreadArrayEmitter} wrote.
 */
public class ThreadArrayResolver implements ConstantResolverInterface<ThreadRecord[], Long> {

	/** Bytes per thread in the blob: the thread id and the reference of its name. */
	static final int ENTRY_SIZE = 4 + 8;

	private final PrimitiveResolverInterface resolver;

	private boolean closed;

	public ThreadArrayResolver(PrimitiveResolverInterface resolver) {
		this.resolver = resolver;
	}

	@Override
	public ThreadRecord[] resolve(Long reference) throws IOException {
		// 0 is the reference the emitter returns for a null array, so it reads back as null
		// without touching the blob pool.
		if (reference == null || reference.longValue() == 0L) {
			return null;
		}
		byte[] blob = resolver.resolveBlob(reference);
		if (blob == null) {
			return null;
		}
		ByteBuffer bytes = ByteBuffer.wrap(blob);
		// The entry count is the blob length divided by ENTRY_SIZE: a 36-byte blob holds 3
		// threads.
		ThreadRecord[] threads = new ThreadRecord[blob.length / ENTRY_SIZE];
		for (int i = 0; i < threads.length; i++) {
			int threadId = bytes.getInt();
			long name = bytes.getLong();
			// Id -1 with name reference 0 is how the emitter marks a null thread, so this slot
			// stays null.
			if (threadId == -1 && name == 0L) {
				continue;
			}
			threads[i] = new ThreadRecord(threadId, name == 0L ? null : resolver.resolveString(Long.valueOf(name)));
		}
		return threads;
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
