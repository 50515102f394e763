package com.dynatrace.diagnostics.geoinfo;

/**
 * Ranks the cities of a country or continent by size. Without a table of city ranks no city is
 * among the top cities.
 */
public final class CityRankProvider {

	private static final CityRankProvider INSTANCE = new CityRankProvider();

	private CityRankProvider() {
	}

	public static CityRankProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether the city is among the x largest of the country (code) or continent (name); never,
	 * as no ranks are known.
	 */
	public boolean isTopXCity(String countryOrContinent, String region, String city, int x) {
		return false;
	}
}
