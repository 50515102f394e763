/*
 * Collects written bytes in a 16384-byte buffer and hands each full buffer, or whatever is pending
 * on flush, to a subclass as one chunk through writeChunk. Both write methods fill the buffer and
 * call streamOn once it is full; flush calls streamOn with flushing on, which also flushes the
 * underlying DataOutputStream. The first IOException raised while writing a chunk is stored, and
 * every later write fails with it as the cause.
 */
package com.dynatrace.diagnostics.sdk.io.streams;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Stream for writing data as chunks to an {@link OutputStream}
 *
 */
public abstract class ChunkedOutputStream extends FilterOutputStream {

	/**
	 * The flag is read on each use, so debug logging can change without recreating a stream; the
	 * chunked input streams check it too.
	 */
	public static final DebugFlag DEBUG_CHUNKED_STREAM = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.communications.debugChunkedStream", false);

	/**
	 * Chunk size in bytes; ChunkedInputStream uses the same value for its read buffer, so any
	 * chunk written here fits there.
	 */
	protected static final int BUFSIZE = 16384;

	private boolean baseStreamHasException;
	private IOException baseStreamException;

	private final byte[] buffer;
	private int bufWritePos;
	private final DataOutputStream dos;
	protected String additionalLogInfo;
	protected final Logger logger;

	protected ChunkedOutputStream(OutputStream baseStream, String additionalLogInfo, Logger logger) {
		super(baseStream);
		this.dos = new DataOutputStream(baseStream);
		this.buffer = new byte[BUFSIZE];

		this.additionalLogInfo = additionalLogInfo;
		this.logger = logger;
	}

	@Override
	public final synchronized void write(int b) throws IOException {
		if (baseStreamHasException) {
			String msg = "Write error: write after exception";
			if (additionalLogInfo != null) {
				msg += ", " + additionalLogInfo;
			}
			throw new IOException(msg, baseStreamException);
		}

		if (DEBUG_CHUNKED_STREAM.getValue()) {
			logger.info("Writing single byte to chunked stream at position " + bufWritePos);
		}

		// The position is below BUFSIZE whenever this runs, because a full buffer is emitted and
		// reset at once; if emitting fails, the stored exception stops the next write before it
		// can index the buffer.
		buffer[bufWritePos++] = (byte) b;
		if (bufWritePos >= BUFSIZE) {
			if (DEBUG_CHUNKED_STREAM.getValue()) {
				logger.info("Finalizing chunk after single byte write as chunk is full");
			}

			streamOn(false);
		}
	}

	@Override
	public final synchronized void write(byte[] b, int off, int len) throws IOException {
		if (baseStreamHasException) {
			String msg = "Write error: write after exception";
			if (additionalLogInfo != null) {
				msg += ", " + additionalLogInfo;
			}
			throw new IOException(msg, baseStreamException);
		}

		// The test is strictly less, so a write that exactly fills the buffer takes the loop and
		// is emitted at once. For example, at position 16000 a 1000-byte write copies 384 bytes,
		// emits a chunk, then copies the other 616 bytes.
		if (bufWritePos + len < BUFSIZE) { // everything fits into buffer
			if (DEBUG_CHUNKED_STREAM.getValue()) {
				logger.info("Writing byte[] of length " + len + " to current chunk at location " + bufWritePos);
			}

			System.arraycopy(b, off, buffer, bufWritePos, len);
			bufWritePos += len;

		} else { // stream the data when code reaches this
			int offsetNow = off;
			int lenNow = len;

			while (lenNow > 0) {
				int toWrite = BUFSIZE - bufWritePos; // toWrite with max = buffer size

				if (toWrite > lenNow) { // if smaller than max, write only lenNow
					toWrite = lenNow;
				}

				if (DEBUG_CHUNKED_STREAM.getValue()) {
					logger.info("Writing byte[] of length " + toWrite + " to current chunk at location " + bufWritePos);
				}

				System.arraycopy(b, offsetNow, buffer, bufWritePos, toWrite);
				bufWritePos += toWrite;

				if (bufWritePos >= BUFSIZE) { // buffer full or greater
					if (DEBUG_CHUNKED_STREAM.getValue()) {
						logger.info("Finalizing chunk after byte[] write as chunk is full");
					}

					streamOn(false);
				}

				offsetNow += toWrite;
				lenNow -= toWrite;
			}
		}
	}

	@Override
	public final void flush() throws IOException {
		streamOn(true);
	}

	/**
	 * On failure bufWritePos is left unchanged and the exception is stored, so the write methods
	 * refuse any further data.
	 */
	private synchronized void streamOn(boolean flush) throws IOException {
		boolean debug = DEBUG_CHUNKED_STREAM.getValue();

		if (bufWritePos > 0) { // buffer contains data
			try {
				writeChunk(dos, buffer, bufWritePos);
				if (flush) {
					if (debug) {
						logger.info("Flushing chunked output stream");
					}
					dos.flush();
				}
			} catch (IOException e) {
				baseStreamException = e;
				baseStreamHasException = true;
				throw e;
			}
			bufWritePos = 0;
		} else if (flush) {
			if (debug) {
				logger.info("Flushing chunked output stream");
			}
			dos.flush();
		}
	}

	/**
	 * Writes the chunk to the stream according to implementation of child classes.
	 */
	protected abstract void writeChunk(DataOutputStream dos, byte[] uncompressedBuffer, int uncompressedBufferLength)
			throws IOException;

	@Override
	public void close() throws IOException {
		// FilterOutputStream.close calls flush first, so pending bytes go out as a final chunk
		// before the base stream closes.
		super.close();
	}
}
