/*
 * Provides copies of five JDK levels with the same name, value and resource bundle, so threshold
 * checks treat them like the originals while ConcurrentLogFilter can still tell them apart with
 * instanceof.
 */
package com.dynatrace.diagnostics.sdk.logging;

import java.util.logging.Level;

@Deprecated
public final class ThrottledLevel extends Level {

	private static final long serialVersionUID = 1L;

	private ThrottledLevel(Level jdkLevel) {
		// get value from super class level
		super(jdkLevel.getName(), jdkLevel.intValue(), jdkLevel.getResourceBundleName());
	}

	public static final ThrottledLevel SEVERE = new ThrottledLevel(Level.SEVERE);
	public static final ThrottledLevel WARNING = new ThrottledLevel(Level.WARNING);
	public static final ThrottledLevel INFO = new ThrottledLevel(Level.INFO);
	public static final ThrottledLevel FINE = new ThrottledLevel(Level.FINE);
	public static final ThrottledLevel FINEST = new ThrottledLevel(Level.FINEST);

}
