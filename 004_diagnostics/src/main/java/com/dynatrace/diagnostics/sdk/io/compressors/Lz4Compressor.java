package com.dynatrace.diagnostics.sdk.io.compressors;

import java.io.IOException;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;
import net.jpountz.lz4.LZ4FastDecompressor;
import net.jpountz.lz4.LZ4SafeDecompressor;

class Lz4Compressor implements Compressor {

	/**
	 * Shared by all instances. Each instance still gets its own compressor and decompressors from
	 * it.
	 */
	private static LZ4Factory factory = LZ4Factory.fastestInstance();
	private final LZ4Compressor compressor = factory.fastCompressor();
	private final LZ4FastDecompressor decompressor = factory.fastDecompressor();
	private final LZ4SafeDecompressor safeDecompressor = factory.safeDecompressor();

	public int getMaxCompressedBufferSize(int uncompressedBufferSize) {
		return compressor.maxCompressedLength(uncompressedBufferSize);
	}

	public int compress(byte[] rawData, int len, byte[] compressedData) throws UnsupportedOperationException {
		// rawData.length may differ from len, so the output is limited to the bound for len
		int maxCompressedLength = compressor.maxCompressedLength(len);
		return compressor.compress(rawData, 0, len, compressedData, 0, maxCompressedLength);
	}

	public int decompress(byte[] compressed, int sizeCompressed, int sizeUncompressed, byte[] uncompressed) throws IOException {

		// A non-negative size is trusted as the exact output length. The fast decompressor returns
		// compressed bytes read, checked only with assertions enabled. A negative size uses the
		// safe decompressor, bounded by uncompressed, which returns bytes written.
		if (sizeUncompressed >= 0) {
			/*
				if sizeUncompressed is passed along we assume, that we do know the exact output size.
				So we can use the fast implementation
			 */
			int compressedLength = decompressor.decompress(compressed, 0, uncompressed, 0, sizeUncompressed);
			assert compressedLength == sizeCompressed;
			return sizeUncompressed;
		}
		else {
			return safeDecompressor.decompress(compressed,0, sizeCompressed, uncompressed,0);
		}
	}
}
