/*
 * Reads and writes PathIndexInfo1 records in two fixed layouts selected by the effective minor
 * version. Minor version 0 is a 24-byte record holding an offset and an entry count. Any other
 * accepted minor version is an 8-byte record holding only the offset. serialize always writes the
 * 8-byte form, and getMinorVersion reports 1 as the current version. Fixups are rejected for every
 * version.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.pathinfo;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * Serializes and deserializes a {@link PathIndexInfo1} into/from a pathIndex file.<br>
 * <br><code>
 * PathIndexInfo entry:<br>
 * Size minor version 0: 24byte<br>
 * Content minor version 0: file offset (8byte, long), three skipped ints (4byte each), entry count (4byte, int)</code><br>
 * <br><code>
 * Size minor version 1: 8byte<br>
 * Content minor version 1: file offset (8byte, long)</code>
 */
public class PathIndexPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<PathIndexInfo1> {

	final static int minMinorVersion = 0;
	final static int maxMinorVersion = 1;
	
	/**
	 * 24 = 8 (long offset) + 3 × 4 (skipped ints) + 4 (entry count). 8 is the long offset alone.
	 */
	public static final int BYTE_SIZE_0 = 24;
	public static final int BYTE_SIZE_1 = 8;

	@Override
	public int getMajorVersion() {
		return 1;
	}
	
	@Override
	public int getMinorVersion() {
		return 1;
	}
	
	public PathIndexPoolFileEntry1(int effectiveMinorVersion) throws UnsupportedVersionException {
		// Minor versions 0 and 1 form the accepted range handed to the base class together with
		// the effective version.
		super(new Range(minMinorVersion, maxMinorVersion), effectiveMinorVersion);
	}

	@Override
	public PathIndexInfo1 deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver, DeserializationOptions options)
		throws IOException {
			
		switch (getEffectiveMinorVersion()) {
		case 0:
			ReadableBufferInterface bi0 = bufferDispenser.nextBuffer(BYTE_SIZE_0);
			long fileOffset = bi0.getLong();
			// The three ints are read only to move the buffer past them; their values are dropped.
			bi0.getInt();
			bi0.getInt();
			bi0.getInt();
			final int e_count = bi0.getInt();
			final PathIndexInfo1 ret0 = new PathIndexInfo1(fileOffset);
			// Only the minor-0 layout stores a count. Records read in the 8-byte layout keep the
			// default count of 0.
			ret0.entryCount = e_count;
			return ret0;

		// Minor version 1 lands here, and so would any other value, reading the 8-byte offset-only
		// layout.
		default:
			ReadableBufferInterface bi = bufferDispenser.nextBuffer(BYTE_SIZE_1);
			fileOffset = bi.getLong();
			return new PathIndexInfo1(fileOffset);
		}
	}

	@Override
	public void serialize(PathIndexInfo1 itemToWrite, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
		throws IOException {
		// Writes the 8-byte layout whatever the effective minor version is, storing only the
		// offset.
		WriteableBufferInterface bo = bufferDispenser.nextBuffer(BYTE_SIZE_1);
		bo.putLong(itemToWrite.offset);
	}

	@Override
	public int performFixup(PathIndexInfo1 object, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter, PoolFileEntryInterface.PoolFileEntryFixupType fixupType)
		throws IOException {
		// Any fixup request fails with UnsupportedVersionException, whatever the fixup type.
		throw new UnsupportedVersionException("Fixups of path index files not supported in version " + getEffectiveMinorVersion());
	}

	public String defaultFileName() {
		return "pathIndex" + super.fileSuffix();
	}

	public int entrySize() {
		
		// Returns 24 for minor version 0 and 8 for every other minor version, mirroring the
		// branches in deserialize.
		switch (getEffectiveMinorVersion()) {
		case 0:
			return BYTE_SIZE_0;
		default:
			return BYTE_SIZE_1;
		}
	}
	
	public static PoolFileEntryInterface<PathIndexInfo1, Integer> forMinorVersion(int effectiveMinorVersion) throws UnsupportedVersionException {
		return new PathIndexPoolFileEntry1(effectiveMinorVersion);
	}	
}
