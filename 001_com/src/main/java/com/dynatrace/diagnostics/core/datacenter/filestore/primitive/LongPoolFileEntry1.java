/*
 * Reads and writes one entry of a long pool as exactly eight bytes, with no length field and no
 * null marker. The fixed-offset base class learns the size through entrySize, and only minor
 * version 0 of major version 1 is accepted.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.primitive;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * An entry of a long pool file: the long, 8 bytes.
 */
public class LongPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<Long> {

	private static final int MAJOR_VERSION = 1;

	private static final int MINOR_VERSION = 0;

	/**
	 * Eight bytes per entry, the size of a Java long; entrySize, deserialize and serialize all use
	 * this one constant, so they can't drift apart.
	 */
	private static final int BYTE_SIZE = 8;

	public LongPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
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
	public int entrySize() {
		return BYTE_SIZE;
	}

	@Override
	public Long deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver,
			DeserializationOptions deserializationOptions) throws IOException {
		// Reads the next eight bytes as one long; every stored value, 0 included, comes back as a
		// non-null Long.
		return Long.valueOf(bufferDispenser.nextBuffer(BYTE_SIZE).getLong());
	}

	@Override
	public void serialize(Long value, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
			throws IOException {
		// A null value can't be written: unboxing it throws NullPointerException.
		bufferDispenser.nextBuffer(BYTE_SIZE).putLong(value.longValue());
	}
}
