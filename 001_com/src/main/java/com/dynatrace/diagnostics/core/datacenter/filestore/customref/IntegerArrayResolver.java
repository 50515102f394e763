/*
 * Turns a blob reference into a HashableIntegerArray by reading the blob as 4-byte ints in
 * ByteBuffer's default big-endian order, matching how IntegerArrayEmitter wrote them. Reference 0
 * or a missing blob gives null, while a blob of zero bytes gives an empty array.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.customref;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads back the int arrays a {@link IntegerArrayEmitter} wrote.
 */
public class IntegerArrayResolver implements ConstantResolverInterface<HashableIntegerArray, Long> {

	private final PrimitiveResolverInterface resolver;

	private boolean closed;

	public IntegerArrayResolver(PrimitiveResolverInterface resolver) {
		this.resolver = resolver;
	}

	@Override
	public HashableIntegerArray resolve(Long reference) throws IOException {
		if (reference == null || reference.longValue() == 0L) {
			return null;
		}
		byte[] blob = resolver.resolveBlob(reference);
		if (blob == null) {
			return null;
		}
		ByteBuffer bytes = ByteBuffer.wrap(blob);
		// A 12-byte blob gives three elements; 1 to 3 trailing bytes are dropped.
		int[] elements = new int[blob.length / 4];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = bytes.getInt();
		}
		return HashableIntegerArray.valueOf(elements);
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
