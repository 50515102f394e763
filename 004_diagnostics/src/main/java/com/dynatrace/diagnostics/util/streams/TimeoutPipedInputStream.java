package com.dynatrace.diagnostics.util.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

/**
 * The reading end of a pipe with a bounded buffer. Unlike the JDK's piped streams, any thread may
 * read or write (no writer thread is tracked), and a read waits at most the read timeout before it
 * throws a {@link SocketTimeoutException}. Bytes are written through a connected
 * {@link TimeoutPipedOutputStream}; once that is closed, a read returns the rest and then the end
 * of the stream.
 */
public class TimeoutPipedInputStream extends InputStream {

	private final byte[] buffer;
	/** index of the next byte to read */
	private int readPos;
	/** number of bytes in the buffer */
	private int count;
	/** 0 waits for ever */
	private int readTimeout;
	private boolean writerClosed;
	private boolean closed;

	/**
	 * @param bufferSize how many bytes the pipe holds before a write waits for a read
	 */
	public TimeoutPipedInputStream(int bufferSize) {
		if (bufferSize <= 0) {
			throw new IllegalArgumentException("bufferSize must be > 0");
		}
		this.buffer = new byte[bufferSize];
	}

	/**
	 * @param readTimeout in milliseconds; 0 waits for ever
	 */
	public synchronized void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public synchronized int getReadTimeout() {
		return readTimeout;
	}

	@Override
	public synchronized int read() throws IOException {
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return n < 0 ? -1 : (b[0] & 0xff);
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		long deadline = readTimeout > 0 ? System.currentTimeMillis() + readTimeout : 0;
		while (count == 0) {
			if (closed) {
				throw new IOException("pipe closed");
			}
			if (writerClosed) {
				return -1;
			}
			long wait = 0;
			if (deadline > 0) {
				wait = deadline - System.currentTimeMillis();
				if (wait <= 0) {
					throw new SocketTimeoutException("read timed out after " + readTimeout + " ms");
				}
			}
			try {
				wait(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("interrupted while waiting for data");
			}
		}
		int n = Math.min(len, count);
		int first = Math.min(n, buffer.length - readPos);
		System.arraycopy(buffer, readPos, b, off, first);
		System.arraycopy(buffer, 0, b, off + first, n - first);
		readPos = (readPos + n) % buffer.length;
		count -= n;
		notifyAll();
		return n;
	}

	@Override
	public synchronized int available() throws IOException {
		return count;
	}

	/**
	 * Drops the buffered bytes; a later write fails.
	 */
	@Override
	public synchronized void close() throws IOException {
		closed = true;
		count = 0;
		notifyAll();
	}

	/**
	 * Called by the connected output stream: waits while the buffer is full.
	 */
	synchronized void receive(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			if (closed) {
				throw new IOException("pipe closed");
			}
			if (writerClosed) {
				throw new IOException("write end closed");
			}
			if (count == buffer.length) {
				try {
					wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("interrupted while waiting for buffer space");
				}
				continue;
			}
			int writePos = (readPos + count) % buffer.length;
			int n = Math.min(len, Math.min(buffer.length - count, buffer.length - writePos));
			System.arraycopy(b, off, buffer, writePos, n);
			count += n;
			off += n;
			len -= n;
			notifyAll();
		}
	}

	/**
	 * Called by the connected output stream when it is closed.
	 */
	synchronized void receivedLast() {
		writerClosed = true;
		notifyAll();
	}
}
