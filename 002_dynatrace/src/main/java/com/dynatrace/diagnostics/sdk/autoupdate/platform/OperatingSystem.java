package com.dynatrace.diagnostics.sdk.autoupdate.platform;

/**
 * The operating system a client runs on, named by the id under which client bundles are built for it.
 */
public enum OperatingSystem {

	WINDOWS("win32"),
	LINUX("linux"),
	MACOSX("macosx"),
	SOLARIS("solaris"),
	AIX("aix"),
	HPUX("hpux");

	private final String id;

	private OperatingSystem(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The constant of the id (any case), null for an unknown id. */
	public static OperatingSystem fromId(String id) {
		for (OperatingSystem value : values()) {
			if (value.id.equalsIgnoreCase(id)) {
				return value;
			}
		}
		return null;
	}
}
