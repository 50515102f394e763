package com.dynatrace.diagnostics.communication.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what {@link HttpEncoderOutputStream} wrote: two hex digits per byte. The digits of one
 * byte may arrive in different reads of the underlying stream.
 */
class HttpEncoderInputStream extends FilterInputStream {

	HttpEncoderInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		int n;
		do {
			n = read(b, 0, 1);
		} while (n == 0);
		return n < 0 ? -1 : (b[0] & 0xff);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		byte[] encoded = new byte[len * 2];
		int n = in.read(encoded, 0, encoded.length);
		if (n < 0) {
			return -1;
		}
		// complete the last byte when only its first digit has arrived
		while (n % 2 != 0) {
			int c = in.read();
			if (c < 0) {
				throw new IOException("tunnel stream ended within a byte");
			}
			encoded[n++] = (byte) c;
		}
		for (int i = 0; i < n / 2; i++) {
			b[off + i] = (byte) ((digit(encoded[2 * i]) << 4) | digit(encoded[2 * i + 1]));
		}
		return n / 2;
	}

	@Override
	public int available() throws IOException {
		return in.available() / 2;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		byte[] b = new byte[1024];
		while (skipped < n) {
			int r = read(b, 0, (int) Math.min(b.length, n - skipped));
			if (r < 0) {
				break;
			}
			skipped += r;
		}
		return skipped;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	private static int digit(byte c) throws IOException {
		int d = Character.digit(c, 16);
		if (d < 0) {
			throw new IOException("illegal character in tunnel stream: " + c);
		}
		return d;
	}
}
