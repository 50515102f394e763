/*
 * Pairs a path tag position with the number of paths seen carrying it, and orders by that count.
 * It prints, hashes and compares equality by both count and key.
 */
package com.dynatrace.diagnostics.core.analytics.categorization;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;

/**
 * Categorization analyzer result record. Counts paths per category tag position.
 */
public class CategorizationRecord extends BaseRecord {

	/**
	 * Starts at 1 because CategorizationAnalyzer creates a record only on the first path that
	 * carries its tag.
	 */
	private int categoryCount = 1;
	private final PathTagPosition key;

	public CategorizationRecord(PathTagPosition key) {
		super();
		this.key = key;
	}

	public void increment() {
		categoryCount++;
	}

	/**
	 * Used when merging to add another record's whole count in one step.
	 */
	public void incrementBy(int value) {
		categoryCount += value;
	}

	@Override
	public int compareTo(Record o) {
		// Orders by count alone, so records for different tags with equal counts compare as 0. The
		// cast throws ClassCastException for any other Record type.
		CategorizationRecord other = (CategorizationRecord) o;
		return Integer.compare(categoryCount, other.categoryCount);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder("CategorizationRecord [");
		builder.append("Key: ").append(key.toString()).append(", ");
		builder.append("Category count: ").append(categoryCount);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.CategorizationRecord;
	}

	public int getCategoryCount() {
		return categoryCount;
	}

	public PathTagPosition getKey() {
		return key;
	}

	/**
	 * Lets deserialization overwrite the default count of 1 with the stored value.
	 */
	public void setCategoryCount(int categoryCount) {
		this.categoryCount = categoryCount;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The count is part of the hash, so every increment changes this record's hash code.
		result = prime * result + categoryCount;
		result = prime * result + (key == null ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CategorizationRecord other = (CategorizationRecord) obj;
		if (categoryCount != other.categoryCount) {
			return false;
		}
		if (key != other.key) {
			return false;
		}
		return true;
	}

}
