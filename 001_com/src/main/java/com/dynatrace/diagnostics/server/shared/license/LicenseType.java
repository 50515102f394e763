/*
 * Fixed set of license kinds, each pairing a lowercase id with a display name taken from Messages.
 */
package com.dynatrace.diagnostics.server.shared.license;

public enum LicenseType {
	UNKNOWN("unknown", Messages.LicenseType_UNKNOWN),
	POC("poc", Messages.LicenseType_POC),
	TERM("term", Messages.LicenseType_TERM),
	PERPETUAL("perpetual", Messages.LicenseType_PERPETUAL),
	EVALUATION("evaluation", Messages.LicenseType_EVALUATION),
	SAAS("saas", Messages.LicenseType_SAAS),
	ISV("isv", Messages.LicenseType_ISV),
	ONLINE("online", Messages.LicenseType_ONLINE);
	
	private final String id;
	private final String displayName;
	
	private LicenseType(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}
	
	public String getId() {
		return id;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	/**
	 * Matches the id exactly and case-sensitively; an unknown, differently cased or null id yields
	 * UNKNOWN, so "POC" gives UNKNOWN while "poc" gives POC.
	 */
	public static LicenseType fromId(String id) {
		for (LicenseType ltype : LicenseType.values()) {
			if (ltype.getId().equals(id)) {
				return ltype;
			}
		}
		return UNKNOWN;
	}
	
}
