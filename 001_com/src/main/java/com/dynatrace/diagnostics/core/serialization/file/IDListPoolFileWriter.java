package com.dynatrace.diagnostics.core.serialization.file;

import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;

/**
 * Writes lists of ids as plain ints; {@link IDListPoolFileReader} reads them. Each emit returns
 * the position of what it wrote (counted from the end of the header), by which the list is found
 * again. A pointer to another position takes five bytes: its high byte, then its low int; the
 * emit returns the position of the low int.
 * The records hold no serialized objects, so the listener is never told of serializers.
 */
public class IDListPoolFileWriter extends RawPoolFileWriter implements ConstantEmitterInterface<Integer, Long> {

	public IDListPoolFileWriter(Version version, CommonSerializationFactory<?, ?> factory, Class<?> inputType, Class<?> outputType, File file,
			FileHeader.FileSignature fileSignature, ExternalSerializerAvailableListener listener, boolean cached) throws IllegalStateException {
		super(version, file, fileSignature);
	}

	/** @return the position of the int */
	public long emitInt(int id) throws IOException {
		return writeInt(id);
	}

	/** @return the position of the low int of the pointer */
	public synchronized long emitPointer(int lowInt, byte highByte) throws IOException {
		writeByte(highByte);
		return writeInt(lowInt);
	}

	@Override
	public Long emit(Integer id) throws IOException {
		return Long.valueOf(emitInt(id.intValue()));
	}
}
