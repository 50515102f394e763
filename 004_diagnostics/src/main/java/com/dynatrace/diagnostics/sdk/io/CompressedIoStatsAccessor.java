/*
 * Records reads and writes in a shared IoStatsImpl under the compressed counters only, leaving the
 * uncompressed totals untouched.
 */
package com.dynatrace.diagnostics.sdk.io;

public class CompressedIoStatsAccessor implements IoStatsAccessor {

	private final IoStatsImpl ioStats;

	public CompressedIoStatsAccessor(IoStatsImpl ioStats) {
		this.ioStats = ioStats;
	}

	@Override
	public void incrementBytesWritten(int bytes) {
		ioStats.addBytesWrittenCompressed(bytes);
	}

	@Override
	public void incrementBytesRead(int bytes) {
		ioStats.addBytesReadCompressed(bytes);
	}

	@Override
	public IoStats getIoStats() {
		return ioStats;
	}
}
