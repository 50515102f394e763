package com.dynatrace.diagnostics.sdk.io.compressors;

import java.io.IOException;

public interface Compressor {

	int getMaxCompressedBufferSize(int uncompressedBufferSize);

	/**
	 * @param rawData        uncompressed data
	 * @param len            length of data (may be less than rawData.length)
	 * @param compressedData target. Must be at least #getMaxCompressedBufferSize(rawData.length) big
	 * @return length of compresseData
	 * @throws java.io.IOException if compression fails
	 */
	int compress(byte[] rawData, int len, byte[] compressedData) throws IOException;

	/**
	 * Returns bytes written. Lz4Compressor treats a negative sizeUncompressed as unknown; the
	 * Deflate and LZO implementations ignore it.
	 */
	int decompress(byte[] compressed, int sizeCompressed, int sizeUncompressed, byte[] uncompressed) throws IOException;
}
