package com.dynatrace.diagnostics.global.configuration;

/**
 * Enum class defining License Reservable Technologies
 *
 */
public enum LicenseReservationTechnology {

	/**
	 * Each constant carries a display name taken from Messages when the enum is first loaded.
	 */
	JAVA(Messages.LicenseReservationTechnology_NAME_JAVA),
	WOSIS(Messages.LicenseReservationTechnology_NAME_WOSIS),
	SDK(Messages.LicenseReservationTechnology_NAME_NATIVE),
	RIA(Messages.LicenseReservationTechnology_NAME_BROWSER),
	WEBSERVER(Messages.LicenseReservationTechnology_NAME_WEB_SERVER),
	PHP(Messages.LicenseReservationTechnology_NAME_PHP),
	MESSAGEBROKER(Messages.LicenseReservationTechnology_NAME_MESSAGE_BROKER),
	ZOS(Messages.LicenseReservationTechnology_NAME_ZOS),
	SYSMONITORING(Messages.LicenseReservationTechnology_NAME_HOST_MONITORING),
	HADOOP(Messages.LicenseReservationTechnology_NAME_HADOOP),
	NOSQL(Messages.LicenseReservationTechnology_NAME_NO_SQL),
	NODEJS(Messages.LicenseReservationTechnology_NAME_NODE_JS);
	
	private String displayName;

	private LicenseReservationTechnology(final String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return this.displayName;
	}
	
	/**
	 * Maps a byte tech type code to its technology. Any code not listed, including 0, returns
	 * null, so callers must check the result.
	 */
	public static LicenseReservationTechnology fromTechType(byte techType) {
		switch(techType) {
			case 1: return JAVA;
			case 2: return WOSIS;
			case 4: return SDK;
			case 8: return RIA;
			case 16: return WEBSERVER;
			case -128: return PHP;
			case -1: return MESSAGEBROKER;
			case -2: return ZOS;
			case -3: return SYSMONITORING;
			case -4: return HADOOP;
			case -5: return NOSQL;
			case 32: return NODEJS;
			default: return null;
		}
	}
};
