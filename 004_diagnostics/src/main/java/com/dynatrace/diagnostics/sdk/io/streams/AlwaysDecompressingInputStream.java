/*
 * Reads the framing written by AlwaysCompressingOutputStream: the uncompressed size, the
 * compressed size, then the compressed bytes, which are decompressed into the read buffer shared
 * with ChunkedInputStream.
 */
package com.dynatrace.diagnostics.sdk.io.streams;

import com.dynatrace.diagnostics.sdk.io.compressors.Compressor;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ChunkedInputStream implementation that always decompresses the data chunks
 * using a {@link Compressor}.
 *
 */
public class AlwaysDecompressingInputStream extends CompressedInputStream {
	public AlwaysDecompressingInputStream(Compressor compressor, InputStream baseIS, String logInfo) {
		super(compressor, baseIS, logInfo, LoggerFactory.make());
	}

	@Override
	protected void readCompressedChunk(DataInputStream dis, byte[] compressedBuffer, ReadBuffer readBuffer)
			throws IOException {
		int uncompressedSize = dis.readInt();
		int compressedSize = dis.readInt();

		// Both sizes are checked before any data is read, so a bad header fails here instead of
		// indexing past either buffer; the uncompressed limit is the read buffer's capacity of
		// 16384 bytes.
		if (uncompressedSize > readBuffer.getCapacity() || uncompressedSize < 0) {
			throw new IOException("invalid chunk-size: uncompressedSize=" + uncompressedSize);
		}

		if (compressedSize > compressedBuffer.length || compressedSize < 0) {
			throw new IOException("invalid chunk-size: compressedSize=" + compressedSize);
		}

		dis.readFully(compressedBuffer, 0, compressedSize);

		int len = compressor.decompress(compressedBuffer, compressedSize, uncompressedSize, readBuffer.getBuffer());
		if (len <= 0) {
			throw new IOException("CompressInputStream.getMoreData(): error while decompress, returned size=" + compressedSize);
		}

		// The result must match the header exactly; for example, a header of 16384 with 16000
		// bytes decompressed is rejected.
		if (len != uncompressedSize) {
			throw new IOException("invalid uncompressed size: received=" + len + ", expected: " + uncompressedSize);
		}

		// Sets the read position back to 0 so the following reads serve the new bytes.
		readBuffer.filled(len);
	}
}
