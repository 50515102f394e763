/*
 * A named algorithm, set up through init, that compresses a source byte range into a target array
 * and decompresses one given the unpacked size.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.io.IOException;

public interface ByteArrayCompressor {

	public abstract String getAlgorithmName();

	public abstract boolean init(Object o) throws IOException;

	public abstract int ba_compress(byte[] src, int srcOff, int srcLen, byte[] target)
			throws IOException;

	public abstract int ba_decompress(byte[] src, int srcOff, int srcLen, byte[] target,
			int unpackedSize) throws IOException;

}
