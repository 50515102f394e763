package com.dynatrace.diagnostics.sdk.io.compressors;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;

import java.io.IOException;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

class DeflateCompressor implements Compressor {

	private final static Logger logger = Logger.getLogger(DeflateCompressor.class.getName());
	private final static int SANITY_CHECK_MAX_DEFLATE_CALLS = 1000;

	/**
	 * Re-read on every compress call, so a change at runtime takes effect on the next call.
	 */
	private final static IntegerDebugProperty COMPRESS_LEVEL = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.communication.compressionLevel", 1,  0, 9);

	private int currentCompressionLevel;  // this field is used, because the compressionLevel can be changed during runtime.
	private final static int COMPRESS_STRATEGY = 0;

	private final Deflater compressor; // Deflate algorithm compressor
	private final Inflater decompressor; // Deflate algorithm decompressor

	DeflateCompressor () {
		compressor = new Deflater();

		currentCompressionLevel = COMPRESS_LEVEL.getValue();
		compressor.setLevel(currentCompressionLevel);
		compressor.setStrategy(COMPRESS_STRATEGY);

		decompressor = new Inflater();
	}

	/**
	 * Fixed slack of 100 bytes whatever the size, e.g. 9 input bytes give a 109-byte buffer.
	 */
	public int getMaxCompressedBufferSize(int uncompressedBufferSize) {
		/*	Zip format:
		2 bytes: magic number + method/windowsize
		1 byte: block length / last block
		rest: deflated block data
		*/

		// we assume that we'll never get more than uncompressedBufferSize + 100
		return uncompressedBufferSize + 100;
	}

	/**
	 * @param rawData        uncompressed data
	 * @param len            length of data (may be less than rawData.length)
	 * @param compressedData target. Must be at least #getMaxCompressedBufferSize(rawData.length) big
	 * @return length of compresseData
	 * @throws UnsupportedOperationException if compression fails
	 */
	public int compress(byte[] rawData, int len, byte[] compressedData) throws UnsupportedOperationException {

		int newCompressLevel = COMPRESS_LEVEL.getValue();
		if (newCompressLevel != currentCompressionLevel)
		// cannot change during deflate-operation. so current compress-operation must be finished before changing level
		{
			currentCompressionLevel = newCompressLevel;
			compressor.reset();
			compressor.setLevel(currentCompressionLevel);
			compressor.deflate(new byte[] {}); // finish old level stuff...
		}

		// Resetting makes each output a standalone stream. finish() declares the input complete,
		// so deflate can emit the final block.
		compressor.reset();
		compressor.setInput(rawData, 0, len);
		compressor.finish();
		int numBytes = 0;

		// sanity check in case the Deflater never reports finished
		int numCompressCalls = 0;
		while (!compressor.finished()) {
			// Each call appends after the bytes already written, and the total count is returned.
			numBytes += compressor.deflate(compressedData, numBytes, compressedData.length - numBytes);
			if(++numCompressCalls > SANITY_CHECK_MAX_DEFLATE_CALLS) {
				logger.severe("Deflater didnt finish after " + numCompressCalls + " calls");
				throw new UnsupportedOperationException("Deflater didnt finish after " + numCompressCalls + " calls");
			}
		}

		return numBytes;
	}

	/**
	 * One inflate call, so uncompressed must be large enough for the whole result.
	 * sizeUncompressed is not used. Malformed input surfaces as IOException.
	 */
	public int decompress(byte[] compressed, int sizeCompressed, int sizeUncompressed, byte[] uncompressed) throws IOException {
		decompressor.reset();
		decompressor.setInput(compressed, 0, sizeCompressed);
		try {
			return decompressor.inflate(uncompressed);
		} catch (DataFormatException e) {
			throw new IOException("error while decompressing buffer", e);
		}
	}
}
