package com.dynatrace.diagnostics.sdk.io.streams;

import com.dynatrace.diagnostics.sdk.io.compressors.Compressor;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * CompressedOutputStream implementation that compresses on chunk level
 * depending on the size of the buffer and the effect of compression.
 *
 */
public class ConditionallyCompressingOutputStream extends CompressedOutputStream {
	/**
	 * If buffer is smaller than this threshold, it will be not compressed.
	 * Even if the compressed result were smaller than the uncompressed one,
	 * it is possible that its actually larger with the header included.
	 */
	private final static int COMPRESS_MIN_SIZE = 128;

	public ConditionallyCompressingOutputStream(Compressor compressor, OutputStream baseStream, String additionalLogInfo) {
		super(compressor, baseStream, additionalLogInfo, LoggerFactory.make());
	}

	public ConditionallyCompressingOutputStream(Compressor compressor, OutputStream baseStream) {
		this(compressor, baseStream, null);
	}

	@Override
	protected void writeCompressedChunk(DataOutputStream dos, byte[] uncompressedBuffer, int length,
			byte[] compressedBuffer) throws IOException {
		// Chunks under 128 bytes are written raw without trying compression.
		if (length >= COMPRESS_MIN_SIZE) { // don't compress small data-blocks
			int numCompressedBytes = compressor.compress(uncompressedBuffer, length, compressedBuffer);
			// Compressed data is used only if the result is positive and strictly smaller. A
			// result of zero or less, or no gain, falls back to raw bytes, and the flag byte tells
			// the reader which case applies.
			if (numCompressedBytes > 0 && numCompressedBytes < length) {
				if (DEBUG_CHUNKED_STREAM.getValue()) {
					logger.info("Writing compressed chunk to output stream (compressed result larger): length=" + length);
				}

				// compressed data was smaller, write compressed data
				writeToStream(dos, true, numCompressedBytes, compressedBuffer);
			} else {
				if (DEBUG_CHUNKED_STREAM.getValue()) {
					logger.info("Writing uncompressed chunk to output stream: " +
							"uncompressedSize=" + length + ", compressedSize=" + numCompressedBytes);
				}

				// compressed data was not smaller, write uncompressed data
				writeToStream(dos, false, length, uncompressedBuffer);
			}
		} else { // writing uncompressed data
			if (DEBUG_CHUNKED_STREAM.getValue()) {
				logger.info("Writing uncompressed chunk to output stream (too small): length=" + length);
			}

			writeToStream(dos, false, length, uncompressedBuffer);
		}
	}

	/**
	 * The chunk is written using the following format:
	 * <ul>
	 *     <li>4 bytes chunk start pattern 0x404000</li>
	 *     <li>1 byte flag wether the data is compressed</li>
	 *     <li>4 bytes of the length of the data following the length information</li>
	 *     <li>x bytes of compressed/uncompressed data</li>
	 *     <li>4 bytes chunk end pattern 0x40000040</li>
	 * </ul>
	 */
	private void writeToStream(DataOutputStream dos, boolean compressed, int size, byte[] buf) throws IOException {
		// The start and end constants must equal the ones ConditionallyDecompressingInputStream
		// checks. A raw 100-byte chunk takes 4+1+4+100+4 = 113 bytes on the wire.
		dos.writeInt(4210688);
		dos.writeBoolean(compressed);
		dos.writeInt(size);
		dos.write(buf, 0, size);
		dos.writeInt(1073741888);
	}
}
