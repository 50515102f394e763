/*
 * Serves as the hash-map key of a runtime id and a tag map, which MonitorEnvironment30Impl uses to
 * find dynamic measures. Equality and hash depend on both parts, with tags compared by the map's
 * own equals.
 */
package com.dynatrace.diagnostics.sdk;

import java.util.Map;

public class MonitorMeasureKey {

	private int runtimeId;
	private Map<String, Object> tags;

	public MonitorMeasureKey() {
	}

	public MonitorMeasureKey(final int runtimeId, final Map<String, Object> tags) {
		this.runtimeId = runtimeId;
		this.tags = tags;
	}

	public int getMeasureRuntimeId() {
		return runtimeId;
	}

	public Map<String, Object> getTags() {
		return tags;
	}

	public void setMeasureRuntimeId(final int runtimeId) {
		this.runtimeId = runtimeId;
	}

	public void setTags(final Map<String, Object> tags) {
		this.tags = tags;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MonitorMeasureKey that = (MonitorMeasureKey) o;

		if (runtimeId != that.runtimeId) return false;
		if (tags != null ? !tags.equals(that.tags) : that.tags != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Changing the runtime id or tags through the setters while the key sits in a map changes
		// this hash and hides the entry from lookups.
		int result = runtimeId;
		result = 31 * result + (tags != null ? tags.hashCode() : 0);
		return result;
	}
}
