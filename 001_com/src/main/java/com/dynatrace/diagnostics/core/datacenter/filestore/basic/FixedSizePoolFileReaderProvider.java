package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;

/**
 * Opens the reader of a pool file of entries of one size when it is first needed.
 */
public interface FixedSizePoolFileReaderProvider<DataType, OffsetType> extends PoolFileReaderProvider<DataType, OffsetType> {

	@Override
	FixedSizePoolFileReader<DataType, OffsetType> getReader() throws SerializationException;
}
