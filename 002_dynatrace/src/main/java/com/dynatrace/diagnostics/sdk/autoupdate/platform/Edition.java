package com.dynatrace.diagnostics.sdk.autoupdate.platform;

/**
 * The edition of a client installation, named by the id under which client bundles are built for it.
 */
public enum Edition {

	STANDARD("standard");

	private final String id;

	private Edition(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The constant of the id (any case), null for an unknown id. */
	public static Edition fromId(String id) {
		for (Edition value : values()) {
			if (value.id.equalsIgnoreCase(id)) {
				return value;
			}
		}
		return null;
	}
}
