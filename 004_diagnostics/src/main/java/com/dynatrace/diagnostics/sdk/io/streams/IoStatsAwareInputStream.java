/*
 * Wraps an input stream and adds the number of bytes each read actually returns to the accessor's
 * counters; getIoStats exposes that accessor's statistics.
 */
package com.dynatrace.diagnostics.sdk.io.streams;

import com.dynatrace.diagnostics.sdk.io.IoStats;
import com.dynatrace.diagnostics.sdk.io.IoStatsAccessor;
import com.dynatrace.diagnostics.sdk.io.IoStatsAware;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it in the given {@link IoStatsAccessor}.
 */
public class IoStatsAwareInputStream extends FilterInputStream implements IoStatsAware {

	private final IoStatsAccessor ioStatsAccessor;

	public IoStatsAwareInputStream(InputStream in, IoStatsAccessor ioStatsAccessor) {
		super(in);
		this.ioStatsAccessor = ioStatsAccessor;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		// The end-of-stream marker -1 is not a byte, so nothing is counted for it.
		if (b != -1) {
			ioStatsAccessor.incrementBytesRead(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		// Zero, or -1 at end of stream, adds nothing; the inherited read(byte[]) also ends up
		// here.
		if (n > 0) {
			ioStatsAccessor.incrementBytesRead(n);
		}
		return n;
	}

	@Override
	public IoStats getIoStats() {
		return ioStatsAccessor.getIoStats();
	}
}
