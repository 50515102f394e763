/*
 * Maps log4j 1.x level values to their names and claims the classes of the log4j package for this
 * resolver, along with the node info identifier and API name it reports. The values follow
 * org.apache.log4j.Level: a higher value is more severe, from TRACE at 5000 to FATAL at 50000, and
 * OFF and ALL sit at the two ends of the int range.
 */
package com.dynatrace.diagnostics.core.analytics.logging;

import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;

/**
 * Resolves the levels of log4j 1.x (package org.apache.log4j), whose level values are those of
 * org.apache.log4j.Level.
 */
public class Log4JResolver extends AbstractJavaLoggingResolver {

	private static final String log4jPackage = "org.apache.log4j";

	/* values */
	public static final int LOG4J_OFF_INT = Integer.MAX_VALUE;
	public static final int LOG4J_FATAL_INT = 50000;
	public static final int LOG4J_ERROR_INT = 40000;
	public static final int LOG4J_WARN_INT = 30000;
	public static final int LOG4J_INFO_INT = 20000;
	public static final int LOG4J_DEBUG_INT = 10000;
	public static final int LOG4J_TRACE_INT = 5000;
	public static final int LOG4J_ALL_INT = Integer.MIN_VALUE;

	/* constants */
	public static final String LOG4J_OFF = "OFF";
	public static final String LOG4J_FATAL = "FATAL";
	public static final String LOG4J_ERROR = "ERROR";
	public static final String LOG4J_WARN = "WARN";
	public static final String LOG4J_INFO = "INFO";
	public static final String LOG4J_DEBUG = "DEBUG";
	public static final String LOG4J_TRACE = "TRACE";
	public static final String LOG4J_ALL = "ALL";

	@Override
	public boolean handlesClass(String classname) {
		// This is a substring test, not a prefix test: any class name that contains the package
		// name anywhere, such as org.apache.log4j.Logger, is handled.
		return classname.indexOf(log4jPackage) != -1;
	}

	@Override
	public String getLoggingLevelAsString(int severity) {
		// Only exact level values get a name; any other value, say 25000, comes back as the digits
		// "25000".
		switch (severity) {
			case LOG4J_OFF_INT:
				return LOG4J_OFF;
			case LOG4J_FATAL_INT:
				return LOG4J_FATAL;
			case LOG4J_ERROR_INT:
				return LOG4J_ERROR;
			case LOG4J_WARN_INT:
				return LOG4J_WARN;
			case LOG4J_INFO_INT:
				return LOG4J_INFO;
			case LOG4J_DEBUG_INT:
				return LOG4J_DEBUG;
			case LOG4J_TRACE_INT:
				return LOG4J_TRACE;
			case LOG4J_ALL_INT:
				return LOG4J_ALL;
			default:
				return Integer.toString(severity);
		}
	}

	@Override
	public PurePathNodeInfoIdentifier getNodeInfoIdentifier() {
		return PurePathNodeInfoIdentifier.EXECPATHNODE_LOG4J;
	}

	@Override
	public String getAPI() {
		return "Log4J";
	}
}
