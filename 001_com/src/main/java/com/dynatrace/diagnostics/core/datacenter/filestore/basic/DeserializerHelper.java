/*
 * Reads one block of references: an int count, a byte of flags, then count references. The
 * references are 8-byte longs, or, when compressed, variable-length numbers of 7 bits per byte.
 * The getters then hand out the references in order from one cursor, and the flags from bit 0
 * upward; resolve resets both for each block.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a block of references written by {@link SerializerHelper}; the getters take the
 * references in the order they were put.
 */
public class DeserializerHelper {

	/**
	 * Reused between blocks; it grows to the count when too small and is never shrunk.
	 */
	private long[] references = new long[16];

	private int count;

	private int next;

	private int flags;

	private int nextFlag;

	/**
	 * Reads the block at the dispenser's position.
	 *
	 * @param expectedSize a hint of the size of the block
	 * @param compressed whether the references were written compressed
	 */
	public void resolve(BufferDispenserInterface<ReadableBufferInterface> bufferDispenser, int expectedSize, boolean compressed) throws IOException {
		ReadableBufferInterface buffer = bufferDispenser.nextBuffer(5);
		count = buffer.getInt();
		flags = buffer.get() & 0xFF;
		next = 0;
		nextFlag = 0;
		// A negative count is rejected before it can size the array.
		if (count < 0) {
			throw new SerializationException("Invalid reference count " + count);
		}
		if (references.length < count) {
			references = new long[count];
		}
		if (!compressed) {
			buffer = bufferDispenser.nextBuffer(count * 8);
			for (int i = 0; i < count; i++) {
				references[i] = buffer.getLong();
			}
			return;
		}
		for (int i = 0; i < count; i++) {
			long value = 0;
			// The low 7 bits come first, and a set high bit means more bytes follow: bytes 0xAC
			// 0x02 give 44 + (2 << 7) = 300. A reference longer than ten bytes is rejected.
			for (int shift = 0;; shift += 7) {
				if (shift >= 64) {
					throw new SerializationException("Invalid compressed reference");
				}
				byte b = bufferDispenser.nextBuffer(1).get();
				value |= (long) (b & 0x7F) << shift;
				if ((b & 0x80) == 0) {
					break;
				}
			}
			references[i] = value;
		}
	}

	/**
	 * Unlike getLong, running past the block's count throws.
	 */
	public long getFileReference() throws SerializationException {
		if (next >= count) {
			throw new SerializationException("No more references in the block of " + count);
		}
		return references[next++];
	}

	/** The next reference, or the default where the block holds no more. */
	public long getLong(long defaultValue) {
		return next < count ? references[next++] : defaultValue;
	}

	public boolean getNextFlag() {
		return (flags & (1 << nextFlag++)) != 0;
	}

	public String getString(PrimitiveResolverInterface resolver) throws IOException {
		return resolveString(resolver, Long.valueOf(getFileReference()));
	}

	public String getConfidentialString(PrimitiveResolverInterface resolver) throws IOException {
		return resolveConfidentialString(resolver, Long.valueOf(getFileReference()));
	}

	/**
	 * The size reference holds the length plus one, with 0 for null: 3 gives an array of two, each
	 * read as a confidential string.
	 */
	public String[] getStringArray(PrimitiveResolverInterface resolver) throws IOException {
		long size = getFileReference();
		if (size == 0) {
			return null;
		}
		String[] strings = new String[(int) (size - 1)];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = getConfidentialString(resolver);
		}
		return strings;
	}

	/**
	 * Uses the same size encoding as arrays but counts key-value pairs, each key read before its
	 * value; a repeated key keeps its last value.
	 */
	public Map<String, String> getStringMap(PrimitiveResolverInterface resolver) throws IOException {
		long size = getFileReference();
		if (size == 0) {
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (long i = 1; i < size; i++) {
			String key = getConfidentialString(resolver);
			map.put(key, getConfidentialString(resolver));
		}
		return map;
	}

	protected String resolveString(PrimitiveResolverInterface resolver, Long reference) throws IOException {
		return resolver.resolveString(reference);
	}

	protected String resolveConfidentialString(PrimitiveResolverInterface resolver, Long reference) throws IOException {
		return resolver.resolveConfidentialString(reference);
	}
}
