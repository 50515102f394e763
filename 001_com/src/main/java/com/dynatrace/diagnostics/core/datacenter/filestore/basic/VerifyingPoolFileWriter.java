package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A pool file writer that checks, for every entry it writes, that the offset handed out has not
 * been handed out before for another entry, so no two entries of the pool share one reference.
 */
public class VerifyingPoolFileWriter<DataType, OffsetType> extends PoolFileWriter<DataType, OffsetType> {

	private final Map<OffsetType, DataType> entriesByOffset = new HashMap<OffsetType, DataType>();

	public VerifyingPoolFileWriter(PoolFileEntryFactory<DataType, OffsetType> entryFactory, File file, PrimitiveEmitterInterface emitter,
			EnumSet<WriterFlags> flags, boolean fileReferencesCompressed) throws IOException {
		super(entryFactory, file, emitter, flags, fileReferencesCompressed);
	}

	public VerifyingPoolFileWriter(PoolFileEntryFactory<DataType, OffsetType> entryFactory, File file, PrimitiveEmitterInterface emitter,
			EnumSet<WriterFlags> flags, int bufferSize, boolean fileReferencesCompressed) throws IOException {
		super(entryFactory, file, emitter, flags, bufferSize, fileReferencesCompressed);
	}

	@Override
	public synchronized OffsetType emit(DataType object) throws IOException {
		OffsetType offset = super.emit(object);
		if (object != null) {
			DataType previous = entriesByOffset.put(offset, object);
			if (previous != null && previous != object && !previous.equals(object)) {
				throw new IllegalStateException("Offset " + offset + " of pool file " + getFile() + " was handed out for two entries: " + previous + " and " + object);
			}
		}
		return offset;
	}
}
