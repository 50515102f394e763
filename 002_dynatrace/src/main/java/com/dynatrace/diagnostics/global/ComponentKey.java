/*
 * Serves as an immutable value key: all four fields are final, and equals and hashCode both cover
 * type, host, id and processId, so two keys built from the same values are interchangeable in hash
 * maps.
 */
package com.dynatrace.diagnostics.global;

/**
 * Identifies one running component (server, collector, agent, ...): its type, host, id and
 * process id.
 */
public class ComponentKey {

	/** The key of things that belong to no component. */
	public static final ComponentKey DONT_CARE = new ComponentKey(null, null, -1, -1);

	private final ComponentType type;
	private final String host;
	private final int id;
	private final int processId;

	public ComponentKey(ComponentType type, String host, int id, int processId) {
		this.type = type;
		this.host = host;
		this.id = id;
		this.processId = processId;
	}

	public ComponentType getType() {
		return type;
	}

	public String getHost() {
		return host;
	}

	public int getId() {
		return id;
	}

	public int getProcessId() {
		return processId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ComponentKey)) {
			return false;
		}
		ComponentKey other = (ComponentKey) obj;
		// A null host equals only another null host, which lets DONT_CARE compare equal to a copy
		// of itself.
		return type == other.type && id == other.id && processId == other.processId
				&& (host == null ? other.host == null : host.equals(other.host));
	}

	@Override
	public int hashCode() {
		// Combines the fields with the multiplier 31; for DONT_CARE, the null type and host give
		// 0, then (0*31 - 1)*31 - 1 = -32.
		return ((31 * (type == null ? 0 : type.hashCode()) + (host == null ? 0 : host.hashCode())) * 31 + id) * 31 + processId;
	}

	@Override
	public String toString() {
		return type + "/" + host + "/" + id + "/" + processId;
	}
}
