package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.geoinfo.AbstractLookupService;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.GeoDetailLevelEnumInterface;
import com.dynatrace.diagnostics.types.visit.GeoDetailLevelInterface;
import com.google.common.base.Preconditions;

/**
 * Constants are persisted by ordinal through fromOrd and GeoDetailLevel serialization, so new
 * constants may only be added at the end.
 */
public enum GeoDetailLevelEnum implements GeoDetailLevelEnumInterface {
	/**
	 * Use continent as value for each user session.
	 */
	Continent(Messages.GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_CONTINENT),
	/**
	 * Use country as value for each user session.
	 */
	Country(Messages.GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_COUNTRY),
	/**
	 * Use region as value for each user session.
	 */
	Region(Messages.GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_REGION),
	/**
	 * Use city as value for each user session.
	 */
	City(Messages.GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_CITY),
	/**
	 * Use the country for all user sessions located outside of the US. For user sessions located in the US use the respective federal state of the United
	 * States.
	 */
	Country_US(Messages.GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_COUNTRY_OR_FEDERAL_STATE_OF_UNITED_STATES),
	/**
	 * Map specific region to a single entry and fall back if no value is set for the region.
	 */
	Custom(Messages.GeoDetailLevel_GEOGRAPHIC_DETAIL_LEVEL_LABEL_CUSTOM_REGIONS);

	private String displayName;

	public static GeoDetailLevelEnum fromOrd(int ordinal) {
		// Accepts only 0 to values().length - 1. With the six current constants, 6 is rejected.
		if (ordinal < 0 || ordinal >= GeoDetailLevelEnum.values().length) {
			throw new IndexOutOfBoundsException("Invalid ordinal");
		}
		return GeoDetailLevelEnum.values()[ordinal];
	}

	private GeoDetailLevelEnum(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Builds a string representation with respect to the detail level defined by this instance for the given location.
	 * 
	 * @param location
	 *            The client location to use.
	 * @return A string representation with respect to the detail level defined by this instance for the given location. Especially in case of {@link #City}
	 *         there are no guarantees that the location returned by {@link ClientLocationInterface#getCity()} will be valid.
	 */
	@Override
	public String buildGeoDetailString(ClientLocationInterface location) {
		Preconditions.checkArgument(location != null, "Clientlocation must not be null!");
		StringBuilder sb;
		String region;
		switch (this) {
		case Country:
			return location.getCountry();
		case Region:
			sb = new StringBuilder();
			sb.append(location.getCountry());
			region = location.getRegion();
			// The separator is added only when the region is non-empty: "Austria - Vienna",
			// otherwise just "Austria".
			if (region != null && !region.isEmpty()) {
				sb.append(" - ");
				sb.append(region);
			}
			return sb.toString();
		case City:
			sb = new StringBuilder(50);
			sb.append(location.getCountry());
			region = location.getRegion();
			// The city is appended only after a non-empty region, so a city without a region gives
			// just the country.
			if (region != null && !region.isEmpty()) {
				sb.append(" - ");
				sb.append(region);
				String city = location.getCity();
				if (city != null && !city.isEmpty()) {
					sb.append(" - ");
					sb.append(city);
				}
			}
			return sb.toString();
		// Continent, Country_US and Custom all land here. A custom rule set to Country_US or
		// Custom therefore resolves to the continent.
		default:
			return location.getContinent();
		}
	}

	/**
	 * Returns the location with respect to the detail level defined by this instance. It also takes the <code>geoDetailLevel</code> param into account in
	 * case the {@link #Custom} location rule is configured.
	 * 
	 * @param location
	 *            The client location to use.
	 * @param geoDetailLevel
	 *            Only used in case of {@link #Custom} detail level.
	 * @return The location with respect to the detail level defined by this instance. Especially in case of {@link #City} there are no guarantees that the
	 *         location returned by {@link ClientLocationInterface#getCity()} will be valid.
	 */
	@Override
	public String getValueForLevel(ClientLocationInterface location, GeoDetailLevelInterface geoDetailLevel) {
		Preconditions.checkArgument(location != null, "Clientlocation must not be null!");
		switch (this) {
		case Country:
			return location.getCountry();
		case Region:
			// Region and City return the raw value, which may be null or empty, unlike
			// buildGeoDetailString.
			return location.getRegion();
		case City:
			return location.getCity();
		case Country_US: {
			// Matches the country name exactly. A US location with a region gives "United States -
			// California".
			if ("United States".equals(location.getCountry())) {
				String state = location.getRegion();
				if (state != null && !state.isEmpty()) {
					return location.getCountry() + " - " + state;
				}
			}
			return location.getCountry();
		}
		case Custom: {
			// With no rules supplied, Custom yields an empty string, not null.
			if (geoDetailLevel == null) {
				return "";
			}
			// Lookup order is a rule keyed by the ISO country code, then a rule keyed by the
			// continent name, then the plain country.
			String country = AbstractLookupService.getCountryCodeForCountry(location.getCountry());
			if (country != null) {
				GeoDetailLevelEnumInterface gdle = geoDetailLevel.getDetailLevelByKey(country);
				if (gdle != null) {
					return gdle.buildGeoDetailString(location);
				}
			}
			GeoDetailLevelEnumInterface gdle = geoDetailLevel.getDetailLevelByKey(location.getContinent());
			if (gdle != null) {
				return gdle.buildGeoDetailString(location);
			}
			return location.getCountry();
		}
		}
		// use continent in any other case
		return location.getContinent();
	}
}
