package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.types.visit.GeoDetailLevelEnumInterface;
import com.dynatrace.diagnostics.types.visit.GeoDetailLevelInterface;

/**
 * Where a visit came from: a geographic location or a custom (LAN/WAN) one.
 */
public interface ClientLocationInterface {

	/**
	 * Names of the client types a visit or web request is classified as: desktop browser (0),
	 * mobile browser (1), mobile app (2), unknown (3), robot (4) and synthetic agent (5). Measures
	 * store and match these names.
	 */
	String[] BROWSER_CLIENT_TPYE = { "Desktop Browser", "Mobile Browser", "Mobile App", "Unknown", "Robot", "Synthetic Agent" };


	/** Kind of a location. Stored by its value, which is its ordinal. */
	enum LocationType {
		GEOGRAFIC, LAN, WAN, UNKNOWN_LOCATION;

		public int toValue() {
			return ordinal();
		}

		public static LocationType fromValue(int value) {
			LocationType[] values = values();
			return value >= 0 && value < values.length ? values[value] : UNKNOWN_LOCATION;
		}
	}

	/** The channel a visit came through. Stored by its ordinal. */
	enum Channel {
		DesktopBrowser, MobileBrowser, MobileApp, Robot, SyntheticAgent;

		public static Channel fromOrdinal(int ordinal) {
			return values()[ordinal];
		}
	}

	LocationType getType();

	void setType(LocationType type);

	String getContinent();

	void setContinent(String continent);

	String getCountry();

	void setCountry(String country);

	String getRegion();

	void setRegion(String region);

	String getCity();

	void setCity(String city);

	boolean isCustomLocation();

	String getValueForDetailLevel(GeoDetailLevelEnumInterface detailLevelEnum, GeoDetailLevelInterface detailLevel);

	boolean isCityCalculated();

	void setCityCalculated(boolean cityCalculated);
}
