package com.dynatrace.diagnostics.sdk.io.streams;

import com.dynatrace.diagnostics.sdk.io.compressors.Compressor;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Base for streams that compress chunks.
 */
public abstract class CompressedOutputStream extends ChunkedOutputStream {
	/**
	 * One scratch buffer is reused for every chunk. writeChunk is only reached from the
	 * synchronized streamOn, so chunks never share it at the same time.
	 */
	private final byte[] compressed;
	protected final Compressor compressor;

	protected CompressedOutputStream(Compressor compressor, OutputStream baseStream, String additionalLogInfo, Logger logger) {
		super(baseStream, additionalLogInfo, logger);
		this.compressor = compressor;
		// Sized so that compressing a full BUFSIZE chunk cannot overflow it.
		this.compressed = new byte[compressor.getMaxCompressedBufferSize(BUFSIZE)];
	}

	@Override
	protected final void writeChunk(DataOutputStream dos, byte[] uncompressedBuffer, int uncompressedBufferLength)
			throws IOException {
		writeCompressedChunk(dos, uncompressedBuffer, uncompressedBufferLength, compressed);
	}

	/**
	 * Writes a compressed chunk to the stream according to impelementation of
	 * child classes.
	 *
	 * @param dos                      The stream to write the compressed data to.
	 * @param uncompressedBuffer       Byte-array containing the uncompressed data.
	 * @param uncompressedBufferLength Length of valid data in the byte-array.
	 * @param compressBuffer           Buffer for storing temporarily the compressed data.
	 */
	protected abstract void writeCompressedChunk(DataOutputStream dos, byte[] uncompressedBuffer, int uncompressedBufferLength,
			byte[] compressBuffer) throws IOException;
}
