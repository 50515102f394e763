package com.dynatrace.diagnostics.types.visit;

import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;

/**
 * A level of geographic detail (continent, country, region, city): builds the location string of
 * that level.
 */
public interface GeoDetailLevelEnumInterface {

	String buildGeoDetailString(ClientLocationInterface location);

	String getValueForLevel(ClientLocationInterface location, GeoDetailLevelInterface geoDetailLevel);
}
