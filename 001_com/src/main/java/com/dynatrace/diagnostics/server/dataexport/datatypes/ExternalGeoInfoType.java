package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Gives the geographic level of an external geo info name, from continent down to city.
 */
public enum ExternalGeoInfoType {
	CONTINENT,
	COUNTRY,
	REGION,
	CITY;
}
