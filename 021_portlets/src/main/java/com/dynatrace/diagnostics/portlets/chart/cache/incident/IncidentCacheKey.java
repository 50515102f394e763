package com.dynatrace.diagnostics.portlets.chart.cache.incident;

import com.dynatrace.diagnostics.portlets.chart.cache.CacheKey;

/**
 * Cache key of the incident records of one incident rule in one session; equality is based on
 * the rule name and the system id.
 */
public class IncidentCacheKey implements CacheKey {

	private final String name;
	private final String systemId;

	public IncidentCacheKey(String name, String systemId) {
		this.name = name;
		this.systemId = systemId;
	}

	@Override
	public String getSystemProfile() {
		return systemId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((systemId == null) ? 0 : systemId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		IncidentCacheKey other = (IncidentCacheKey) obj;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (systemId == null ? other.systemId == null : systemId.equals(other.systemId));
	}

	/**
	 * Compares the system ids, then the rule names; any other kind of CacheKey compares as 0.
	 */
	@Override
	public int compareTo(CacheKey o) {
		if (o instanceof IncidentCacheKey) {
			IncidentCacheKey other = (IncidentCacheKey) o;
			int result = systemId.compareTo(other.systemId);
			return result != 0 ? result : name.compareTo(other.name);
		}
		return 0;
	}

	@Override
	public String toString() {
		return "[" + systemId + "] " + name;
	}
}
