/*
 * Turns a blob reference into a HashableLongArray by reading the blob as 8-byte longs in
 * ByteBuffer's default big-endian order, matching LongArrayEmitter. Reference 0 or a missing blob
 * gives null, while a blob of zero bytes gives an empty array.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.customref;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads back the long arrays a {@link LongArrayEmitter} wrote.
 */
public class LongArrayResolver implements ConstantResolverInterface<HashableLongArray, Long> {

	private final PrimitiveResolverInterface resolver;

	private boolean closed;

	public LongArrayResolver(PrimitiveResolverInterface resolver) {
		this.resolver = resolver;
	}

	@Override
	public HashableLongArray resolve(Long reference) throws IOException {
		if (reference == null || reference.longValue() == 0L) {
			return null;
		}
		byte[] blob = resolver.resolveBlob(reference);
		if (blob == null) {
			return null;
		}
		ByteBuffer bytes = ByteBuffer.wrap(blob);
		// A 20-byte blob gives two elements, and its last 4 bytes are dropped.
		long[] elements = new long[blob.length / 8];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = bytes.getLong();
		}
		return HashableLongArray.valueOf(elements);
	}

	@Override
	public void close() {
		// Only sets the flag, since resolve does not look at it.
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}
}
