/*
 * Resolves Log4j 2 logging calls. A class matches when its name contains the
 * org.apache.logging.log4j package. Log4j 2's integer levels are mapped to their names, and the
 * node is tagged with the Log4j identifier and the "Log4J2" API name, which override the base
 * class defaults.
 */
package com.dynatrace.diagnostics.core.analytics.logging;

import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;

public class Log4J2Resolver extends AbstractJavaLoggingResolver {

	private static final String log4j2Package = "org.apache.logging.log4j";

	/* values */
	public static final int LOG4J2_OFF_INT = 0;
	/**
	 * Smaller numbers are more severe here: OFF is 0, FATAL is 100 and TRACE is 600. ALL is
	 * Integer.MAX_VALUE, the opposite of the .NET resolver, where ALL is the minimum.
	 */
	public static final int LOG4J2_FATAL_INT = 100;
	public static final int LOG4J2_ERROR_INT = 200;
	public static final int LOG4J2_WARN_INT = 300;
	public static final int LOG4J2_INFO_INT = 400;
	public static final int LOG4J2_DEBUG_INT = 500;
	public static final int LOG4J2_TRACE_INT = 600;
	public static final int LOG4J2_ALL_INT = 2147483647;

	/* constants */
	public static final String LOG4J2_OFF = "OFF";
	public static final String LOG4J2_FATAL = "FATAL";
	public static final String LOG4J2_ERROR = "ERROR";
	public static final String LOG4J2_WARN = "WARN";
	public static final String LOG4J2_INFO = "INFO";
	public static final String LOG4J2_DEBUG = "DEBUG";
	public static final String LOG4J2_TRACE = "TRACE";
	public static final String LOG4J2_ALL = "ALL";

	@Override
	public boolean handlesClass(String classname) {
		// This is a substring match, so any class whose name contains the package qualifies. A
		// null name throws NullPointerException.
		return classname.indexOf(log4j2Package) != -1;
	}

	@Override
	public String getLoggingLevelAsString(int severity) {
		switch (severity) {
			case LOG4J2_ERROR_INT:
				return LOG4J2_ERROR;
			case LOG4J2_DEBUG_INT:
				return LOG4J2_DEBUG;
			case LOG4J2_WARN_INT:
				return LOG4J2_WARN;
			case LOG4J2_INFO_INT:
				return LOG4J2_INFO;
			case LOG4J2_TRACE_INT:
				return LOG4J2_TRACE;
			case LOG4J2_FATAL_INT:
				return LOG4J2_FATAL;
			case LOG4J2_OFF_INT:
				return LOG4J2_OFF;
			case LOG4J2_ALL_INT:
				return LOG4J2_ALL;
			// Other severities come back as their decimal text, e.g. 350 gives "350".
			default:
				return Integer.toString(severity);
		}
	}

	@Override
	public PurePathNodeInfoIdentifier getNodeInfoIdentifier() {
		// Overrides the base class's Java-log identifier, so Log4j 2 nodes are tagged as Log4j.
		return PurePathNodeInfoIdentifier.EXECPATHNODE_LOG4J;
	}
	
	@Override
	public String getAPI() {
		return "Log4J2";
	}

}
