/*
 * Gives WebpageRecord value-based equality so that instances can serve as hash map keys. hashCode
 * and equals both use the same eight inherited fields, and two null fields count as equal.
 */
package com.dynatrace.diagnostics.core.analytics;

/**
 * This can be used as key for records in a map.
 */
public class WebpageRecordKey extends WebpageRecord {

	private static final long serialVersionUID = 2025738411699130016L;

	@Override
    public int hashCode() {
		// Uses the usual 31-multiplier fold, and a null field contributes 0. This field set must
		// match the one in equals, or equal keys could land in different buckets and map lookups
		// would miss them. If any of these fields changes while the object is a map key, the entry
		// can no longer be found.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((agentName == null) ? 0 : agentName.hashCode());
		result = prime * result + ((geoRegion == null) ? 0 : geoRegion.hashCode());
		result = prime * result + ((pageContext == null) ? 0 : pageContext.hashCode());
		result = prime * result + ((scriptName == null) ? 0 : scriptName.hashCode());
		result = prime * result + ((sourceID == null) ? 0 : sourceID.hashCode());
		result = prime * result + ((testName == null) ? 0 : testName.hashCode());
		result = prime * result + ((timerName == null) ? 0 : timerName.hashCode());
		result = prime * result + ((virtualUser == null) ? 0 : virtualUser.hashCode());
		return result;
	}

	@Override
    public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing exact classes means a plain WebpageRecord or any other subclass is never equal
		// to a key, even with identical fields, which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final WebpageRecordKey other = (WebpageRecordKey) obj;
		if (agentName == null) {
			if (other.agentName != null) {
				return false;
			}
		} else if (!agentName.equals(other.agentName)) {
			return false;
		}
		if (geoRegion == null) {
			if (other.geoRegion != null) {
				return false;
			}
		} else if (!geoRegion.equals(other.geoRegion)) {
			return false;
		}
		if (pageContext == null) {
			if (other.pageContext != null) {
				return false;
			}
		} else if (!pageContext.equals(other.pageContext)) {
			return false;
		}
		if (scriptName == null) {
			if (other.scriptName != null) {
				return false;
			}
		} else if (!scriptName.equals(other.scriptName)) {
			return false;
		}
		if (sourceID == null) {
			if (other.sourceID != null) {
				return false;
			}
		} else if (!sourceID.equals(other.sourceID)) {
			return false;
		}
		if (testName == null) {
			if (other.testName != null) {
				return false;
			}
		} else if (!testName.equals(other.testName)) {
			return false;
		}
		if (timerName == null) {
			if (other.timerName != null) {
				return false;
			}
		} else if (!timerName.equals(other.timerName)) {
			return false;
		}
		if (virtualUser == null) {
			if (other.virtualUser != null) {
				return false;
			}
		} else if (!virtualUser.equals(other.virtualUser)) {
			return false;
		}
		return true;
	}
}
