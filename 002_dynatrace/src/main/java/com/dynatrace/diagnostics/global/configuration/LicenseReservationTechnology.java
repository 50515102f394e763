package com.dynatrace.diagnostics.global.configuration;

import java.math.BigDecimal;
import java.util.Locale;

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
	 * @return the name of the technology as it stands in licence properties and logs
	 */
	public String getPropertyString() {
		return name().toLowerCase(Locale.ROOT);
	}

	/**
	 * @return what one agent of the technology consumes where the licence names no weight: one unit
	 */
	public BigDecimal getDefaultWeight() {
		return BigDecimal.ONE;
	}
	
	/** @return the tech type that {@link #fromTechType(byte)} maps to this technology */
	public byte getTechType() {
		switch(this) {
			case JAVA: return 1;
			case WOSIS: return 2;
			case SDK: return 4;
			case RIA: return 8;
			case WEBSERVER: return 16;
			case PHP: return -128;
			case MESSAGEBROKER: return -1;
			case ZOS: return -2;
			case SYSMONITORING: return -3;
			case HADOOP: return -4;
			case NOSQL: return -5;
			case NODEJS: return 32;
			default: return 0;
		}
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
