package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.analytics.IncidentRecord;
import com.dynatrace.diagnostics.core.analytics.ThresholdIncidentRecord;
import com.dynatrace.diagnostics.core.realtime.incidentengine.FlappingDetection;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.units.AggrType;

import java.io.Serializable;

/**
 * TimeSeries for Measures.
 */
@Deprecated
public abstract class AbstractTimeSeries extends TimeSeriesHandle implements Serializable {

	/** UID */
	private static final long serialVersionUID = 1L;

	/**
	 * The database-internal ID of this time series.
	 */
	private int databaseId;

	/**
	 * Extern the receiving side needs some information about the source measure for visualization purpose.
	 */
	Measure<?> measure = null;

	/**
	 * The current size of the buffer.
	 */
	protected int bufferSize;
	/**
	 * The starttime of this dataset, the real started time is given by the first entry
	 */
	protected long startTime = -1;

	/**
	 * The time between two values in ms.
	 */
	protected long intervalSize = -1;

	/**
	 * Standard Constructor.
	 * 
	 * @param measure the measure to save
	 * @param timeSeriesBufferSize the buffer size
	 * @param intervalSize the interval size
	 */
	public AbstractTimeSeries(final Measure<?> measure, final int timeSeriesBufferSize, final long intervalSize) {
		// Values are stored as given. startTime stays -1 until setStartTime is called, and
		// subclasses treat -1 as "not initialized".
		this.measure = measure;
		this.bufferSize = timeSeriesBufferSize;
		this.intervalSize = intervalSize;
	}

	public void setUniqueId(int databaseId) {
		this.databaseId = databaseId;
	}

	public int getUniqueId() {
		return databaseId;
	}

	public long getIntervalSize() {
		return this.intervalSize;
	}

	@Deprecated
	public Metric getMetric() {
		// Reads through the measure's metric reference, so measure must be non-null here or a
		// NullPointerException follows.
		return (Metric) measure.metricReference.getDataObjectReadOnly();
	}

