package com.dynatrace.diagnostics.sdk.agent.shared;

/**
 * Identifies a generic counter an agent sends: the type of the counter and its id within the type.
 */
public class CounterKey {

	public final short typeId;
	public final int id;

	public CounterKey(short typeId, int id) {
		this.typeId = typeId;
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CounterKey)) {
			return false;
		}
		CounterKey other = (CounterKey) obj;
		return typeId == other.typeId && id == other.id;
	}

	@Override
	public int hashCode() {
		return 31 * typeId + id;
	}
}
