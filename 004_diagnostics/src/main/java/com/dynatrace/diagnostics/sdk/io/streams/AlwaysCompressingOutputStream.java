/*
 * Frames each chunk as two big-endian ints, the uncompressed length and then the compressed
 * length, followed by the compressed bytes. There is no marker or flag, so every chunk is
 * compressed, and AlwaysDecompressingInputStream reads this same layout back.
 */
package com.dynatrace.diagnostics.sdk.io.streams;

import com.dynatrace.diagnostics.sdk.io.compressors.Compressor;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * ChunkedOutputStream implementation that compresses all chunks using a
 * {@link Compressor}.
 *
 */
public class AlwaysCompressingOutputStream extends CompressedOutputStream {
	public AlwaysCompressingOutputStream(Compressor compressor, OutputStream baseStream, String additionalLogInfo) {
		super(compressor, baseStream, additionalLogInfo, LoggerFactory.make());
	}

	@Override
	protected void writeCompressedChunk(DataOutputStream dos, byte[] uncompressedBuffer, int uncompressedBufferLength,
			byte[] compressBuffer) throws IOException {
		int compressedBytes = compressor.compress(uncompressedBuffer, uncompressedBufferLength, compressBuffer);

		// Each int takes four bytes, so a 16384-byte chunk that compresses to 900 bytes goes out
		// as 908 bytes.
		dos.writeInt(uncompressedBufferLength);
		dos.writeInt(compressedBytes);
		dos.write(compressBuffer, 0, compressedBytes);
	}
}
