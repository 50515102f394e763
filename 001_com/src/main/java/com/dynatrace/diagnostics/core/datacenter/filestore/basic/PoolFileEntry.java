package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionConstants;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * Base of the pool file entry formats. An instance reads and writes the minor version it was made
 * for (the effective minor version), which must lie in the range of minor versions the format
 * supports; a negative minor version given to the constructor means the latest supported one.
 */
public abstract class PoolFileEntry<DataType, OffsetType> implements PoolFileEntryInterface<DataType, OffsetType>, StreamFileEntryInterface<DataType> {

	private final Range<Integer> supportedMinorVersions;

	private final int effectiveMinorVersion;

	private DeserializerHelper deserializerHelper;

	protected PoolFileEntry(Range<Integer> supportedMinorVersions, int effectiveMinorVersion) throws UnsupportedVersionException {
		// A negative minor version (no version read from a file) stands for the latest one.
		if (effectiveMinorVersion < 0) {
			effectiveMinorVersion = supportedMinorVersions.getUpperBound().intValue();
		}
		if (!supportedMinorVersions.contains(Integer.valueOf(effectiveMinorVersion))) {
			throw new UnsupportedVersionException("Minor version " + effectiveMinorVersion + " of " + getClass().getName() + " not in "
					+ supportedMinorVersions);
		}
		this.supportedMinorVersions = supportedMinorVersions;
		this.effectiveMinorVersion = effectiveMinorVersion;
	}

	@Override
	public int getReadMinorVersion() {
		return effectiveMinorVersion;
	}

	@Override
	public Range<Integer> acceptsMinorVersions() {
		return supportedMinorVersions;
	}

	/** The minor version this instance reads and writes. */
	public int getEffectiveMinorVersion() {
		return effectiveMinorVersion;
	}

	/** Entries of this format are read into new objects only. */
	@Override
	public void deserialize(DataType target, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver,
			DeserializationOptions deserializationOptions) throws IOException {
		throw new UnsupportedVersionException("Reading " + getClass().getName() + " into an existing object not supported");
	}

	/** The size in bytes of every entry, or -1 (this format) when the entries differ in size. */
	public int entrySize() {
		return -1;
	}

	/** The name of the pool file; formats whose entries know it say so, the factory names it for the others. */
	public String defaultFileName() {
		throw new UnsupportedOperationException(getClass().getName() + " leaves the file name to its factory");
	}

	/** This format has no fixups. */
	@Override
	public int performFixup(DataType object, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter,
			PoolFileEntryFixupType fixupType) throws IOException {
		throw new UnsupportedVersionException("Fixups of " + getClass().getName() + " not supported");
	}

	/** A new helper to write the references of one entry. */
	protected SerializerHelper getSerializerHelper(PrimitiveEmitterInterface emitter) {
		return createSerializerHelper(emitter);
	}

	protected SerializerHelper createSerializerHelper(PrimitiveEmitterInterface emitter) {
		return new SerializerHelper(emitter.getSessionInfo().getFileReferenceCompression());
	}

	/** The helper of this entry format to read the references of an entry. */
	protected DeserializerHelper getDeserializerHelper() {
		if (deserializerHelper == null) {
			deserializerHelper = createDeserializerHelper();
		}
		return deserializerHelper;
	}

	protected DeserializerHelper createDeserializerHelper() {
		return new DeserializerHelper();
	}

	/** The suffix of the names of pool files. */
	protected String fileSuffix() {
		return SessionConstants.SESSION_FILE_SUFFIX;
	}
}
