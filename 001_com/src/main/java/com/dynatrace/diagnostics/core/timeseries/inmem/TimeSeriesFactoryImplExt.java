package com.dynatrace.diagnostics.core.timeseries.inmem;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Time series creation and recycling strategy.
 */
public class TimeSeriesFactoryImplExt implements TimeSeriesFactory {	
	
	private static final Logger logger = Logger.getLogger(TimeSeriesFactoryImplExt.class.getName());
	/**
	 * Every constructor overwrites this value. The property is still parsed as a short, so a
	 * non-numeric or out-of-range value throws NumberFormatException on construction.
	 */
	private int bufferSize = Short.parseShort(System.getProperty("com.dynatrace.diagnostics.timeSeriesBufferSize", "360"));
	
	/**	 
	 * Using {@link TimeSeriesFactoryImpl#DEFAULT_BUFFER_SIZE samples as buffer size}
	 */
	public TimeSeriesFactoryImplExt() {
		this(DEFAULT_BUFFER_SIZE);
	}
	
	/**
	 * Initialize new instance setting buffer size
	 * @param bufferSize
	 */
	public TimeSeriesFactoryImplExt(int bufferSize) { 		
		this.bufferSize = bufferSize;
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "using linked lists for time series...");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeriesFactory#getTimeSeriesMaxNumberOfSamples()
	 */
	@Override
	public int getTimeSeriesMaxNumberOfSamples() {
		return bufferSize;
	}
	
	/**
	 * @return number of samples after which a timeseries is regarded as closed 
	 */
	public int getMaxNrOfSamples() {
		return bufferSize;
	}

	/**
	 * @param nrOfSamples the maxNrOfSamples to set
	 */
	public void setMaxNrOfSamples(int nrOfSamples) {
		// Only series created afterwards pick up the new size.
		this.bufferSize = nrOfSamples;
	}
	
	@Override
	public TimeSeries createTimeSeries(long resolution, boolean autoExtend) {
		// Neither resolution nor autoExtend reaches TimeSeriesImpl; only the buffer size is
		// passed.
		return new TimeSeriesImpl(bufferSize);
	}
	
	@Override
	public TimeSeries createTimeSeries() {
		// Here, only the two-argument variant creates a series.
		throw new UnsupportedOperationException("createTimeSeries called without timestamp");
	}
	
	@Override
	public long getFlushInterval() {		
		return TimeSeries.flushInterval;
	}
}
