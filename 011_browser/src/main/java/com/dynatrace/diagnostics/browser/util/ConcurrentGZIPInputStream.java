/*
 * Decompresses a gzip file on a background thread and serves the result as an InputStream. The
 * constructor puts four 1 MiB buffers on the empty queue and starts the producer. The producer
 * takes an empty buffer, fills it from the gzip stream and puts it on the full queue, while the
 * reader takes full buffers and hands spent ones back. End of data is signalled by SENTINEL and
 * failure by ERROR, both compared by identity.
 */
package com.dynatrace.diagnostics.browser.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

public class ConcurrentGZIPInputStream extends InputStream {

	/**
	 * Zero-length end marker placed on the full queue after the last data buffer; the producer
	 * never queues a real empty array.
	 */
	private static final byte[] SENTINEL = new byte[0];

	/**
	 * Zero-length marker posted by the producer when decompression fails, tested by identity.
	 */
	private static final byte[] ERROR = new byte[0];

	private final BlockingQueue<byte[]> full = new LinkedBlockingQueue<byte[]>(NUM_BUFFERS);
	private final BlockingQueue<byte[]> empty = new LinkedBlockingQueue<byte[]>(NUM_BUFFERS);

	private final Producer producer;
	private final Thread producerThread;

	private byte[] currentBuffer;
	private int currentBufferPos;

	public ConcurrentGZIPInputStream(String fileName) throws IOException {
		this(new File(fileName));
	}

	public ConcurrentGZIPInputStream(File file) throws IOException {
		for (int i = 0; i < NUM_BUFFERS; ++i)
			empty.add(new byte[BUFFER_SIZE]);

		producer = new Producer(file, full, empty);
		producerThread = new Thread(producer);
		producerThread.start();
	}

	@Override
	public void close() throws IOException {
		// Interrupting a producer blocked in a queue take or put sends it to its catch block,
		// which posts ERROR and closes the gzip stream.
		producerThread.interrupt();
	}

	@Override
	public int read() throws IOException {
		if (currentBuffer == SENTINEL) // reached end of stream before
			return -1;

		if (currentBuffer == null || currentBufferPos == currentBuffer.length)
			nextBuffer();

		if (currentBuffer == SENTINEL) // reached end of stream
			return -1;

		return currentBuffer[currentBufferPos++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (currentBuffer == SENTINEL) // reached end of stream before
			return -1;

		if (currentBuffer == null) { // first time we get this call
			nextBuffer();

			if (currentBuffer == SENTINEL) // stream has no content
				return -1;
		}

		final int available = currentBuffer.length - currentBufferPos;

		// Example: a buffer at position 1048000 with len 1000 has 576 bytes available, so those
		// are copied below and the remaining 424 come from the recursive call on the next buffer.
		if (available > len) {
			System.arraycopy(currentBuffer, currentBufferPos, b, off, len);
			currentBufferPos += len;

			return len;
		}

		// not all bytes available in current buffer
		System.arraycopy(currentBuffer, currentBufferPos, b, off, available);
		nextBuffer();
		final int rest = read(b, off + available, len - available);

		// -1 from the recursion means the data ended after this buffer, so only the bytes copied
		// so far are reported.
		if (rest != -1)
			return available + rest;
		else
			return available;
	}

	private void nextBuffer() throws IOException {
		// Once ERROR has been taken, every later fetch throws again instead of blocking on a queue
		// the producer no longer feeds.
		if (currentBuffer == ERROR)
			throw new IOException("Decompression failed");

		try {
			// Returning the spent buffer first lets the producer refill it while the reader waits
			// on full.
			if (currentBuffer != null)
				empty.put(currentBuffer);

			currentBuffer = full.take();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}

		currentBufferPos = 0;

		if (currentBuffer == ERROR)
			throw new IOException("Decompression failed");
	}

	private static final int NUM_BUFFERS = 4;
	private static final int BUFFER_SIZE = 1048576;

	private static class Producer implements Runnable {

		private final GZIPInputStream in;
		private final BlockingQueue<byte[]> full;
		private final BlockingQueue<byte[]> empty;

		public Producer(File file, BlockingQueue<byte[]> queue, BlockingQueue<byte[]> empty) throws IOException {
			// larger input buffer for the decompressing stream
			FileInputStream fileIn = new FileInputStream(file);
			try {
				in = new GZIPInputStream(fileIn, 32768);
			} catch (IOException e) {
				fileIn.close();
				throw e;
			}
			full = queue;
			this.empty = empty;
		}

		@Override
		public void run() {
			try {
				while (true) {
					final byte buffer[] = empty.take();
					final int read = readFully(in, buffer);

					// A short read means readFully reached the end of the gzip data, so this is
					// the last buffer.
					if (read == buffer.length)
						full.put(buffer);
					else {
						// this was the last buffer

						if (read > 0) {
							// The copy has exactly the bytes read, so the reader's length checks
							// stop at the real data.
							full.put(Arrays.copyOf(buffer, read));

							// tell others we're done
							full.put(SENTINEL);
							break;
						} else {
							// no more bytes in file, tell others we're done
							full.put(SENTINEL);
							break;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// offer is used instead of put, so a failing producer does not block when the full
				// queue is at capacity.
				full.offer(ERROR);
			} finally {
				// we're done
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Loops because one read may return fewer bytes than asked; the result is below b.length
		 * only when the stream ended.
		 */
		private int readFully(InputStream in, byte[] b) throws IOException {
			int n = 0;
			int len = b.length;
			while (n < len) {
				int count = in.read(b, n, len - n);
				if (count < 0)
					return n;
				n += count;
			}
			return n;
		}

	}
}
