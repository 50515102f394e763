/*
 * Records reads and writes in one shared IoStatsImpl, counting each transfer under both the raw
 * and the compressed totals.
 */
package com.dynatrace.diagnostics.sdk.io;

class CompressedAndUncompressedIoStatsAccessor implements IoStatsAccessor {

	private final IoStatsImpl ioStats;

	public CompressedAndUncompressedIoStatsAccessor(IoStatsImpl ioStats) {
		this.ioStats = ioStats;
	}
	
	@Override
	public IoStats getIoStats() {
		return ioStats;
	}

	@Override
	public void incrementBytesWritten(int bytes) {
    	// Equal amounts go to both totals, so the compressed and uncompressed counters stay in
    	// step for traffic through this accessor.
    	ioStats.addBytesWritten(bytes);
    	ioStats.addBytesWrittenCompressed(bytes);
	}

	@Override
	public void incrementBytesRead(int bytes) {
    	ioStats.addBytesRead(bytes);
    	ioStats.addBytesReadCompressed(bytes);
	}
}
