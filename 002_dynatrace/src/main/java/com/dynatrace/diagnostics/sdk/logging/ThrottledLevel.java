/*
 * Supplies Level constants that copy the name, numeric value and resource bundle of five JDK
 * levels. They rank the same as those levels but can be told apart by their class.
 */
package com.dynatrace.diagnostics.sdk.logging;

import java.util.logging.Level;

/**
 * This is a special Level which allows for logging throttled log calls.
 */
public final class ThrottledLevel extends Level {
	
	private static final long serialVersionUID = 1L;

	private ThrottledLevel(Level jdkLevel) {
		super(jdkLevel.getName(), jdkLevel.intValue(), jdkLevel.getResourceBundleName());
	}
	
	public static final ThrottledLevel SEVERE = new ThrottledLevel(Level.SEVERE);
	public static final ThrottledLevel WARNING = new ThrottledLevel(Level.WARNING);
	public static final ThrottledLevel INFO = new ThrottledLevel(Level.INFO);
	public static final ThrottledLevel FINE = new ThrottledLevel(Level.FINE);
	public static final ThrottledLevel FINEST = new ThrottledLevel(Level.FINEST);
}
