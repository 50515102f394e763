/*
 * Builds AtomicTimeSeries instances with a 10,000 ms resolution over a ring of maxSamples slots
 * (360 by default, one hour at that resolution). The buffer type is chosen from the memory
 * category's optimization target, which is read once when the class loads.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.sdk.MemoryCategory;
import com.dynatrace.diagnostics.sdk.ui.utils.MemorySettingsUtils;

public class AtomicTimeSeriesFactory implements TimeSeriesFactory {
	/**
	 * Static final, so memory setting changes after class loading do not affect new buffers.
	 */
	private static final MemoryCategory.TimeSeriesStoreOptimizationTarget optimizationTarget = MemorySettingsUtils.getRequiredMemoryCategory().getTimeSeriesStoreOptimizationTarget();
	
	
	private final int maxSamples;
	
	public AtomicTimeSeriesFactory(int maxSamples) {
		this.maxSamples = maxSamples;
	}
	
	public AtomicTimeSeriesFactory(){
		this(360);
	}

	@Override
	public TimeSeries createTimeSeries(long timestamp, boolean onFullMinute) {
		
		// The timestamp and onFullMinute arguments are not used.
		return new AtomicTimeSeries(createBuffer(), 10000L);
	}

	private AtomicRingBuffer<TimeAwareSeriesSample> createBuffer() {
		switch(optimizationTarget){
		case LOW_MEMORY_FOOTPRINT:
			// Low-memory mode uses the growable buffer, given maxSamples and 12.
			return new AtomicGrowableBuffer<TimeAwareSeriesSample>(maxSamples, 12);
		case HIGH_PERFORMANCE:
			return new AtomicFixedSizeBuffer<TimeAwareSeriesSample>(maxSamples);
		}
		
		// Any target that the switch does not handle ends here.
		throw new IllegalArgumentException("The time series storage optimization target " + optimizationTarget + " is not supported");
	}
	

	@Override
	public TimeSeries createTimeSeries() {
		// Only the timestamped overload can build a series.
		throw new UnsupportedOperationException("createTimeSeries called without timestamp");
	}

	@Override
	public long getFlushInterval() {
		return 10000L;
	}

	@Override
	public int getTimeSeriesMaxNumberOfSamples() {
		return maxSamples;
	}

}
