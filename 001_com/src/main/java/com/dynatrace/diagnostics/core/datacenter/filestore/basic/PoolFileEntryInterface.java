package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;

import java.io.IOException;

/**
 * The format of the entries of one pool file in one version: writes and reads an entry and maps
 * the logical offsets the entries are referenced by to their physical place in the file.
 *
 * @param <DataType> the type of the entries
 * @param <OffsetType> the type of the logical offsets
 */
public interface PoolFileEntryInterface<DataType, OffsetType> {

	/** The parts of an entry an in-place update (fixup) rewrites. */
	enum PoolFileEntryFixupType {
		PurePathBTs,
		PurePathState,
		PurePathStateAndUplinkInfo,
		PurePathStateAndUplinkInfoAndVisitId,
		PurePathVisitId,
		Visit,
		VisitIndex,
		VisitIndexBts,
		VisitReference
	}

	int getMajorVersion();

	int getMinorVersion();

	DataType deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver,
			DeserializationOptions deserializationOptions) throws IOException;

	/** Reads an entry into an existing object. */
	void deserialize(DataType target, BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver,
			DeserializationOptions deserializationOptions) throws IOException;

	void serialize(DataType object, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter) throws IOException;

	/**
	 * Rewrites the given parts of an entry already written; the bytes put into the dispenser
	 * replace the entry's bytes from the returned offset on.
	 *
	 * @return the offset in the entry where the rewritten bytes start
	 */
	int performFixup(DataType object, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter,
			PoolFileEntryFixupType fixupType) throws IOException;

	long logicalToPhysicalOffset(OffsetType logicalOffset);

	OffsetType physicalToLogicalOffset(long physicalOffset);

	/** The logical offset that stands for no entry. */
	OffsetType nullOffset();
}
