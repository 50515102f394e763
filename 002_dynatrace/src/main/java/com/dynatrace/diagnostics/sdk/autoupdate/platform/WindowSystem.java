package com.dynatrace.diagnostics.sdk.autoupdate.platform;

/**
 * The window system a client runs on, named by the id under which client bundles are built for it.
 */
public enum WindowSystem {

	WIN32("win32"),
	GTK("gtk"),
	COCOA("cocoa"),
	MOTIF("motif");

	private final String id;

	private WindowSystem(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/** The constant of the id (any case), null for an unknown id. */
	public static WindowSystem fromId(String id) {
		for (WindowSystem value : values()) {
			if (value.id.equalsIgnoreCase(id)) {
				return value;
			}
		}
		return null;
	}
}
