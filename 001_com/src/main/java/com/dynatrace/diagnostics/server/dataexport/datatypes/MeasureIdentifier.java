package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class MeasureIdentifier {
	/**
	 * Four string keys: the measure's own, its parent, its metric and its metric group. Each is
	 * null until its setter runs, and none is checked.
	 */
	private String measureKeyId;
	private String parentKeyId;
	private String metricKeyId;
	private String metricGroupKeyId;

	/** Return a measure key ID. */
	public final String getMeasureKeyId() {
		return measureKeyId;
	}

	/** Set a measure key ID. */
	public final void setMeasureKeyId(String measureKeyId) {
		this.measureKeyId = measureKeyId;
	}

	/** Return a parent key ID. */
	public final String getParentKeyId() {
		return parentKeyId;
	}

	/** Set a parent key ID. */
	public final void setParentKeyId(String parentKeyId) {
		this.parentKeyId = parentKeyId;
	}

	/** Return a metric key ID. */
	public final String getMetricKeyId() {
		return metricKeyId;
	}

	/** Set a metric key ID. */
	public final void setMetricKeyId(String metricKeyId) {
		this.metricKeyId = metricKeyId;
	}

	/** Return a metric group key ID. */
	public final String getMetricGroupKeyId() {
		return metricGroupKeyId;
	}

	/** Set a metric group key ID. */
	public final void setMetricGroupKeyId(String metricGroupKeyId) {
		this.metricGroupKeyId = metricGroupKeyId;
	}
}
