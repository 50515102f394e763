package com.dynatrace.diagnostics.util.streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The writing end of a pipe: bytes written here are read from the connected
 * {@link TimeoutPipedInputStream}. A write waits while the pipe's buffer is full.
 */
public class TimeoutPipedOutputStream extends OutputStream {

	private final TimeoutPipedInputStream sink;

	public TimeoutPipedOutputStream(TimeoutPipedInputStream sink) {
		if (sink == null) {
			throw new IllegalArgumentException("sink must not be null");
		}
		this.sink = sink;
	}

	@Override
	public void write(int b) throws IOException {
		sink.receive(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		sink.receive(b, off, len);
	}

	/**
	 * The reader gets the bytes still buffered and then the end of the stream.
	 */
	@Override
	public void close() throws IOException {
		sink.receivedLast();
	}
}
