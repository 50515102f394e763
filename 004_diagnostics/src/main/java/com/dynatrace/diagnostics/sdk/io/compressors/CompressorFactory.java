/*
 * Maps each compression mode to a new compressor instance and returns null for the two off modes.
 * Availability checks go to one shared CompressionTester that callers can replace. A mode not
 * listed falls through to an UnsupportedOperationException.
 */
package com.dynatrace.diagnostics.sdk.io.compressors;

import com.dynatrace.diagnostics.sdk.io.CompressionMode;

public class CompressorFactory {

	private static CompressionTester compressionTester = new CompressionTester();

	private CompressorFactory() {}

	public static Compressor getCompressor(CompressionMode compressionMode) {
		switch (compressionMode) {
			case COMPRESSION_OFF:
				return null;
			case COMPRESSION_OFF_TURN_ON_CAPABLE:
				return null;
			case COMPRESSION_DEFLATE:
				return new DeflateCompressor();
			case COMPRESSION_LZO:
				return new LzoCompressor();
			case COMPRESSION_LZ4:
				return new Lz4Compressor();
		}
		throw new UnsupportedOperationException("No compressor available for compression mode: " + compressionMode);
	}

	public static boolean testCompression(CompressionMode compressionMode) {
		return compressionTester.testCompression(compressionMode);
	}

	/** Replaces the CompressionTester used by testCompression. */
	public static void setCompressionTester(CompressionTester tester) {
		// The field is static, so every later testCompression call in the process uses the
		// replacement.
		compressionTester = tester;
	}
}
