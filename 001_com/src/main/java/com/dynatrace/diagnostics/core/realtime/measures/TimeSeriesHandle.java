/*
 * Declares what a handle over one measure's time series must provide: feeding values, its start
 * time, upper and lower warning and severe thresholds, incident records, and flapping-detection
 * state.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.analytics.IncidentRecord;
import com.dynatrace.diagnostics.core.analytics.ThresholdIncidentRecord;
import com.dynatrace.diagnostics.core.realtime.incidentengine.FlappingDetection;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.units.AggrType;

/**
 * Every member except getMeasure is package-private, so only classes in this package can implement
 * or call them.
 */
@Deprecated
public abstract class TimeSeriesHandle {
	
	/**
	 * Adds the given value to the time series.
	 * @param value
	 */
	abstract void add(double value);
	
	
	/**
	 * Takes one interval already aggregated into minimum, maximum, count and sum, as opposed to
	 * the single raw value above.
	 */
	abstract void add(double min, double max, long count, double sum);


	abstract long getStartTime();


	abstract void setStartTime(long startTime);


	/**
	 * Four threshold levels follow: severe and warning, each with an upper and a lower bound.
	 */
	abstract double getThresholdUpperSevere();


	abstract double getThresholdLowerSevere();


	abstract double getThresholdUpperWarning();


	abstract double getThresholdLowerWarning();


	abstract void setUpperIncident(ThresholdIncidentRecord theIncidentRecord);


	abstract void setLowerIncident(ThresholdIncidentRecord theIncidentRecord);


	abstract void setNoIncident(ThresholdIncidentRecord theIncidentRecord);


	abstract boolean isThresholdActive();


	
	public abstract Measure<?> getMeasure();


	/* threshold stuff ***********************************************/
	
	abstract AggrType aggrTypeForAddMeasurement();


	abstract AggrType aggrTypeForMaxMeasurement();


	abstract AggrType aggrTypeForMinMeasurement();


	/**
	 * Flapping detection comes in two forms, one keyed by severity and one by an int state, each
	 * with a matching notified setter.
	 */
	abstract ClientServerConstants.Severity getFlappingDetectionPrevSeverity();

	abstract int getFlappingDetectionPrevState();

	abstract FlappingDetection.State checkFlappingDetection(ClientServerConstants.Severity currentSeverity);

	abstract FlappingDetection.State checkFlappingDetection(int upperValue,
			boolean hasPrevStartpointButCurrentNone);

	abstract void updateFlappingDetectionParams(int lowerValue,
			double lowerValue2, double upperValue);

	abstract void setFlappingNotifiedSeverity(ClientServerConstants.Severity notifiedSeverity);

	abstract void setFlappingNotifiedState(int notifiedState);

	abstract void setCurrentIncident(IncidentRecord currentIncident);
	
	abstract IncidentRecord getCurrentIncident();



	
	
	
}
