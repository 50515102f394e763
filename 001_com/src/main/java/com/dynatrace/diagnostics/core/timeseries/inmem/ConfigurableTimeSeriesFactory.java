/*
 * Builds TimeSeries instances from a flush interval and a buffer size, and reports how many
 * milliseconds one series spans as the product of those two settings.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

public class ConfigurableTimeSeriesFactory implements TimeSeriesFactory {

	private long flushInterval = 10000L;
	/**
	 * Read through Short.parseShort, so the system property must parse as a short (up to 32767) or
	 * construction throws NumberFormatException.
	 */
	private int bufferSize = Short.parseShort(System.getProperty("com.dynatrace.diagnostics.timeSeriesBufferSize",
			String.valueOf(8640)));

	public ConfigurableTimeSeriesFactory() {
		super();
	}

	public ConfigurableTimeSeriesFactory(long flushInterval, int bufferSize) {
		this.flushInterval = flushInterval;
		this.bufferSize = bufferSize;
	}

	public long getFlushInterval() {
		return flushInterval;
	}

	public void setFlushInterval(long flushInterval) {
		this.flushInterval = flushInterval;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	@Override
	public TimeSeries createTimeSeries() {
		return new TimeSeries(flushInterval, bufferSize);
	}

	@Override
	public long getTimeSeriesLengthInMillis() {
		// The int is widened to long before multiplying; with the defaults, 8640 * 10000 =
		// 86,400,000 ms.
		return bufferSize * flushInterval;
	}

}
