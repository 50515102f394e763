/*
 * Stores references to visits as fixed 6-byte records in a pool file and reads them back, as major
 * version 1, minor 0. Each record holds a 2-byte session index followed by a 4-byte position in
 * file. The emitter produces the index from the session's unique id, and the resolver turns it
 * back into a stored session reference. serialize, performFixup and readPosition all use this
 * layout, and entrySize reports its length for the base class's fixed offsets.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ReadVisitPosition;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class VisitReferenceFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitPosition> {

	private static final int defaultMajorVersion = 1;
	private static final int defaultMinorVersion = 0;

	private static final String emptySessionId = "";

	VisitReferenceFileEntry1(int pMinorFileVersion) throws UnsupportedVersionException {
		// Only minor version 0 is accepted, and the base class gets this range together with the
		// file's minor version.
		super(new Range(0, 0), pMinorFileVersion);
	}

	@Override
	public int getMajorVersion() {
		return defaultMajorVersion;
	}

	@Override
	public int getMinorVersion() {
		return defaultMinorVersion;
	}

	@Override
	public VisitPosition deserialize(BufferDispenserInterface<ReadableBufferInterface> pBuffer,
			PrimitiveResolverInterface pResolver, DeserializationOptions pDeserializationOptions) throws IOException {
		// Minor versions other than 0 raise UnsupportedVersionException. The message reports this
		// class's own version numbers, not the effective one read from the file.
		switch (getEffectiveMinorVersion()) {
		case 0:
			return readPosition(pBuffer, pResolver, pDeserializationOptions);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + getMajorVersion() + " minor: " + getMinorVersion());
		}
	}


	private VisitPosition readPosition(BufferDispenserInterface<ReadableBufferInterface> pBuffer,
			PrimitiveResolverInterface pResolver, DeserializationOptions pDeserializationOptions) throws IOException {
		// 6 bytes: 2 for the short session index and 4 for the int position.
		ReadableBufferInterface buffer = pBuffer.nextBuffer(6);
		String sessionId = pResolver.resolveSessionReference(buffer.getShort());
		StoredSessionReference sessionRef = (StoredSessionReference) SessionReference.createSessionReference(SessionType.stored, sessionId);
		int positionInFile = buffer.getInt();
				
		return new ReadVisitPosition(sessionRef, positionInFile);
	}

	@Override
	public void serialize(VisitPosition pObject, BufferDispenserInterface<WriteableBufferInterface> pBuffer,
			PrimitiveEmitterInterface pEmitter) throws IOException {
		WriteableBufferInterface buffer = pBuffer.nextBuffer(6);
		// A visit without a stored session reference is written with the emptySessionId constant
		// instead, and a missing position is written as -1, so every record still fills its 6
		// bytes.
		String sessionId = emptySessionId;
		if(pObject.getStoredSessionReference() != null){
			sessionId = pObject.getStoredSessionReference().getUniqueSessionId();
		}
		buffer.putShort(pEmitter.emitSessionReference(sessionId));

		int positionInFile = -1;
		if(pObject.getPositionInFile() != null) {
			positionInFile = pObject.getPositionInFile();
		}
		buffer.putInt(positionInFile);
	}

	@Override
	public int performFixup(VisitPosition pObject, BufferDispenserInterface<WriteableBufferInterface> pBuffer,
			PrimitiveEmitterInterface pEmitter, PoolFileEntryInterface.PoolFileEntryFixupType pFixupType) throws IOException {
		WriteableBufferInterface buffer = pBuffer.nextBuffer(6);
		// Rewrites a record in the same 6-byte layout, but the stored session reference and the
		// position are used directly without the fallbacks of serialize, so both must be set
		// before a fixup. The return value is always 0.
		buffer.putShort(pEmitter.emitSessionReference(pObject.getStoredSessionReference().getUniqueSessionId()));
		buffer.putInt(pObject.getPositionInFile());

		return 0;
	}

	public String defaultFileName() {
		return VisitReferencePoolEntryFactory.getInstance().defaultFileName();
	}

	public static PoolFileEntryInterface<VisitPosition, Integer> forMinorVersion(int pMinorVersion)
			throws UnsupportedVersionException {
		return new VisitReferenceFileEntry1(pMinorVersion);
	}

	/**
	 * Calling minor version must ensure the version exists
	 */
	public int entrySize() {
		// Must match the 6 bytes read and written above; any other minor raises
		// IllegalStateException.
		switch (getEffectiveMinorVersion()) {
		case 0:
			return 6;
		default:
			throw new IllegalStateException("unknown VisitReference file version: "+getMinorVersion());
		}
	}
}
