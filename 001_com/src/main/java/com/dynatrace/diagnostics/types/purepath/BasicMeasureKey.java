package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.Objects;

/**
 * The key ids of a measure: measure, metric and metric group. Two keys are equal when all three
 * ids are. The key is mutable through {@link #update(MeasureReferenceInterface)} so that one
 * instance can be reused for lookups.
 */
public class BasicMeasureKey {

	private String measureKeyId;
	private String metricKeyId;
	private String metricGroupKeyId;

	public BasicMeasureKey() {
	}

	public BasicMeasureKey(String measureKeyId, String metricKeyId, String metricGroupKeyId) {
		this.measureKeyId = measureKeyId;
		this.metricKeyId = metricKeyId;
		this.metricGroupKeyId = metricGroupKeyId;
	}

	public BasicMeasureKey(MeasureReferenceInterface<?> mri) {
		update(mri);
	}

	/**
	 * Takes over the key ids of the given measure reference.
	 */
	public void update(MeasureReferenceInterface<?> mri) {
		this.measureKeyId = mri.getKeyId();
		this.metricKeyId = mri.getMetricKeyId();
		this.metricGroupKeyId = mri.getMetricGroupKeyId();
	}

	public String getMeasureKeyId() {
		return measureKeyId;
	}

	public String getMetricKeyId() {
		return metricKeyId;
	}

	public String getMetricGroupKeyId() {
		return metricGroupKeyId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(measureKeyId, metricKeyId, metricGroupKeyId);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BasicMeasureKey)) {
			return false;
		}
		BasicMeasureKey other = (BasicMeasureKey) obj;
		return Objects.equals(measureKeyId, other.measureKeyId) && Objects.equals(metricKeyId, other.metricKeyId)
				&& Objects.equals(metricGroupKeyId, other.metricGroupKeyId);
	}

	@Override
	public String toString() {
		return metricGroupKeyId + ":" + metricKeyId + ":" + measureKeyId;
	}
}
