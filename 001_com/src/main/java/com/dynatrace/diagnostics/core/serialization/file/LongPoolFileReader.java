/*
 * Passing false keeps no read objects, and Void as the output type means no record serializer is
 * looked up, so an existing file is checked at construction only by its header.
 */
package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;

import java.io.File;

/**
 * Reads the file of a {@link LongPoolFileWriter} through the buffer manager its creator chooses.
 */
public class LongPoolFileReader extends PoolFileReader<Void> {

	public LongPoolFileReader(CommonSerializationFactory<?, ?> factory, Class<?> inputType, Class<Void> outputType, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, SessionReadingStats stats)
			throws IllegalArgumentException, IllegalStateException {
		// The default buffer size and a single buffer are used; stats may be null.
		super(factory, inputType, outputType, file, fileSignature, listener, false, stats);
	}
}
