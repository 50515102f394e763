package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.serapi.Disposable;
import com.dynatrace.diagnostics.util.interfaces.AbstractDataInput;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads values from a source of bytes (a file) through a window of it held in memory. The window
 * is reloaded when a read needs bytes outside of it; where it is placed then depends on the
 * direction the source is mostly read in.
 */
public abstract class AbstractRandomAccessByteBufferManager extends AbstractDataInput implements Disposable {

	/** How the window is placed around a position outside of it. */
	public enum BufferCachingType {
		/** The window starts at the position: for reading on towards the end. */
		forward,
		/** The window ends at the end of what is read: for reading back towards the start. */
		backward
	}

	private final BufferCachingType cachingType;

	private final SessionReadingStats readingStats;

	private ByteBuffer window;

	/** Position in the source of the first byte of the window. */
	private long windowStart;

	/** How often the window was reloaded since the last {@link #getAndResetSpecialStats()}. */
	private long reloads;

	protected AbstractRandomAccessByteBufferManager(BufferCachingType cachingType, int bufferSize, SessionReadingStats readingStats) {
		this.cachingType = cachingType;
		this.readingStats = readingStats;
		this.window = ByteBuffer.allocate(bufferSize);
		this.window.limit(0);
	}

	/**
	 * Copies bytes of the source, starting at the given position, into the target until it is
	 * full or the source ends.
	 *
	 * @return the number of bytes copied, -1 if the position is at or after the end of the source
	 */
	protected abstract int load(ByteBuffer target, long sourcePosition) throws IOException;

	/** Releases the source. */
	public abstract void close() throws IOException;

	@Override
	public void dispose() throws Exception {
		close();
	}

	/**
	 * @return the window reloads since the last call, or null if there were none
	 */
	public String getAndResetSpecialStats() {
		long count = reloads;
		reloads = 0;
		return count == 0 ? null : "window reloads: " + count;
	}

	/** The statistics the reads from the source are added to; may be null. */
	public SessionReadingStats getReadingStats() {
		return readingStats;
	}

	/** The position in the source of the next byte read. */
	public long position() {
		return windowStart + window.position();
	}

	/** Makes sure the next size bytes are in the window. */
	public void ensureBuffer(int size) throws IOException {
		moveTo(position(), size);
	}

	/**
	 * Moves to a position in the source and makes sure the size bytes from there are in the
	 * window.
	 *
	 * @return the window, its position at the given source position
	 * @throws EOFException if the source ends before
	 */
	public ByteBuffer moveTo(long sourcePosition, int size) throws IOException {
		if (sourcePosition < windowStart || sourcePosition + size > windowStart + window.limit()) {
			reload(sourcePosition, size);
		}
		window.position((int) (sourcePosition - windowStart));
		return window;
	}

	private void reload(long sourcePosition, int size) throws IOException {
		if (window.capacity() < size) {
			window = ByteBuffer.allocate(size);
		}
		long start = sourcePosition;
		if (cachingType == BufferCachingType.backward) {
			start = Math.max(0, sourcePosition + size - window.capacity());
		}
		window.clear();
		reloads++;
		long startTime = System.currentTimeMillis();
		long read = 0;
		while (window.hasRemaining()) {
			int n = load(window, start + read);
			if (n <= 0) {
				break;
			}
			read += n;
		}
		if (readingStats != null) {
			readingStats.add(read, System.currentTimeMillis() - startTime);
		}
		window.flip();
		windowStart = start;
		if (sourcePosition + size > windowStart + window.limit()) {
			throw new EOFException("Cannot read " + size + " bytes at position " + sourcePosition + ": the source ends at " + (windowStart + window.limit()));
		}
	}

	@Override
	public void read(byte[] b) throws IOException {
		read(b, 0, b.length);
	}

	@Override
	public void read(byte[] b, int off, int len) throws IOException {
		ensureBuffer(len);
		window.get(b, off, len);
	}

	@Override
	public byte readByte() throws IOException {
		ensureBuffer(1);
		return window.get();
	}

	@Override
	public boolean readBoolean() throws IOException {
		return readByte() != 0;
	}

	@Override
	public short readShort() throws IOException {
		ensureBuffer(2);
		return window.getShort();
	}

	@Override
	public char readChar() throws IOException {
		ensureBuffer(2);
		return window.getChar();
	}

	@Override
	public int readInt() throws IOException {
		ensureBuffer(4);
		return window.getInt();
	}

	@Override
	public long readLong() throws IOException {
		ensureBuffer(8);
		return window.getLong();
	}

	@Override
	public float readFloat() throws IOException {
		ensureBuffer(4);
		return window.getFloat();
	}

	@Override
	public double readDouble() throws IOException {
		ensureBuffer(8);
		return window.getDouble();
	}

	@Override
	public byte peekByte() throws IOException {
		ensureBuffer(1);
		return window.get(window.position());
	}
}
