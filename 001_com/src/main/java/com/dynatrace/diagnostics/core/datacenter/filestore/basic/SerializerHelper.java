package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;

import java.io.IOException;
import java.util.Map;

/**
 * Writes the references of an entry to other pool files as one block: the strings (and the
 * elements of string arrays and maps) are first written to their pools, then
 * {@link #emitToBuffer()} writes the block: the number of references as an int, a byte of
 * flags, then the references, compressed (7-bit groups) where the session compresses file
 * references. {@link DeserializerHelper} reads it back in the same order.
 */
public class SerializerHelper {

	private final boolean compressed;

	private BufferDispenserInterface<WriteableBufferInterface> bufferDispenser;

	private long[] references = new long[16];

	private int count;

	private int flags;

	private int flagCount;

	public SerializerHelper() {
		this(false);
	}

	public SerializerHelper(boolean compressed) {
		this.compressed = compressed;
	}

	/** Starts a new block, to be written to the dispenser; expectedSize is a hint. */
	public void reset(BufferDispenserInterface<WriteableBufferInterface> bufferDispenser, int expectedSize) {
		this.bufferDispenser = bufferDispenser;
		this.count = 0;
		this.flags = 0;
		this.flagCount = 0;
		if (references.length < expectedSize / 8) {
			references = new long[expectedSize / 8];
		}
	}

	public void putFileReference(long reference) {
		if (count == references.length) {
			long[] larger = new long[references.length * 2];
			System.arraycopy(references, 0, larger, 0, count);
			references = larger;
		}
		references[count++] = reference;
	}

	/** Up to 8 flags are kept in the block. */
	public void setNextFlag(boolean flag) {
		if (flagCount >= 8) {
			throw new IllegalStateException("More than 8 flags in one block");
		}
		if (flag) {
			flags |= 1 << flagCount;
		}
		flagCount++;
	}

	public void putString(String string, PrimitiveEmitterInterface emitter) throws IOException {
		putFileReference(emitString(string, emitter));
	}

	public void putConfidentialString(String string, PrimitiveEmitterInterface emitter, ConfidentialStringType type) throws IOException {
		putFileReference(emitConfidentialString(string, emitter, type));
	}

	/** The length plus one (0 for null), then the elements. */
	public void putStringArray(String[] strings, PrimitiveEmitterInterface emitter, ConfidentialStringType type) throws IOException {
		if (strings == null) {
			putFileReference(0L);
			return;
		}
		putFileReference(strings.length + 1L);
		for (String string : strings) {
			putConfidentialString(string, emitter, type);
		}
	}

	/** The size plus one (0 for null), then key and value of each entry. */
	public void putStringMap(Map<String, String> map, PrimitiveEmitterInterface emitter, ConfidentialStringType type) throws IOException {
		if (map == null) {
			putFileReference(0L);
			return;
		}
		putFileReference(map.size() + 1L);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			putConfidentialString(entry.getKey(), emitter, type);
			putConfidentialString(entry.getValue(), emitter, type);
		}
	}

	protected long emitString(String string, PrimitiveEmitterInterface emitter) throws IOException {
		return emitter.emitString(string).longValue();
	}

	protected long emitConfidentialString(String string, PrimitiveEmitterInterface emitter, ConfidentialStringType type) throws IOException {
		return emitter.emitConfidentialString(string, type).longValue();
	}

	/** Writes the block. */
	public void emitToBuffer() throws IOException {
		WriteableBufferInterface buffer = bufferDispenser.nextBuffer(4 + 1 + count * (compressed ? 10 : 8));
		buffer.putInt(count);
		buffer.put((byte) flags);
		for (int i = 0; i < count; i++) {
			if (compressed) {
				long rest = references[i];
				while ((rest & ~0x7FL) != 0) {
					buffer.put((byte) ((rest & 0x7F) | 0x80));
					rest >>>= 7;
				}
				buffer.put((byte) rest);
			} else {
				buffer.putLong(references[i]);
			}
		}
	}
}
