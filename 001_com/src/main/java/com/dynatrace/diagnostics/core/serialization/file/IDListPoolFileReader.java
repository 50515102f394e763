/*
 * Reads single ints and bytes straight from a pool file at positions that start after the 20-byte
 * header. It goes through PoolFileReader.readAt, which opens the file at the first read. With Void
 * as the output type, no record serializer is looked up, and no read objects are kept.
 */
package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.util.modern.FileReference;

import java.io.File;
import java.io.IOException;

/**
 * Reads the ints and bytes an {@link IDListPoolFileWriter} wrote, by their positions (counted
 * from the end of the header).
 */
public class IDListPoolFileReader extends PoolFileReader<Void> {

	public IDListPoolFileReader(CommonSerializationFactory<?, ?> factory, Class<?> inputType, Class<Void> outputType, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, SessionReadingStats stats)
			throws IllegalArgumentException, IllegalStateException {
		super(factory, inputType, outputType, file, fileSignature, listener, false, stats);
	}

	public int resolveInt(FileReference position) throws IOException {
		// Position 8 reads the four bytes at file offset 28 (20 + 8).
		return readAt(position.asLong(), 4).getInt();
	}

	public byte resolveByte(FileReference position) throws IOException {
		return readAt(position.asLong(), 1).get();
	}
}
