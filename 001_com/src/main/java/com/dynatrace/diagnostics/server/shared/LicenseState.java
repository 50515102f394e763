package com.dynatrace.diagnostics.server.shared;

/**
 * The states of a license.
 *
 */
public enum LicenseState {

	/* - don't change the numeric protectionIDs
	 */

	/** the license is ok */
	OK(2, "license ok", Messages.LicenseState_OK),

	/** the license is unknown */
	UNKNOWN(1, "license unknown", Messages.LicenseState_UNKNOWN),

	/** the license is expired */
	EXPIRED(3, "license expired", Messages.LicenseState_EXPIRED),

	/** the license is invalid */
	INVALID(4, "license invalid", Messages.LicenseState_INVALID),

	/** the license is not activated */
	NOT_ACTIVATED(5, "license not activated", Messages.LicenseState_NOT_ACTIVATED),

	/** the license lock was violated */
	LOCK_VIOLATED(6, "license lock violation", Messages.LicenseState_LOCK_VIOLATION),

	/** the license was not found */
	NOT_FOUND(-1, "license not found", Messages.LicenseState_NOT_FOUND),

	/** the license was deactivated */
	DEACTIVATED(-3, "license deactivated", Messages.LicenseState_DEACTIVATED),

	/** version check failed */
	LICENSE_VERSION_CONFLICT(-4, "license version check failed", Messages.LicenseState_VERSION_CHECK_FAILED),

	/** the license has been issued for future use */
	LICENSE_ISSUED_FUTURE(-5, "license issued for future use", Messages.LicenseState_ISSUE_DATE_FUTURE),
	
	/** unsupported edition */
	UNSUPPORTED_EDITION(-9, "edition of license not supported anymore", Messages.LicenseState_EDITION_NOT_SUPPORTED),

	/** online check failed */
	ONLINE_CHECK_FAILED(-10, "online check failed", Messages.LicenseState_ONLINE_CHECK_FAILED),

	/**
	 * Its id, -11, follows the negative ids used for failure states.
	 */
	UNKNOWN_TYPE(-11, "unknown license type", Messages.LicenseState_UNKNOWN_LICENSE_TYPE);

	/**
	 * Should be unique across all states. fromProtectionId returns the first match in declaration
	 * order, so a duplicate id would hide the later constant.
	 */
	private final int protectionId;
	private final String desc;
	private final String uiDesc;

	private LicenseState(int protectionId, String desc, String uiDesc) {
		this.protectionId = protectionId;
		this.desc = desc;
		this.uiDesc = uiDesc;
	}

	/**
	 * returns the protection id
	 */
	public int getProtectionId() {
		return this.protectionId;
	}

	/**
	 * returns the description
	 */
	public String getDesc() {
		return this.desc;
	}

	/**
	 * returns the ui description
	 */
	public String getUiDesc() {
		return this.uiDesc;
	}

	/**
	 * gets the license state given the protectionId, UNKNOWN if protectionId is not known
	 */
	public static LicenseState fromProtectionId(int protectionId) {
		// A linear scan over values(). values() returns a fresh array on each call, which is fine
		// for this small enum.
		for (LicenseState val : values()) {
			if (val.protectionId == protectionId)
				return val;
		}
		// Any id not declared here, such as 0 or 7, maps to UNKNOWN. The result is then the same
		// as for id 1, so callers cannot tell the two apart.
		return UNKNOWN;
	}
}
