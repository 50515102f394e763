package com.dynatrace.diagnostics.sdk.autoupdate.platform;

/**
 * The processor architecture a client runs on, named by the id under which client bundles are built for it.
 */
public enum Architecture {

	X86("x86"),
	X86_64("x86_64"),
	AARCH64("aarch64"),
	PPC("ppc"),
	PPC64("ppc64"),
	SPARC("sparc"),
	IA64("ia64");

	private final String id;

	private Architecture(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The constant of the id (any case), null for an unknown id. */
	public static Architecture fromId(String id) {
		for (Architecture value : values()) {
			if (value.id.equalsIgnoreCase(id)) {
				return value;
			}
		}
		return null;
	}
}
