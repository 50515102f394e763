package com.dynatrace.diagnostics.server.infrastructure.config;

/**
 * The different excludes applicable when excluding disks and nic's from monitoring.
 */
public enum ExclusionType {
	/** Exclude the given disk from the monitoring. */
	Disk("disk"), //$NON-NLS-1$
	/** Exclude the given nic from the monitoring. */
	Nic("nic"), //$NON-NLS-1$
	;

	private String tagName;

	private ExclusionType(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName(){
		return tagName;
	}

	/**
	 * Unknown or differently cased names fall back to Disk. A null name throws
	 * NullPointerException.
	 */
	public static ExclusionType resolveName(String name) {
		if(name.equals(Disk.getTagName())) {
			return Disk;
		}
		if(name.equals(Nic.getTagName())) {
			return Nic;
		}
		return Disk; // set to default, if name cannot be resolved!
	}
}
