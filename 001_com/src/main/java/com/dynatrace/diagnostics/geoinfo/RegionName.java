package com.dynatrace.diagnostics.geoinfo;

/**
 * Names of the regions of countries. Without a table of region names the region is named by
 * its code.
 */
public final class RegionName {

	private RegionName() {
	}

	/** The name of the region of the country; the region code itself, as no names are known. */
	public static String regionNameByCode(String countryCode, String regionCode) {
		return regionCode;
	}
}
