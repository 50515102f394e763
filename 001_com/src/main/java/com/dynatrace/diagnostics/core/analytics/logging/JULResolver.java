/*
 * Resolves calls into java.util.logging. It matches class names containing that package and names
 * severities using the standard Level constants.
 */
package com.dynatrace.diagnostics.core.analytics.logging;

import java.util.logging.Level;

public class JULResolver extends AbstractJavaLoggingResolver {
	private static final String loggingPackage = "java.util.logging";


	@Override
	public boolean handlesClass(String classname) {
		// A null class name throws NullPointerException from indexOf.
		return classname.indexOf(loggingPackage) != -1;
	}

	@Override
	public String getLoggingLevelAsString(int severity) {
		// Each standard Level's intValue is compared in turn. An unmatched value comes back as its
		// decimal text, for example 850 gives "850".
		if (severity == Level.ALL.intValue()) return Level.ALL.getName();
		else if (severity == Level.CONFIG.intValue()) return Level.CONFIG.getName();
		else if (severity == Level.FINE.intValue()) return Level.FINE.getName();
		else if (severity == Level.FINER.intValue()) return Level.FINER.getName();
		else if (severity == Level.FINEST.intValue()) return Level.FINEST.getName();
		else if (severity == Level.INFO.intValue()) return Level.INFO.getName();
		else if (severity == Level.OFF.intValue()) return Level.OFF.getName();
		else if (severity == Level.SEVERE.intValue()) return Level.SEVERE.getName();
		else if (severity == Level.WARNING.intValue()) return Level.WARNING.getName();
		else return Integer.toString(severity);
	}
}
