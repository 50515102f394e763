/*
 * Identifies a tier by type, name, group name, host name and an aggregated flag, and is built to
 * serve as a hash key. Every field is final and the hash is computed once in the constructor, so
 * equal keys always share the same cached hash. Only the tier type is required; the three names
 * may be null.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import java.util.Objects;

import javax.annotation.Nullable;

public class TierKey {

	private final TierType tierType;
	private final String name;
	private final String groupName;
	private final String hostName;
	private final boolean aggregated;

	/**
	 * Cache for {@link Object#hashCode()} to avoid calculating it whenever Map operations are performed on this.
	 */
	private final int cachedHash;

	public TierKey(String name, String groupName, String hostName, TierType tierType) {
		// Shorthand for a key that is not aggregated.
		this(name, groupName, hostName, false, tierType);
	}

	public TierKey(String name, String groupName, String hostName, boolean aggregated, TierType tierType) {
		super();
		this.name = name;
		this.groupName = groupName;
		this.hostName = hostName;
		this.tierType = Objects.requireNonNull(tierType);
		this.aggregated = aggregated;
		this.cachedHash = computeHash();
	}

	public TierType getTierType() {
		return tierType;
	}

	@Nullable
	public String getName() {
		return name;
	}

	@Nullable
	public String getGroupName() {
		return groupName;
	}

	@Nullable
	public String getHostName() {
		return hostName;
	}

	public boolean isAggregated() {
		return aggregated;
	}

	@Override
	public int hashCode() {
		return cachedHash;
	}

	/**
	 * Compares all five fields, so a key that differs only in the aggregated flag is a different
	 * key. The cached hash check is a cheap early exit placed among the field checks.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		TierKey other = (TierKey) obj;
		if (aggregated != other.aggregated) return false;
		if (groupName == null) {
			if (other.groupName != null) return false;
		} else if (!groupName.equals(other.groupName)) return false;
		if (cachedHash != other.cachedHash) return false;
		if (hostName == null) {
			if (other.hostName != null) return false;
		} else if (!hostName.equals(other.hostName)) return false;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		if (tierType != other.tierType) return false;
		return true;
	}

	private int computeHash() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (aggregated ? 1231 : 1237);
		result = prime * result + ((groupName == null) ? 0 : groupName.hashCode());
		result = prime * result + ((hostName == null) ? 0 : hostName.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((tierType == null) ? 0 : tierType.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return "TierKey [tierType=" + tierType + ", name=" + name + ", groupName=" + groupName + ", hostName=" + hostName + ", aggregated=" + aggregated + "]";
	}
}
