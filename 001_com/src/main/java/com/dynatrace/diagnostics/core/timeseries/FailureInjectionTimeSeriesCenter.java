package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

/**
 * A {@link TimeSeriesCenter TSC} that shuts itself down after a configured number of flushes, for failure injection scenarios.
 */
public class FailureInjectionTimeSeriesCenter extends TimeSeriesCenter {

	/**
	 * Creates an instance of FailureInjectionTimeSeriesCenter
	 * @param timestampProvider
	 */
	public FailureInjectionTimeSeriesCenter(TimestampProvider timestampProvider){
		// If the system property is not an integer, class initialization fails with a
		// NumberFormatException before any instance is created.
		super(timestampProvider);
	}
	
	/*
	 * The number of flushes to wait, before shutdown is triggered.
	 * This property can be set from the command line using -Dcom.dynatrace.diagnostics.memory.shrinkLowerThreshold=<NUMBER>.
	 */
	private static final int NUMBER_OF_FLUSHES_BEFORE_SHUTDOWN = Integer.parseInt(System.getProperty("com.dynatrace.diagnostics.memory.shrinkLowerThreshold", "-1"));

	/*
	 * The number of flushes done in this instance; compared against the number of flushes before shutdown.
	 */
	private int nrOfFlushes;
	
	@Override
	protected void afterFlush(){
		// A value of zero or below, including the default -1, disables the shutdown.
		if(NUMBER_OF_FLUSHES_BEFORE_SHUTDOWN > 0){
			nrOfFlushes++;
			// With a value of 5, shutdown is called in the afterFlush of the fifth flush.
			if(nrOfFlushes >= NUMBER_OF_FLUSHES_BEFORE_SHUTDOWN){
				super.shutdown();
			}
		}
	}
	
}
