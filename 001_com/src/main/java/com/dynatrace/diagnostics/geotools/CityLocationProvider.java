package com.dynatrace.diagnostics.geotools;

import java.util.Collections;
import java.util.List;

/**
 * Finds cities by name or by the distance of their center to a point. No table of cities ships
 * with the project, so no city is known.
 */
public final class CityLocationProvider {

	private static final CityLocationProvider INSTANCE = new CityLocationProvider();

	/** the mean radius of the earth in km */
	private static final double EARTH_RADIUS_KM = 6371.0;

	private final List<CityLocation> cities = Collections.emptyList();

	private CityLocationProvider() {
	}

	public static CityLocationProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * The center of the city as {longitude, latitude}; null if the city is not known.
	 */
	public float[] getCityLocation(String countryCode, String region, String city) {
		for (CityLocation candidate : cities) {
			if (equalsIgnoreCase(candidate.getCountryCode(), countryCode) && equalsIgnoreCase(candidate.getRegion(), region)
					&& equalsIgnoreCase(candidate.getCity(), city)) {
				return new float[] { candidate.getLongitude(), candidate.getLatitude() };
			}
		}
		return null;
	}

	/**
	 * The city whose center lies nearest to the point, within the distance and, if a country
	 * code is given, in that country; null if there is none.
	 */
	public CityLocation getNearestCity(double latitude, double longitude, double maxDistanceKm, String countryCode) {
		CityLocation nearest = null;
		double nearestDistance = maxDistanceKm;
		for (CityLocation candidate : cities) {
			if (countryCode != null && !countryCode.equalsIgnoreCase(candidate.getCountryCode())) {
				continue;
			}
			double distance = haversineDistance(latitude, longitude, candidate.getLatitude(), candidate.getLongitude());
			if (distance <= nearestDistance) {
				nearest = candidate;
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	/** The great circle distance in km between two points given in degrees. */
	public double haversineDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
		double dLat = Math.toRadians(latitude2 - latitude1);
		double dLon = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}

	private static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
