/*
 * Holds a metric event's list of measures, each keyed by a base id and a sub id and carrying a
 * typed measure value, plus two record-level settings: whether sub-measures are present, and a
 * reference-manager creation timestamp. Entries compare and hash only by their two ids, so a value
 * or flag can change on an entry already stored in a hash-based collection without changing where
 * it is found.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.agent.shared.TypedMeasureValue;

import java.util.ArrayList;
import java.util.List;

public class MeasureUuidBasedMetricEventRecord extends MetricEventRecord {

	/**
	 * One measure of the record; the two ids identify it, while the measure value and the
	 * sub-measure flag are payload that can be replaced after construction.
	 */
	public static class ConfigurationDynamicEntry {
		private boolean subMeasuresAvailable;
		private int baseRtId;
		private int subRtId;
		private TypedMeasureValue measurementValue;

		public int getBaseRtId() {
			return baseRtId;
		}

		public void setBaseRtId(int baseRtId) {
			this.baseRtId = baseRtId;
		}

		public int getSubRtId() {
			return subRtId;
		}

		/**
		 * Writes subRtId despite the shorter method name; callers must use setSubRtd as spelled.
		 */
		public void setSubRtd(int subRtId) {
			this.subRtId = subRtId;
		}

		/**
		 * True only for a positive base id paired with a negative sub id, e.g. base 5 and sub -3
		 * gives true, while base 5 and sub 5, or base -5 and sub -3, give false.
		 */
		public boolean isConfigDynamicMeasurement() {
			return baseRtId != subRtId && baseRtId > 0 && subRtId < 0;
		}

		/**
		 * Mixes only the two ids, e.g. base 2 and sub 3 gives 31 * (31 * 1 + 2) + 3 = 1026, which
		 * keeps it consistent with equals.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + baseRtId;
			result = prime * result + subRtId;
			return result;
		}

		/**
		 * Ignores measurementValue and subMeasuresAvailable, so two entries with the same ids but
		 * different values are equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ConfigurationDynamicEntry other = (ConfigurationDynamicEntry) obj;
			if (baseRtId != other.baseRtId)
				return false;
			if (subRtId != other.subRtId)
				return false;
			return true;
		}

		public ConfigurationDynamicEntry(int baseRtId, int subRtId, TypedMeasureValue measurementValue) {
			this.baseRtId = baseRtId;
			this.subRtId = subRtId;
			this.measurementValue = measurementValue;
		}

		public void setSubMeasuresForBaseRtIdAvailable(boolean subMeasuresAvailable) {
			this.subMeasuresAvailable = subMeasuresAvailable;
		}

		public boolean subMeasuresForBaseRtIdAvailable() {
			return subMeasuresAvailable;
		}

		public void setMeasurementValue(TypedMeasureValue measurementValue) {
			this.measurementValue = measurementValue;
		}

		public TypedMeasureValue getMeasurementValue() {
			return measurementValue;
		}

	}

	private List<ConfigurationDynamicEntry> measures = new ArrayList<>();
	/**
	 * Stays -1 until set, marking that no timestamp has been supplied.
	 */
	private long referenceManagerCreationTimestamp = -1;
	private boolean subMeasuresPresent = false;

	/**
	 * Returns the live list rather than a copy, so callers add and remove entries on it directly.
	 */
	public List<ConfigurationDynamicEntry> getMeasures() {
		return measures;
	}

	public void setContainsSubMeasures(boolean containsSubMeasures) {
		this.subMeasuresPresent = containsSubMeasures;
	}

	public boolean containsSubMeasures() {
		return subMeasuresPresent;
	}

	public long getReferenceManagerCreationTimestamp() {
		return this.referenceManagerCreationTimestamp;
	}

	public void setReferenceManagerCreationTimestamp(long referenceManagerCreationTimestamp) {
		this.referenceManagerCreationTimestamp = referenceManagerCreationTimestamp;
	}

}
