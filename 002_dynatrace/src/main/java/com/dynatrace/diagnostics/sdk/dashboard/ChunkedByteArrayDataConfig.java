/*
 * Saves the binary data as a run of child mementos and restores it by joining their bytes back in
 * the same order, so saveState and restoreValidatedState must keep the same chunk type and
 * property name.
 */
package com.dynatrace.diagnostics.sdk.dashboard;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A config holding binary data (e.g. an image). The memento keeps the data in child mementos of
 * at most CHUNK_SIZE bytes each, in order, so no single value grows without bound.
 */
public abstract class ChunkedByteArrayDataConfig extends AbstractEditableConfig {

	private static final String CHUNK_TYPE = "chunk";
	private static final String PROPERTY_DATA = "data";
	/**
	 * 32768 bytes per chunk; for example, 70000 bytes are saved as chunks of 32768, 32768 and 4464
	 * bytes.
	 */
	private static final int CHUNK_SIZE = 32 * 1024;

	private byte[] data;

	protected ChunkedByteArrayDataConfig() {
	}

	protected ChunkedByteArrayDataConfig(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		MementoInterface[] chunks = memento.getChildren(CHUNK_TYPE);
		// saveState writes no chunks for null or zero-length data, so both come back as null.
		if (chunks == null || chunks.length == 0) {
			data = null;
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Chunks are joined in the order the memento lists them; a chunk without bytes adds
		// nothing.
		for (MementoInterface chunk : chunks) {
			byte[] bytes = chunk.getBytes(PROPERTY_DATA, null);
			if (bytes != null) {
				out.write(bytes, 0, bytes.length);
			}
		}
		data = out.toByteArray();
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		if (data == null) {
			return;
		}
		for (int offset = 0; offset < data.length; offset += CHUNK_SIZE) {
			// The end index is clamped to the array length, so only the last chunk can be shorter.
			memento.createChild(CHUNK_TYPE).putBytes(PROPERTY_DATA, Arrays.copyOfRange(data, offset, Math.min(data.length, offset + CHUNK_SIZE)));
		}
	}
}
