package com.dynatrace.diagnostics.sdk.io;

public class DefaultIoStatsAccessor implements IoStatsAccessor {

	private final IoStatsImpl ioStats;

	public DefaultIoStatsAccessor(IoStatsImpl ioStats) {
		this.ioStats = ioStats;

	}

	@Override
	public void incrementBytesWritten(int bytes) {
		// The assertion only runs with -ea. Without it, zero or negative counts are added
		// unchanged.
		assert bytes > 0;
		// the added value is the actual amount of written bytes
		ioStats.addBytesWritten(bytes);
	}

	@Override
	public void incrementBytesRead(int bytes) {
		assert bytes > 0;
		// the added value is the actual amount of read bytes
		ioStats.addBytesRead(bytes);
	}

	@Override
	public IoStats getIoStats() {
		return ioStats;
	}

}
