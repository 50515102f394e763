package com.dynatrace.diagnostics.sdk.io.streams;

import com.dynatrace.diagnostics.sdk.io.compressors.Compressor;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Base for streams that decompress chunks.
 */
public abstract class CompressedInputStream extends ChunkedInputStream {
	/**
	 * Sized to the compressor's maximum output for BUFSIZE input. The readers reject larger
	 * compressed sizes before reading into it.
	 */
	private final byte[] compressedBuffer;
	protected final Compressor compressor;

	public CompressedInputStream(Compressor compressor, InputStream baseIS, String logInfo, Logger logger) {
		super(baseIS, logInfo, logger);
		this.compressor = compressor;
		// The compressor is used during construction, so it must not be null.
		this.compressedBuffer = new byte[compressor.getMaxCompressedBufferSize(BUFSIZE)];
	}

	@Override
	protected final void readChunk(DataInputStream dis, ReadBuffer readBuffer) throws IOException {
		readCompressedChunk(dis, compressedBuffer, readBuffer);
	}

	/**
	 * Reads the next compressed chunk using the given {@link DataInputStream}
	 * and stores the decompressed result in the supplied {@link ReadBuffer}.
	 *
	 * @param dis              The input stream containing the next compressed chunk.
	 * @param compressedBuffer A non-null buffer to write the compressed data into.
	 *                         Length of the buffer is at least as long as the maximum
	 *                         length after compression for the buffer size.
	 * @param readBuffer       Target buffer for decompressed chunk data.
	 */
	protected abstract void readCompressedChunk(DataInputStream dis, byte[] compressedBuffer, ReadBuffer readBuffer)
			throws IOException;
}
