/*
 * Wraps a ByteBuffer as an InputStream that reads from its position to its limit, so the stream
 * and the buffer share one position.
 */
package com.dynatrace.diagnostics.agent;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the remaining bytes of a buffer, advancing its position.
 */
public class ByteBufferInputStream extends InputStream {

	private final ByteBuffer buffer;

	public ByteBufferInputStream(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	public int read() {
		if (!buffer.hasRemaining()) {
			return -1;
		}
		// Masking with 0xFF maps the signed byte to 0..255, so a byte never collides with the end
		// marker -1.
		return buffer.get() & 0xFF;
	}

	public int read(byte[] b, int off, int len) {
		if (len == 0) {
			return 0;
		}
		if (!buffer.hasRemaining()) {
			return -1;
		}
		// Copies at most what remains: for example, len 10 with 4 bytes remaining returns 4.
		int n = Math.min(len, buffer.remaining());
		buffer.get(b, off, n);
		return n;
	}

	public int available() {
		return buffer.remaining();
	}
}
