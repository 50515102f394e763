/*
 * Wraps an output stream and adds the length of each write to the accessor's counters once the
 * wrapped stream has taken it; getIoStats exposes that accessor's statistics.
 */
package com.dynatrace.diagnostics.sdk.io.streams;

import com.dynatrace.diagnostics.sdk.io.IoStats;
import com.dynatrace.diagnostics.sdk.io.IoStatsAccessor;
import com.dynatrace.diagnostics.sdk.io.IoStatsAware;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it in the given {@link IoStatsAccessor}.
 */
public class IoStatsAwareOutputStream extends FilterOutputStream implements IoStatsAware {

	private final IoStatsAccessor ioStatsAccessor;

	public IoStatsAwareOutputStream(OutputStream out, IoStatsAccessor ioStatsAccessor) {
		super(out);
		this.ioStatsAccessor = ioStatsAccessor;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		// Counted after the write, so a write that throws adds nothing.
		ioStatsAccessor.incrementBytesWritten(1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Overridden to pass the whole range in one call; the inherited version would write byte
		// by byte.
		out.write(b, off, len);
		if (len > 0) {
			ioStatsAccessor.incrementBytesWritten(len);
		}
	}

	@Override
	public IoStats getIoStats() {
		return ioStatsAccessor.getIoStats();
	}
}
