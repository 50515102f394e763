/*
 * Holds a latitude/longitude pair as floats and converts between strings. locationFromString
 * parses "northXeast", toString writes that same form, and humanReadableLocation prints hemisphere
 * letters with absolute values.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import java.util.Locale;
import java.util.logging.Logger;

public class GpsLocation {
	
	private static final Logger logger = Logger.getLogger(GpsLocation.class.getName());

	final float north;
	final float east;
	
	public GpsLocation(float north, float east){
		this.north = north;
		this.east = east;
	}
	
	public static GpsLocation locationFromString(String gps){
		if (gps == null || gps.isEmpty()) 
			return null;
		
		String locationString = gps.toUpperCase();
		// Uppercasing first lets a lower-case separator work, so "47.25x11.2334" splits into two
		// parts. Anything other than exactly two parts, such as "1X2X3", is logged and gives null.
		String parts[] = locationString.split("X");
		if (parts.length != 2){
			logger.warning("MOBILE:\tinvalid GPS coordinates: " + gps);
			return null;
		}
		
		// an unparsable coordinate is logged and yields no location
		float north;
		float east;
		try {		
			north = Float.parseFloat(parts[0]);
			east  = Float.parseFloat(parts[1]);
		}catch(NumberFormatException nfe){
			logger.warning("MOBILE:\tinvalid GPS coordinates: " + gps);
			return null;    				
		}
		
		return new GpsLocation(north, east);
	}
	
	public float getNorth(){
		return north;
	}
	
	public float getEast(){
		return east;
	}
	/**
	 * Creates a human readable GPS location of the form<br>
	 * N 47.25000 E 11.23340
	 * @return The human readable string
	 */
	public String humanReadableLocation(){
		StringBuilder result = new StringBuilder();
		if (north >= 0)
			result.append("N ");
		else
			result.append("S ");
		
		result.append(String.format("%3.5f", Math.abs(north)));
		
		if (east >= 0)
			result.append(" E ");
		else
			result.append(" W ");
		
		result.append(String.format("%3.5f", Math.abs(east)));
		return result.toString();
	}
	
	@Override
	public String toString(){
		// Locale.ROOT keeps a dot decimal separator so the output parses back through
		// locationFromString. For example, 47.25 and -11.2334 give "47.25000X-11.23340".
		return String.format(Locale.ROOT, "%3.5fX%3.5f", north, east);
	}
}
