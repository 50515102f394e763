/*
 * Converts between resolution strings (a whole number with an optional d, h, m, s or ms suffix)
 * and milliseconds; parse picks the unit from the suffix and parseWithUnit scales the number,
 * while toString picks the largest unit that divides the value evenly.
 */
package com.dynatrace.diagnostics.server.analysiscache;

import java.util.concurrent.TimeUnit;

public class Resolution {
	public static long parse(String shortResolutionString, long defaultResolution) {
		
		if (shortResolutionString == null) {
			return defaultResolution;
		}

		/*
		 * String SHOULD fit into regex: \d+(ms|[smhd])?
		 */
		if (shortResolutionString.endsWith("d")) {
			return parseWithUnit(shortResolutionString.substring(0, shortResolutionString.length() - 1), defaultResolution, TimeUnit.DAYS);
		} else if (shortResolutionString.endsWith("h")) {
			return parseWithUnit(shortResolutionString.substring(0, shortResolutionString.length() - 1), defaultResolution, TimeUnit.HOURS);
		} else if (shortResolutionString.endsWith("m")) {
			return parseWithUnit(shortResolutionString.substring(0, shortResolutionString.length() - 1), defaultResolution, TimeUnit.MINUTES);
		} else if (shortResolutionString.endsWith("ms")) {
			// Checked before the "s" branch, which would otherwise strip only the "s" from
			// "500ms", fail to parse "500m" and return the default.
			return parseWithUnit(shortResolutionString.substring(0, shortResolutionString.length() - 2), defaultResolution, TimeUnit.MILLISECONDS);
		} else if (shortResolutionString.endsWith("s")) {
			return parseWithUnit(shortResolutionString.substring(0, shortResolutionString.length() - 1), defaultResolution, TimeUnit.SECONDS);
		} else {
			// No suffix means milliseconds, so "250" yields 250.
			return parseWithUnit(shortResolutionString, defaultResolution, TimeUnit.MILLISECONDS);
		}
	}
	
	private static long parseWithUnit(String resolutionStringWithoutUnit, long defaultResolution, TimeUnit unit) {
		if (resolutionStringWithoutUnit == null) {
			return defaultResolution;
		}
		
		try {
			return unit.toMillis(Long.parseLong(resolutionStringWithoutUnit));
		} catch (NumberFormatException nfe) {
			// Empty, fractional or out-of-long-range numbers such as "" or "1.5" fall back to the
			// default.
			return defaultResolution;
		}
	}
	
	
	/**
	 * True when ms is an exact multiple of one unit; for example, 90000 is whole seconds but not
	 * whole minutes.
	 */
	private static boolean isWholeUnit(TimeUnit unit, long ms) {
		return (ms % unit.toMillis(1L)) == 0;
	}

	public static String toString(long resolutionInMillis) {
		if(resolutionInMillis <= 0) {
			// non-positive values are written without a unit
			return Long.toString(resolutionInMillis);
		}
		/*
		 * Adhering to regex: \d+(ms|[smhd]), i.e. the number followed by a unit indicating days, hours, minutes, seconds or milliseconds
		 */
		if(isWholeUnit(TimeUnit.DAYS, resolutionInMillis)) {
			// Larger units are tested first, so 7200000 fails days but passes hours and gives
			// "2h", while 90000 falls through to "90s".
			return TimeUnit.DAYS.convert(resolutionInMillis, TimeUnit.MILLISECONDS) + "d";
		} else if(isWholeUnit(TimeUnit.HOURS, resolutionInMillis)) {
			return TimeUnit.HOURS.convert(resolutionInMillis, TimeUnit.MILLISECONDS) + "h";
		} else if(isWholeUnit(TimeUnit.MINUTES, resolutionInMillis)) {
			return TimeUnit.MINUTES.convert(resolutionInMillis, TimeUnit.MILLISECONDS) + "m";
		} else if(isWholeUnit(TimeUnit.SECONDS, resolutionInMillis)) {
			return TimeUnit.SECONDS.convert(resolutionInMillis, TimeUnit.MILLISECONDS) + "s";
		}
		
		return resolutionInMillis + "ms";
	}
}
