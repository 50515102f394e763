package com.dynatrace.diagnostics.geotools;

/**
 * A city with the country and region it lies in and the coordinates of its center.
 */
public class CityLocation {

	private final String countryCode;
	private final String region;
	private final String city;
	private final float latitude;
	private final float longitude;

	public CityLocation(String countryCode, String region, String city, float latitude, float longitude) {
		this.countryCode = countryCode;
		this.region = region;
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** the ISO code of the country, null if not known */
	public String getCountryCode() {
		return countryCode;
	}

	public String getRegion() {
		return region;
	}

	public String getCity() {
		return city;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}
}
