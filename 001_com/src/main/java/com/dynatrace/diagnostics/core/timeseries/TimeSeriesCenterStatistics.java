package com.dynatrace.diagnostics.core.timeseries;

import java.io.Serializable;

/**
 * Statistical information about a {@link TimeSeriesCenter Time Series Center}.
 * Contains the numbers of measured Time Series, measured samples
 * over all Time Series and the queues in use when data is flushed into the
 * Time Series Center.
 */
public class TimeSeriesCenterStatistics implements Serializable {

	/**
	 * ID for serializing object
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * All counts can be changed after construction through the setters. The class does no
	 * synchronization, so sharing one instance between threads needs outside locking.
	 */
	private int nrOfTimeSeries;
	private int nrOfTimeSeriesSamples;
	private int nrOfQueues;
	
	/**
	 * construct TimeSeriesCenterStatistics object with given parameters
	 * @param nrOfTimeSeries
	 * @param nrOfTimeSeriesSamples
	 * @param nrOfQueues
	 */
	public TimeSeriesCenterStatistics(int nrOfTimeSeries, int nrOfTimeSeriesSamples, int nrOfQueues) {
		// Values are stored exactly as given, with no range checks, so negative counts are
		// accepted.
		this.nrOfTimeSeries = nrOfTimeSeries;
		this.nrOfTimeSeriesSamples = nrOfTimeSeriesSamples;
		this.nrOfQueues = nrOfQueues;
	}

	/**
	 * @return number of time series available 
	 */
	public int getNrOfTimeSeries() {
		return nrOfTimeSeries;
	}

	/**
	 * sets the value of number of time series
	 * @param nrOfTimeSeries
	 */
	public void setNrOfTimeSeries(int nrOfTimeSeries) {
		this.nrOfTimeSeries = nrOfTimeSeries;
	}

	/**
	 * @return number of values in all time series
	 */
	public int getNrOfTimeSeriesSamples() {
		return nrOfTimeSeriesSamples;
	}

	/**
	 * set number of values in all time series
	 * @param nrOfTimeSeriesSamples
	 */
	public void setNrOfTimeSeriesSamples(int nrOfTimeSeriesSamples) {
		this.nrOfTimeSeriesSamples = nrOfTimeSeriesSamples;
	}

	/**
	 * gets the number of queues. these queues are used to store values measured.
	 * @return number of queues
	 */
	public int getNrOfQueues() {
		return nrOfQueues;
	}

	/**
	 * sets the number of queues. these queues are used to store values measured.
	 * @param nrOfQueues
	 */
	public void setNrOfQueues(int nrOfQueues) {
		this.nrOfQueues = nrOfQueues;
	}
}
