package com.dynatrace.diagnostics.core.timeseries.inmem;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Time series creation and recycling strategy.
 */
@Deprecated
public class TimeSeriesFactoryImpl implements TimeSeriesFactory {	
	
	private static final Logger logger = Logger.getLogger(TimeSeriesFactoryImpl.class.getName());
	/**
	 * Every constructor overwrites this value. The property is still parsed as a short, so a
	 * non-numeric or out-of-range value throws NumberFormatException when the factory is built.
	 */
	private int bufferSize = Short.parseShort(System.getProperty("com.dynatrace.diagnostics.timeSeriesBufferSize", "360"));
	
	/**	 
	 * Using {@link TimeSeriesFactoryImpl#DEFAULT_BUFFER_SIZE samples as buffer size}
	 */
	public TimeSeriesFactoryImpl() {
		this(DEFAULT_BUFFER_SIZE);
	}
	
	/**
	 * Initialize new instance setting buffer size
	 * @param bufferSize
	 */
	public TimeSeriesFactoryImpl(int bufferSize) { 		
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
		// Only series created afterwards are affected, because LinkedTimeSeries keeps maxSamples
		// in a final field.
		this.bufferSize = nrOfSamples;
	}
		
	@Override
	public TimeSeries createTimeSeries() {
		return new LinkedTimeSeries(bufferSize);			
	}
	
	@Override
	public TimeSeries createTimeSeries(long resolution, boolean autoExtend) {
		// Both arguments have no effect. Every series is a LinkedTimeSeries of the current buffer
		// size.
		return createTimeSeries();
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeriesFactory#getFlushInterval()
	 */
	@Override
	public long getFlushInterval() {		
		return TimeSeries.flushInterval;
	}
}
