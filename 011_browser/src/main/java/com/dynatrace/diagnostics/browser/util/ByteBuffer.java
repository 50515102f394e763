/*
 * Collects byte arrays in the order they are added and exposes them as one joined array, as a
 * copied list of the chunks, or as an InputStream that walks the chunks in sequence. Adding and
 * snapshotting are synchronized on the instance. A stream reads from the list snapshot taken when
 * it is created, so later adds do not reach it, while the chunk arrays themselves are shared with
 * the buffer.
 */
package com.dynatrace.diagnostics.browser.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ByteBuffer {
	private List<byte[]> buffers = new ArrayList<byte[]>();
	private int size;

	public synchronized void add(byte[] buffer) {
		size += buffer.length;
		buffers.add(buffer);
	}

	public boolean isEmpty() {
		return buffers.isEmpty();
	}

	public synchronized byte[] getBytes() {
		int len = 0;
		for (byte[] b : buffers)
			len += b.length;


		byte[] res = new byte[len];
		int pos = 0;
		for (byte[] b : buffers) {
			System.arraycopy(b, 0, res, pos, b.length);
			pos += b.length;
		}

		return res;
	}

	public synchronized List<byte[]> getBuffers() {
		return new ArrayList<byte[]>(buffers);
	}

	public synchronized InputStream getInputStream() {
		return new ByteBufferInputStream(getBuffers());
	}

	private static class ByteBufferInputStream extends InputStream {

		private final List<byte[]> buffers;
		private final int numBuffers;
		private int currentBufferIndex;
		private int currentBufferPos;

		public ByteBufferInputStream(List<byte[]> buffers) {
			this.buffers = buffers;
			this.numBuffers = buffers.size();

			currentBufferIndex = 0;
			currentBufferPos = 0;
		}

		@Override
		public int read() throws IOException {
			if (currentBufferIndex >= numBuffers)
				return -1;

			final byte[] buffer = buffers.get(currentBufferIndex);

			// An exhausted or zero-length chunk moves on to the next one and retries, so empty
			// chunks are skipped instead of ending the stream.
			if (currentBufferPos >= buffer.length) {
				currentBufferIndex++;
				currentBufferPos = 0;

				return read();
			}

			return buffer[currentBufferPos++] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (currentBufferIndex >= numBuffers)
				return -1;

			final byte[] buffer = buffers.get(currentBufferIndex);
			final int available = buffer.length - currentBufferPos;

			// Example: with chunks of 3 and 5 bytes and len 6 at the start, available 3 is not
			// above 6, so 3 bytes are copied below and the recursive call with len 3 copies 3 more
			// from the second chunk, giving 6.
			if (available > len) {
				System.arraycopy(buffer, currentBufferPos, b, off, len);
				currentBufferPos += len;

				return len;
			}

			System.arraycopy(buffer, currentBufferPos, b, off, available);
			currentBufferIndex++;
			currentBufferPos = 0;
			final int rest = read(b, off + available, len - available);

			if (rest != -1)
				return available + rest;
			else
				return available;
		}

	}

}
