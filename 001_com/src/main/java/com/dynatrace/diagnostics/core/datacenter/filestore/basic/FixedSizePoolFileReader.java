package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import java.io.File;
import java.io.IOException;

/**
 * Reads a pool file of entries of one size, which can be counted and reached by their number.
 */
public class FixedSizePoolFileReader<DataType, OffsetType> extends PoolFileReader<DataType, OffsetType> {

	public FixedSizePoolFileReader(PoolFileEntryFactory<DataType, OffsetType> entryFactory, File file, PrimitiveResolverInterface resolver, Class<OffsetType> offsetType,
			CacheSizeManager cacheSizeManager, Direction direction, SessionReadingStats readingStats) {
		super(entryFactory, file, resolver, offsetType, false, cacheSizeManager, direction, readingStats);
	}

	/** The number of entries in the file. */
	public int calcEntryCount() throws IOException {
		return ((Number) getEntry().physicalToLogicalOffset(getDataSize())).intValue() - 1;
	}

	public boolean isEmpty() throws IOException {
		return getDataSize() == 0;
	}

	/** Whether the logical offset lies behind the last entry. */
	public boolean isEOF(OffsetType offset) throws IOException {
		return getEntry().logicalToPhysicalOffset(offset) >= getDataSize();
	}
}