	@Override
	public Measure<?> getMeasure() {
		return this.measure;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Returns the buffer size.
	 * 
	 * @return the size of this buffer
	 */
	public int getBufferSize() {
		return this.bufferSize;
	}

	@Override
	public boolean equals(final Object obj) {
		// Two series are equal when they refer to equal measures (or both to null). Buffer
		// contents, interval and subclass are not compared.
		if (!(obj instanceof AbstractTimeSeries)) return false;
		AbstractTimeSeries ats = (AbstractTimeSeries) obj;
		return measure == null ? ats.measure == null : measure.equals(ats.measure);
	}

	@Override
	public int hashCode() {
		// Derived only from measure, to stay consistent with equals. A null measure hashes to 0.
		return measure == null ? 0 : measure.hashCode();
	}

	abstract void flush();

	public abstract int size();
	
	public abstract int countedElements();

	/**
	 * Returns a completed TimeSeriesHandle object initialized with the content
	 * of the underlying time series.
	 * 
	 * This method is provided for serialization of the time series.
	 * 
	 * @return a completly initialized TimeSeriesHandle object
	 */

	abstract AbstractTimeSeries getLatestTimeSeries();

	public abstract int getIndex(long from);
	
	public abstract int getStartIndex();
	public abstract int getEndIndex();

	/**
	 * Returns the time stamp of a given position.
	 */
	public abstract long getTime(int position);

	public abstract long getLatestTime();
	/**
	 * @return the sum of a given slot position
	 */
	public abstract double getSum(int position);

	public abstract double getLastestSum();

	/**
	 * @return the minimum value of a given slot position
	 */
	public abstract double getMin(int position);
	
	public abstract double getLastestMin();

	/**
	 * @return the maximum value of a given slot position
	 */
	public abstract double getMax(int position);
	
	public abstract double getLastestMax();

	/**
	 * @return the value count at a given slot position
	 */
	public abstract double getCount(int position);
	
	public abstract double getLastestCount();

	/**
	 * @return the average of a given slot position
	 */
	public abstract double getAvg(int position);
	
	public abstract double getLastestAvg();

	
	@Override
	public abstract void setStartTime(long starttime);

	/**
	 * Threshold, incident and flapping operations are unsupported at this level. A subclass that
	 * takes part in threshold evaluation must override all of them, or calls throw
	 * UnsupportedOperationException.
	 */
	@Override
	double getThresholdUpperSevere() {
		throw new UnsupportedOperationException();
	}

	@Override
	double getThresholdLowerSevere() {
		throw new UnsupportedOperationException();
	}

	@Override
	double getThresholdUpperWarning() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	double getThresholdLowerWarning() {
		throw new UnsupportedOperationException();
	}

	@Override
	void setUpperIncident(ThresholdIncidentRecord incidentRecord) {
		throw new UnsupportedOperationException();
	}

	@Override
	void setLowerIncident(ThresholdIncidentRecord incidentRecord) {
		throw new UnsupportedOperationException();
	}

	@Override
	boolean isThresholdActive() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns a copy of this AbstractTimeSeries covering the period
	 * between <code>from</code> and <code>to</code>.
	 * 
	 * @param from
	 *            start time of the time window
	 * @param to
	 *            end time of the time window
	 * @return new AbstractTimeSeries object with specified time window
	 */
	public AbstractTimeSeries copy(final long from, final long to) {
		// Copy, append and start-time queries throw unless a subclass overrides them. Callers need
		// a concrete series that implements them.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Method to appendData into the dataset. 
	 */
	public void appendData(double min, double avg, double max, double sum, double count) {
		throw new UnsupportedOperationException();
	}
	
	public boolean hasValueForTime(int position) {
		throw new UnsupportedOperationException();
	}
	
	/** 
	 * Will return a corrected start time.
	 * This is neccessary, if the first boxes are not fulldata...
	 * @return the time
	 */
	public long getRecalculatedStarttime() {
		throw new UnsupportedOperationException();
	}
	
	public boolean isStarttimeToRecalculate() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Subclasses define initialization. AggregatedTimeSeries treats a start time other than -1 as
	 * initialized.
	 */
	public boolean isInitialized() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns the particular AggrType for adding measurement Data.
	 * 
	 * @return aggr type of the underlying data of the  method
	 */
	@Override
	AggrType aggrTypeForAddMeasurement() {
		// Which aggregation applies depends on the measure type, so only subclasses can answer.
		// The base class throws.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns the particular AggrType for getting max Data.
	 * 
	 * @return aggr type of the underlying data of the  method
	 */
	@Override
	AggrType aggrTypeForMaxMeasurement() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns the particular AggrType for getting min Data.
	 * 
	 * @return aggr type of the underlying data of the  method
	 */
	@Override
	AggrType aggrTypeForMinMeasurement() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Flapping state belongs to subclasses that hold a FlappingDetection instance.
	 */
	@Override
	FlappingDetection.State checkFlappingDetection(int state, boolean add) {
		throw new UnsupportedOperationException();
	}

	@Override
	FlappingDetection.State checkFlappingDetection(ClientServerConstants.Severity severity) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	ClientServerConstants.Severity getFlappingDetectionPrevSeverity() {
		throw new UnsupportedOperationException();
	}

	@Override
	int getFlappingDetectionPrevState() {
		throw new UnsupportedOperationException();
	}

	@Override
	void setNoIncident(ThresholdIncidentRecord incidentRecord) {
		throw new UnsupportedOperationException();
	}


	@Override
	void updateFlappingDetectionParams(int maxHistorySize, double flappingStartThreshold, double flappingStopThreshold) {
		throw new UnsupportedOperationException();
	}
	

	@Override
	void setFlappingNotifiedSeverity(ClientServerConstants.Severity severity) {
		throw new UnsupportedOperationException();		
	}
	
	@Override
	void setFlappingNotifiedState(int state) {
		throw new UnsupportedOperationException();		
	}
	
	@Override
	void setCurrentIncident(IncidentRecord incident) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	IncidentRecord getCurrentIncident() {
		throw new UnsupportedOperationException();
	}
	
}
