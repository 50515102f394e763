/*
 * Checks whether a compression mode works here by compressing and decompressing a short UTF-8
 * string and comparing the result with the input. The two off modes and a null compressor count as
 * available. Any Throwable, including a linkage error from native code, counts as unavailable.
 */
package com.dynatrace.diagnostics.sdk.io.compressors;

import com.dynatrace.diagnostics.sdk.io.CompressionMode;

import java.util.Arrays;

/**
 * Tests if a Compressor is available in the current environment
 */
public class CompressionTester {

	public boolean testCompression(CompressionMode compressionMode) {
		switch (compressionMode) {
			case COMPRESSION_OFF:
				return true;
			case COMPRESSION_OFF_TURN_ON_CAPABLE:
				return true;
		}
		try {
			Compressor compressor = CompressorFactory.getCompressor(compressionMode);
			if (compressor == null) {
				return true;
			}

			String testdata = "dynatrace";
			byte[] data = testdata.getBytes("UTF-8");
			// The compressor's own worst-case bound sizes the output buffer, so compress always
			// has room.
			byte[] compressedData = new byte[compressor.getMaxCompressedBufferSize(data.length)];
			byte[] decompressedData = new byte[data.length];

			// test compression
			int compressedLength = compressor.compress(data, data.length, compressedData);

			// test decompression
			compressor.decompress(compressedData, compressedLength, data.length, decompressedData);

			return Arrays.equals(data, decompressedData);
		} catch (Throwable e) {
			//any errors == compression not available
			return false;
		}

	}

}
