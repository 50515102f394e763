/*
 * Value key that groups summary records by continent, country, region and location type. equals
 * and hashCode both cover all four fields, so it works as a HashMap key in the analyzer and in the
 * merge strategy.
 */
package com.dynatrace.diagnostics.core.analytics.useractionsummary;

import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;

public class UserActionSummaryRecordKey {
	private final ClientLocationInterface.LocationType locationType;
	private final String continent;
	private final String country;
	private final String region;
	/**
	 * Computed once in the constructor; all fields are final, so it never needs recomputing.
	 */
	private final int hash;

	public UserActionSummaryRecordKey(String continent, String country, String region, ClientLocationInterface.LocationType locationType) {
		this.locationType = locationType;
		this.continent = continent;
		this.country = country;
		this.region = region;

		hash = computeHash();
	}

	public String getContinent() {
		return continent;
	}

	public String getCountry() {
		return country;
	}

	public String getRegion() {
		return region;
	}

	public ClientLocationInterface.LocationType getLocationType() {
		return locationType;
	}

	@Override
	public String toString() {
		return "ActionSummaryRecordKey [continent=" + continent + ", country=" + country + ", region=" + region + ", locationType=" + locationType + "]";
	}

	@Override
	public int hashCode() {
		return hash;
	}

	/**
	 * Return hash computed from all the keys
	 * 
	 * @return combined hash of continent, country, region and location type
	 */
	private int computeHash() {
		final int prime = 31;
		int result = 1;
		// Example: with all four fields null, the result goes 1, 31, 961, 29791 and ends at
		// 923521. A null field and an empty string both add 0, since "".hashCode() is 0, but
		// equals still tells them apart.
		result = prime * result + ((continent == null) ? 0 : continent.hashCode());
		result = prime * result + ((country == null) ? 0 : country.hashCode());
		result = prime * result + ((region == null) ? 0 : region.hashCode());
		result = prime * result + ((locationType == null) ? 0 : locationType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals an instance of
		// this class.
		if (getClass() != obj.getClass())
			return false;
		UserActionSummaryRecordKey other = (UserActionSummaryRecordKey) obj;
		// A null field equals only a null field; otherwise String or enum equals decides.
		if (continent == null) {
			if (other.continent != null)
				return false;
		} else if (!continent.equals(other.continent))
			return false;
		if (country == null) {
			if (other.country != null)
				return false;
		} else if (!country.equals(other.country))
			return false;
		if (region == null) {
			if (other.region != null)
				return false;
		} else if (!region.equals(other.region))
			return false;
		if (locationType == null) {
			if (other.locationType != null)
				return false;
		} else if (!locationType.equals(other.locationType))
			return false;
		return true;

	}
}
