/*
 * Converts one PathIdentifier to and from a fixed 14-byte pool record. On write, the agent id, the
 * tag id and the file path id are stored as ints, and the session id is stored as a short
 * reference obtained from the emitter. On read, the same four fields are taken back in that order.
 * The session reference is resolved through the resolver, and for sessions that are not continuous
 * recordings it is replaced by the unique id of the resolver's own file session. performFixup
 * rewrites only the file path id and the session reference.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * Serializes and deserializes a {@link PathIdentifier} into/from a pathidentifiers file.<br>
 * <br><code>
 * PathIdentifier entry:<br>
 * Size: 14 bytes<br>
 * Content: agent id (4byte, int), tag id (4byte, int), file offset (4byte, int), session reference (2byte, short)</code>
 */
public class PathIdentifierPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<PathIdentifier> {

	final static int baseOffset = 0;
	final static int defaultOffset = 0;
	/**
	 * Three ints of 4 bytes each plus one 2-byte short gives 4 + 4 + 4 + 2 = 14 bytes. Both
	 * deserialize and serialize request exactly this many bytes from the dispenser.
	 */
	final static int entrySize = 14; // 4 + 4 + 4 + 2

	@Override
	public int getMajorVersion() {
		return 1;
	}
	
	@Override
	public int getMinorVersion() {
		return 0;
	}
	
	public PathIdentifierPoolFileEntry1(int effectiveMinorVersion) throws UnsupportedVersionException {
		// The accepted minor-version range is 0..0, so 0 is the only minor version declared for
		// this layout.
		super(new Range(0, 0), effectiveMinorVersion);
	}
	
	public static PoolFileEntryInterface<PathIdentifier, Integer> forMinorVersion(int effectiveMinorVersion) throws UnsupportedVersionException {
		return new PathIdentifierPoolFileEntry1(effectiveMinorVersion);
	}

	@Override
	public PathIdentifier deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver, DeserializationOptions options)
		throws IOException {

		switch (getEffectiveMinorVersion()) {
		default: {
			// Every effective minor version falls into this default branch, so all of them are
			// read with the single 14-byte layout.
			ReadableBufferInterface bi = bufferDispenser.nextBuffer(entrySize);
			
			PathIdentifier result = new PathIdentifier();
			result.setAgentId(bi.getInt());
			result.setTagId(bi.getInt());
			int fileOffset = bi.getInt();
			// The short read here is the session reference written by serialize. Reads must follow
			// the write order: agent, tag, offset, then reference.
			String resolvedSessionId = primitiveResolver.resolveSessionReference(bi.getShort());
			PurePathSessionInfo ppsi = primitiveResolver.resolveSessionInfo(PurePathSessionInfo.class);
			// When the resolved id is non-null and the session is not a continuous recording, the
			// stored id is swapped for the unique id of the file session being read. A null id is
			// kept as null. The cast requires the resolver to also implement
			// FileSessionPrimitiveResolverInterface.
			if (!ppsi.isContinuousRecordingSession() && resolvedSessionId != null) {
				resolvedSessionId = ((FileSessionPrimitiveResolverInterface)primitiveResolver).getSessionReference().getUniqueSessionId();
			}
			// The file offset read above and the session id are stored together as the storage
			// location.
			result.setStorageLocation(resolvedSessionId, fileOffset);
			return result;
		}
		}
	}

	@Override
	public void serialize(PathIdentifier itemToWrite, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
		throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(entrySize);
		buffer.putInt(itemToWrite.getAgentId());
		buffer.putInt(itemToWrite.getTagId());
		// The file path id goes into the slot that deserialize reads back as the file offset.
		buffer.putInt(itemToWrite.getFilePathId());
		buffer.putShort(primitiveEmitter.emitSessionReference(itemToWrite.getSessionId()));
	}

	public String defaultFileName() {
		return PathIdentifierEntryFactory.getInstance().defaultFileName();
	}

	@Override
	public int performFixup(PathIdentifier object, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitveEmitter, PoolFileEntryInterface.PoolFileEntryFixupType fixupType) throws IOException {
		// Requests 6 bytes, which holds one int (file path id) and one short (session reference).
		// These are the two fields serialize writes last; agent id and tag id are left untouched.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(6);
		buffer.putInt(object.getFilePathId());
		buffer.putShort(primitveEmitter.emitSessionReference(object.getSessionId()));
		return 8;
	}

	public int entrySize() {
		// Every minor version yields 14, matching the only layout deserialize knows.
		switch (getEffectiveMinorVersion()) {
			default: {
				return entrySize;
			}
		}
	}
}
