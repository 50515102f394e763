package com.dynatrace.diagnostics.core.status;

/**
 * Collection of possible reason types
 */
public enum ReasonType {

	/**
	 * the status was issued due to a host health violation
	 */
	HostHealth("hosthealth"),
	/**
	 * the status was issued due to a process health violation
	 */
	ProcessHealth("processhealth"),

	/**
	 * the status was issued due to hostgroup health violation
	 */
	HostGroupHealth("hostgrouphealth"),

	/**
	 * there is no reason available
	 */
	Unknown("unknown");

	private String tagName;

	private ReasonType(final String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return tagName;
	}

	/**
	 * An unrecognised tag resolves to Unknown rather than failing. A null tag throws
	 * NullPointerException, because equals is called on it.
	 */
	public static ReasonType resolveName(final String tag) {
		if (tag.equals(HostHealth.getTagName())) {
			return HostHealth;
		} else if (tag.equals(ProcessHealth.getTagName())) {
			return ProcessHealth;
		} else if (tag.equals(HostGroupHealth.getTagName())) {
			return HostGroupHealth;
		}
		return Unknown;
	}
}
