package com.dynatrace.diagnostics.geoinfo;

/**
 * Where an IP address is: country, continent, region and city with coordinates. {@link #LAN}
 * stands for every address of the local network and is compared by identity.
 */
public class Location {

	/** the location of addresses of the local network */
	public static final Location LAN = new Location();

	public String countryCode;
	public String countryName;
	public String continentCode;
	public String continentName;
	public String regionCode;
	public String city;
	public float latitude;
	public float longitude;
	public boolean geoCoordsExist;
	/** set for locations the user mapped to addresses */
	public boolean isCustomLocation;

	@Override
	public String toString() {
		return this == LAN ? "LAN" : countryName + "/" + regionCode + "/" + city;
	}
}
