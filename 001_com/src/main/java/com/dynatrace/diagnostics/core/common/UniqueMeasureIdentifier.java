package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BaseliningConfigurationInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

import java.util.Objects;

/**
 * Identity is systemId plus measureReference. Both are forced non-null by the constructor and
 * setters. Changing either while the object sits in a hash set or map breaks lookup.
 */
public class UniqueMeasureIdentifier implements UniqueMeasureIdentifierInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * The unique system id within a multidimensional tree dimension, such as
	 * Web can be a web server, web application domain or http session id
	 */
	private String systemId;

	private MeasureReferenceInterface<?> measureReference;

	/**
	 * baselining configuration, falls back to {@link BaseliningConfiguration#DEFAULT}
	 */
	private BaseliningConfigurationInterface baseliningConfiguration = BaseliningConfiguration.DEFAULT;

	/**
	 * @param id the system id
	 * @param measureRef the measure
	 */
	public UniqueMeasureIdentifier(String id, MeasureReferenceInterface<?> measureRef) {
		super();
		this.systemId = Objects.requireNonNull(id, "systemid");
		this.measureReference = Objects.requireNonNull(measureRef, "measureReference");
	}

	@Override
	public String getSystemId() {
		return systemId;
	}

	@Override
	public void setSystemId(String id) {
		this.systemId = Objects.requireNonNull(id, "systemid");
	}

	/**
	 * true if measure is chartable! this is just a short-cut to get better
	 * access.
	 *
	 * @return if is time series/chartable
	 */
	@Override
	public boolean isTimeSeriesOrChartable() {
		// Asserts run only with -ea. The constructor already rules out null.
		assert getMeasureReference() != null : "measure must not be null";
		// A reference without a data object is never chartable.
		if (getMeasureReference().getDataObjectReadOnly() != null) {
			return getMeasureReference().getDataObjectReadOnly().isChartable();
		}
		return false;
	}
	
	/**
	 * true if measure is storable! 
	 *
	 * @return if measure is storable
	 */
	public boolean isStoreable() {
		assert getMeasureReference() != null : "measure must not be null";
		if (getMeasureReference().getDataObjectReadOnly() != null) {
			return getMeasureReference().getDataObjectReadOnly().isChartable();
		}
		return false;
	}

	/**
	 * true if measure is usable for percentiles.
	 *
	 * @return if measure is percentile calculatable
	 */
	@Override
	public boolean isCalculatePercentiles() {
		assert getMeasureReference() != null : "measure must not be null";
		if (getMeasureReference().getDataObjectReadOnly() != null) {
			// All three are needed: the percentile flag, chartable, and no others-splitting.
			return getMeasureReference().getDataObjectReadOnly().isCalculatePercentiles() && isTimeSeriesOrChartable()
					&& !getMeasureReference().containsOthersSplitting();
		}
		return false;
	}

	/**
	 * true if measure is usable for baselines.
	 *
	 * @return if measure is baseline calculable
	 */
	@Override
	public boolean isCalculateBaseline() {
		assert measureReference != null : "measure must not be null";
		// getMeasure is null when the reference has no data object.
		Measure<?> measure = getMeasure();
		if (measure == null) {
			return false;
		}
		return measure.isCalculateBaselines() && !measureReference.containsOthersSplitting();
	}

	@Override
	public void setCalculateBaseline(boolean calculateBaseline) {
		assert measureReference != null : "measure must not be null";
		Measure<?> measure = getMeasure();
		// Sets the flag on the measure object itself. It does nothing when there is no data
		// object.
		if (measure != null) {
			measure.setCalculateBaselines(calculateBaseline);
		}
	}

	/**
	 * finds out, if the UMI contains a enduser metric group without dynamic tag, standard aggregation and no AND connection.
	 *
	 * @return true, if a dynamic for multi purpose is also needed to be calculated.
	 */
	@Deprecated
	public boolean isEumDynamicConfig() {
		CoreMeasureInterface measure = (CoreMeasureInterface) getMeasureReference().getDataObjectReadOnly();
		MetricGroupReferenceInterface metricGroup = getMeasureReference().getMetricGroupReference();
		// Only end-user metric groups with both a data object and a metric group can qualify.
		if (measure != null && metricGroup != null && MetricGroupReference.isEndUserMetricGroup(metricGroup)) {
			// must not have dynamic state (so is not already splitted)
			if (getMeasureReference().isDynamic()) {
				return false;
			}
			// must not have special aggregation
			if (getMeasureReference().isAggregated() && getMeasureReference().isApplicationAggregated()) {
				return false;
			}
			// must not use AND Connection, so not aggregateGroups
			if (getMeasureReference().isAggregateGroups()) {
				return false;
			}
			return true;
		}
		// default
		return false;
	}

	/**
	 * true if it is a error detection percentage measure
	 *
	 * @return if error detection measure is a percentage one
	 */
	public boolean isErrorDetectionPercentageValue() {
		assert getMeasureReference() != null : "measure must not be null";
		// Non-error-detection types return false before any cast.
		if (getMeasureReference().getMeasureType() != MeasureType.ErrorDetectionMeasure)
			return false;

		CoreMeasureInterface<?> measure = (CoreMeasureInterface<?>) getMeasureReference().getDataObjectReadOnly();
		if (measure != null && ((ErrorDetectionMeasure) measure).isPercentage()) {
			return true;
		}
		return false;
	}

	/**
	 * true if it is an error detection count measure
	 */
	@Override
	public boolean isErrorDetectionCountValue() {
		if (measureReference == null)
			return false;

		CoreMeasureInterface<?> measure = (CoreMeasureInterface<?>) measureReference.getDataObjectReadOnly();
		// Here the type is checked on the data object itself before the cast.
		if (measure != null && measure.getMeasureType() == MeasureType.ErrorDetectionMeasure) {
			return ((ErrorDetectionMeasure) measure).isCount();
		}

		return false;
	}

	/**
	 * @return the measure
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Measure<?> getMeasure() {
		return (Measure) measureReference.getDataObjectReadOnly();
	}

	@Override
	public MeasureReference<?> getMeasureReference() {
		// MeasureReference is the only kind of measure reference.
		return (MeasureReference<?>) measureReference;
	}

	@Override
	public void setMeasureReference(MeasureReferenceInterface<?> measureRef) {
		this.measureReference = Objects.requireNonNull(measureRef, "measureReference");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		// Exact class match, so a subclass instance never equals this class.
		if (getClass() != o.getClass()) {
			return false;
		}
		UniqueMeasureIdentifier other = (UniqueMeasureIdentifier) o;

		if (!this.systemId.equals(other.getSystemId())) {
			return false;
		}

		if (!this.measureReference.equals(other.measureReference)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals. Example: system hash 2 and reference hash 5 give
		// 31*2+5 = 67.
		return 31 * this.systemId.hashCode() + this.measureReference.hashCode();
	}

	@Override
	public int compareTo(UniqueMeasureIdentifierInterface other) {
		return this.getSystemId().compareTo(other.getSystemId());
	}

	@Override
	public String toPrintableDescription() {
		StringBuilder b = new StringBuilder();
		b.append("UMI(");
		b.append("systemId='").append(systemId).append("', ");
		b.append("measureKeyId='");
		if (this.measureReference != null) {
			b.append(this.measureReference.getKeyId());
		} else {
			b.append("<null>");
		}
		b.append("')");
		return b.toString();
	}

	@Override
	public UniqueMeasureIdentifierInterface getBaseRef() {
		// This identifier is its own base reference.
		return this;
	}

	@Override
	public String toString() {
		String application = null;
		if (getMeasureReference().getApplication() != null && !getMeasureReference().getApplication().isEmpty()) {
			application = getMeasureReference().getApplication();
		}
		// Tags are appended only when there is no non-empty application. Example: "host[ref]
		// Application: app" shows no tags.
		return systemId + "[" + measureReference.toString() + "]"
				+ ((application != null) ? " Application: " + application
						: "" + ((measureReference.getTags() != null) ? " Tags: " + measureReference.getTags() : ""));
	}

	@Override
	public UniqueMeasureIdentifierInterface createParent() {
		// The parent keeps the system id but starts with the DEFAULT baselining configuration, not
		// this one.
		return new UniqueMeasureIdentifier(getSystemId(), getMeasureReference().createParentForLookup());
	}

	@Override
	public boolean isSelfMonitoring() {
		// Exact, case-sensitive match on the system id.
		return "dynaTrace Self-Monitoring".equals(systemId);
	}

	@Override
	public BaseliningConfigurationInterface getBaseliningConfiguration() {
		return baseliningConfiguration;
	}

	@Override
	public void setBaseliningConfiguration(BaseliningConfigurationInterface baseliningConfiguration) {
		this.baseliningConfiguration = baseliningConfiguration == null ? BaseliningConfiguration.DEFAULT : baseliningConfiguration;
	}
}
