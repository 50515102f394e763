package com.dynatrace.diagnostics.infrastructure;

/**
 * Kinds of infrastructure components, each with the tag name it is written under.
 */
public enum InfrastructureType {
	Host("host"), //$NON-NLS-1$
	HostGroup("hostgroup"), //$NON-NLS-1$
	Label("label"), //$NON-NLS-1$
	Site("site"), //$NON-NLS-1$
	Pattern("pattern"), //$NON-NLS-1$
	Exclusion("exclusion"), //$NON-NLS-1$
	Alert("alert"), //$NON-NLS-1$
	Unknown("unknown"); //$NON-NLS-1$

	private final String tagName;

	private InfrastructureType(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return tagName;
	}

	/**
	 * The type written under the tag name (or, for older data, the constant's name);
	 * {@link #Unknown} if none fits.
	 */
	public static InfrastructureType resolveName(String name) {
		if (name != null) {
			for (InfrastructureType type : values()) {
				if (type.tagName.equals(name) || type.name().equals(name)) {
					return type;
				}
			}
		}
		return Unknown;
	}
}
