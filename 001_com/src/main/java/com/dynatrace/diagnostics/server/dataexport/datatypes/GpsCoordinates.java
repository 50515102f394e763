package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class GpsCoordinates {
	/**
	 * Cannot change once built. MobileVisitClientDetails fills lat from the north value and lon
	 * from the east value.
	 */
	private float lat;
	private float lon;

	/** Ctor. */
	public GpsCoordinates(float lat, float lon) {
		this.lat = lat;
		this.lon = lon;
	}

	/** Return a latitude. */
	public final float getLat() {
		return lat;
	}

	/** Return a longitude. */
	public final float getLon() {
		return lon;
	}
}
