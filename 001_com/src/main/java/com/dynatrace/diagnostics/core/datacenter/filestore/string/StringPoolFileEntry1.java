/*
 * Stores one string of a string pool as an int length followed by its UTF-8 bytes, with -1 as the
 * null marker, and offers the same encoding through static methods. The pool entry methods build
 * on the static serialize and deserialize, so every string pool shares one encoding; the file name
 * given by the factory is kept for defaultFileName.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.string;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * An entry of a string pool file: the length of the string's UTF-8 bytes as an int (-1 for
 * null), then the bytes. The static methods give the byte form other entries embed strings in.
 */
public class StringPoolFileEntry1 extends PoolFileEntry<String, Long> {

	private static final int MAJOR_VERSION = 1;

	private static final int MINOR_VERSION = 0;

	/**
	 * The file name the creating factory passed in, so each string pool subclass's entry reports
	 * its own file.
	 */
	private final String fileName;

	public StringPoolFileEntry1(int minorVersion, String fileName) throws UnsupportedVersionException {
		super(new Range<Integer>(MINOR_VERSION, MINOR_VERSION), minorVersion);
		this.fileName = fileName;
	}

	/** The UTF-8 bytes of the string; null for null. */
	public static byte[] serialize(String string) {
		return string == null ? null : string.getBytes(StandardCharsets.UTF_8);
	}

	/** The string of the UTF-8 bytes; null for null. */
	public static String deserialize(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	/** The number of bytes {@link #serialize(String)} gives; 0 for null. */
	public static int calculateByteArrayLength(String string) {
		// Returns 0 for both null and the empty string; only the entry format tells them apart,
		// with -1 for null.
		return string == null ? 0 : string.getBytes(StandardCharsets.UTF_8).length;
	}

	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	@Override
	public String deserialize(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, PrimitiveResolverInterface primitiveResolver,
			DeserializationOptions deserializationOptions) throws IOException {
		// A negative length is the null marker; 0 gives the empty string, not null.
		int length = bufferDispenser.nextBuffer(4).getInt();
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		bufferDispenser.nextBuffer(length).get(bytes);
		return deserialize(bytes);
	}

	@Override
	public void serialize(String string, BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, PrimitiveEmitterInterface primitiveEmitter)
			throws IOException {
		byte[] bytes = serialize(string);
		// One buffer holds the length and the bytes: "héllo" is 6 UTF-8 bytes, so the buffer takes
		// 4 + 6 = 10 bytes.
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(4 + (bytes == null ? 0 : bytes.length));
		buffer.putInt(bytes == null ? -1 : bytes.length);
		if (bytes != null) {
			buffer.put(bytes);
		}
	}

	/**
	 * Logical references map to file positions through NullEntries, as in the other pools; logical
	 * 0 is the null reference.
	 */
	@Override
	public long logicalToPhysicalOffset(Long logicalOffset) {
		return NullEntries.correctLogicalToPhysical(logicalOffset.longValue());
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		return NullEntries.correctPhysicalToLogical(physicalOffset);
	}

	@Override
	public Long nullOffset() {
		return Long.valueOf(0L);
	}

	/**
	 * Returns the name fixed at construction, which StringPoolEntryFactory builds from its
	 * fileNameBase and suffix.
	 */
	public String defaultFileName() {
		return fileName;
	}
}
