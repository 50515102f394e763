/*
 * Turns a blob into pool-file bytes and back, and maps the offsets callers use to positions in the
 * file. serialize asks the dispenser for one buffer big enough for the 4-byte length and all the
 * bytes. deserialize reads the length first, then asks for exactly that many bytes. The offset
 * mapping in both directions is left to NullEntries, and the logical offset 0 stands for null.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.blob;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * An entry of a blob pool file: the number of bytes as an int (-1 for null), then the bytes.
 */
public class BlobPoolFileEntry1 extends PoolFileEntry<byte[], Long> {

	private static final int MAJOR_VERSION = 1;

	private static final int MINOR_VERSION = 0;

	public BlobPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		// Only minor version 0 lies in the accepted range. The minor version asked for goes to the
		// super constructor along with that range.
		super(new Range<Integer>(MINOR_VERSION, MINOR_VERSION), minorVersion);
	}

	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	@Override
	public byte[] deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver,
			DeserializationOptions deserializationOptions) throws IOException {
		// A negative length stands for the -1 that serialize writes for null. A length of 0 gives
		// an empty array, not null.
		int length = bufferDispenser.nextBuffer(4).getInt();
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		// The second buffer is requested only once the length is known, so it is sized to this
		// entry. For example, {7, 8} is stored as int 2 followed by 7 and 8, six bytes in all.
		bufferDispenser.nextBuffer(length).get(bytes);
		return bytes;
	}

	@Override
	public void serialize(byte[] bytes, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
			throws IOException {
		// A 10-byte array needs 14 bytes, and null needs only the 4 bytes of the length.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(4 + (bytes == null ? 0 : bytes.length));
		buffer.putInt(bytes == null ? -1 : bytes.length);
		if (bytes != null) {
			buffer.put(bytes);
		}
	}

	@Override
	public long logicalToPhysicalOffset(Long logicalOffset) {
		return NullEntries.correctLogicalToPhysical(logicalOffset.longValue());
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		return NullEntries.correctPhysicalToLogical(physicalOffset);
	}

	@Override
	public Long nullOffset() {
		// This is the same reference 0 that the array emitters and resolvers treat as null.
		return Long.valueOf(0L);
	}
}
