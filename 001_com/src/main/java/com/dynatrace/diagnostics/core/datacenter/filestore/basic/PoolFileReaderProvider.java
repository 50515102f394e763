package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;

/**
 * Opens the reader of a pool file when it is first needed.
 */
public interface PoolFileReaderProvider<DataType, OffsetType> {

	PoolFileReader<DataType, OffsetType> getReader() throws SerializationException;
}
