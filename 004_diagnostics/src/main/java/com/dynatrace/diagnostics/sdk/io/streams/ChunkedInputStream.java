package com.dynatrace.diagnostics.sdk.io.streams;

import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * An input stream that reads data as chunks with information about the size and location of the chunk.
 *
 */
public abstract class ChunkedInputStream extends FilterInputStream {

	protected final Logger logger;

	/**
	 * Shares the writer's chunk size, so one uncompressed chunk fits into the read buffer.
	 */
	protected static final int BUFSIZE = ChunkedOutputStream.BUFSIZE;

	/**
	 * Contains data that was read from chunks.
	 */
	protected static final class ReadBuffer {
		/**
		 * Unread data lies from readBufferPos up to readBufferEnd. An end of 0 after a refill
		 * means the chunk carried no data.
		 */
		private final byte[] readBuffer;
		private int readBufferEnd = 0;
		private int readBufferPos = 0;

		public ReadBuffer(byte[] readBuffer) {
			this.readBuffer = readBuffer;
		}

		public byte[] getBuffer() {
			return readBuffer;
		}

		public int getEndPosition() {
			return readBufferEnd;
		}

		/**
		 * Returns the current read position in the buffer.
		 */
		public int getCurrentPosition() {
			return readBufferPos;
		}

		/**
		 * This does no bounds check, so callers test hasRemaining() first.
		 */
		public byte getNextByte() {
			return readBuffer[readBufferPos++];
		}

		public boolean hasRemaining(int len) {
			return readBufferPos + len <= readBufferEnd;
		}

		public boolean hasRemaining() {
			return readBufferPos < readBufferEnd;
		}

		/**
		 * The caller must keep len within getRemaining(); otherwise arraycopy throws
		 * IndexOutOfBoundsException.
		 */
		public int copyTo(byte[] b, int off, int len) {
			System.arraycopy(readBuffer, readBufferPos, b, off, len);
			readBufferPos += len;
			return len;
		}

		/**
		 * Remaining number of bytes to read from the buffer
		 * before requiring another call of {@link #fill(DataInputStream, int)}
		 */
		public int getRemaining() {
			return readBufferEnd - readBufferPos;
		}

		/**
		 * Reads a chunk from the {@link DataInputStream} of the given length
		 * into the buffer and resets the read-position to 0.
		 */
		public void fill(DataInputStream dis, int len) throws IOException {
			dis.readFully(readBuffer, 0, len);
			readBufferPos = 0;
			readBufferEnd = len;
		}

		/**
		 * Resets the read position of that chunk to 0 and sets the length of data
		 * to the given value, equal to {@link #fill(DataInputStream, int)} but
		 * without a blocking call.
		 */
		public void filled(int len) {
			readBufferPos = 0;
			readBufferEnd = len;
		}
		
		/**
		 * Returns the capacity of this read buffer.
		 */
		public int getCapacity() {
			return readBuffer.length;
		}
	}

	private final ReadBuffer readBuffer;
	private final DataInputStream dis;

	protected String additionalLogInfo = null;

	public ChunkedInputStream(InputStream baseIS) {
		this(baseIS, null, LoggerFactory.make());
	}

	public ChunkedInputStream(InputStream baseIS, String logInfo, Logger logger) {
		super(baseIS);

		// Chunks are read through dis, which wraps the same base stream that FilterInputStream
		// holds.
		dis = new DataInputStream(baseIS);
		readBuffer = new ReadBuffer(new byte[BUFSIZE]);

		this.additionalLogInfo = logInfo;
		this.logger = logger;
	}

