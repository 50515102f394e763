/*
 * Adapts the static LZO wrapper to Compressor and always compresses from offset zero. The
 * constructor loads the library but ignores the result.
 */
package com.dynatrace.diagnostics.sdk.io.compressors;

import java.io.IOException;

class LzoCompressor implements Compressor {

	LzoCompressor() {
		LZOCompression.lzoInit();
	}

	public int getMaxCompressedBufferSize(int uncompressedBufferSize) {
		return uncompressedBufferSize + getMaxHeaderSize(uncompressedBufferSize);
	}

	private int getMaxHeaderSize(int uncompressedBufferSize) {
		// Example: 1600 input bytes give 1600/16 + 64 + 3 = 167, so the bound is 1767.
		return uncompressedBufferSize/16 + 64 + 3;
	}

	public int compress(byte[] rawData, int len, byte[] compressedData) throws UnsupportedOperationException {
		return LZOCompression.lzoCompress(rawData, 0, len, compressedData);
	}

	public int decompress(byte[] compressed, int sizeCompressed, int sizeUncompressed, byte[] uncompressed) throws IOException {
			return LZOCompression.lzoDecompress(compressed, 0, sizeCompressed, uncompressed);
	}
}
