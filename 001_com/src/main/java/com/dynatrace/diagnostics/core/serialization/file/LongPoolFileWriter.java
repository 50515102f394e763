package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;

/**
 * Writes longs as plain values; each emit returns the position of the long (counted from the end
 * of the header). The records hold no serialized objects, so the listener is never told of
 * serializers.
 */
public class LongPoolFileWriter extends RawPoolFileWriter implements ConstantEmitterInterface<Long, Long> {

	public LongPoolFileWriter(Version version, CommonSerializationFactory<?, ?> factory, Class<?> inputType, Class<?> outputType, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, boolean cached) throws IllegalStateException {
		super(version, file, fileSignature);
	}

	@Override
	public Long emit(Long value) throws IOException {
		return Long.valueOf(writeLong(value.longValue()));
	}
}
