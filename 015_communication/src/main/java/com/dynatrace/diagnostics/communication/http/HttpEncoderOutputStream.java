package com.dynatrace.diagnostics.communication.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each byte as two lower-case hex digits, so that a socket's data can travel as a
 * line of a tunnel response and as a form parameter of a tunnel request without further
 * escaping. {@link HttpEncoderInputStream} reads it back.
 */
class HttpEncoderOutputStream extends FilterOutputStream {

	private static final byte[] DIGITS = "0123456789abcdef".getBytes();

	HttpEncoderOutputStream(OutputStream out) {
		super(out);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(new byte[] { DIGITS[(b >> 4) & 0xf], DIGITS[b & 0xf] });
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		byte[] encoded = new byte[len * 2];
		for (int i = 0; i < len; i++) {
			int v = b[off + i];
			encoded[2 * i] = DIGITS[(v >> 4) & 0xf];
			encoded[2 * i + 1] = DIGITS[v & 0xf];
		}
		out.write(encoded);
	}
}