	@Override
	public final int read() throws IOException {
		// Refill only when the current chunk is used up, because readNextChunk rejects calls while
		// unread bytes remain.
		if (!readBuffer.hasRemaining()) {
			readNextChunk();
		}
		int readBufferEndPosition = readBuffer.getEndPosition();
		// An empty chunk is reported as an IOException; this method never returns -1.
		if (readBufferEndPosition <= 0) {
			String msg = "no more data available: readBufferEnd=" + readBufferEndPosition;
			if (additionalLogInfo != null) {
				msg += ", " + additionalLogInfo;
			}
			throw new IOException(msg);
		}

		if (CompressedOutputStream.DEBUG_CHUNKED_STREAM.getValue()) {
			logger.info("[Read] Single byte read from current chunk position " + readBuffer.readBufferPos);
		}

		// The mask returns bytes 0x80-0xFF as 128-255 rather than negative values.
		return readBuffer.getNextByte() & 0xFF;
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		if (CompressedOutputStream.DEBUG_CHUNKED_STREAM.getValue()) {
			logger.info("[Read] Reading " + len + " bytes to byte[] at offset " + off);
		}

		// everything requested is available in the read buffer
		if (readBuffer.hasRemaining(len)) {
			if (CompressedOutputStream.DEBUG_CHUNKED_STREAM.getValue()) {
				logger.info("Reading byte[] of length " + len + " from chunk position " + readBuffer.readBufferPos);
			}

			return readBuffer.copyTo(b, off, len);
		}

		if (CompressedOutputStream.DEBUG_CHUNKED_STREAM.getValue()) {
			logger.info("Reading remaining byte[] of length " + readBuffer.getRemaining() + " from chunk position "
					+ readBuffer.readBufferPos + ". Total requierd length: " + len);
		}

		// Drain the rest of the current chunk first, so that readNextChunk is only called on an
		// empty buffer. For example, with 10 bytes left and len 30, copy 10 here and 20 from later
		// chunks.
		int copied = readBuffer.copyTo(b, off, readBuffer.getRemaining());

		while (copied < len) { // until all bytes have been read
			// request more data
			readNextChunk();

			// copy more data
			if (readBuffer.getEndPosition() > 0) {
				int nowHaving = readBuffer.getRemaining();
				int toCopy = nowHaving;

				// calculate bytes available to copy
				if (copied + nowHaving >= len) {
					toCopy = len - copied;
				}

				if (CompressedOutputStream.DEBUG_CHUNKED_STREAM.getValue()) {
					logger.info("Reading byte[] of length " + toCopy + " from chunk position " + readBuffer.readBufferPos);
				}

				copied += readBuffer.copyTo(b, off + copied, toCopy);
			} else {
				String msg = "no more data available: readBufferEnd=" + readBuffer.getEndPosition();
				if (additionalLogInfo != null) {
					msg += ", " + additionalLogInfo;
				}
				throw new IOException(msg);
			}
		}
		return copied;
	}

	/**
	 * Skips bytes of the chunks' data, not of the base stream, so the chunk framing is kept.
	 */
	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			if (!readBuffer.hasRemaining()) {
				readNextChunk();
			}
			int step = (int) Math.min(n - skipped, readBuffer.getRemaining());
			readBuffer.readBufferPos += step;
			skipped += step;
		}
		return skipped;
	}

	/**
	 * Reads the next chunk as defined by the underlying subclass implementation.
	 */
	private void readNextChunk() throws IOException {
		// A refill would overwrite unread bytes, so it is only allowed once the buffer is fully
		// consumed.
		if (readBuffer.hasRemaining()) {
			logger.severe("internal error:getMoreData() called without end-of readbuffer: "
					+ readBuffer.getCurrentPosition() + "!=" + readBuffer.getEndPosition());
			throw new IllegalStateException("internal error: readPos != bufferEnd:" + readBuffer.getCurrentPosition() + "!="
					+ readBuffer.getEndPosition());
		}

		if (CompressedOutputStream.DEBUG_CHUNKED_STREAM.getValue()) {
			logger.info("Reading next chunk to read buffer");
		}

		readChunk(dis, readBuffer);
	}

	/**
	 * Reads the next chunk using the given {@link DataInputStream} and
	 * stores the decompressed data in the given {@link ReadBuffer}.
	 */
	protected abstract void readChunk(DataInputStream dis, ReadBuffer readBuffer) throws IOException;
}
