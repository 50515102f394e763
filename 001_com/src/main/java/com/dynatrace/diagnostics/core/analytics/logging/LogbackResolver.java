/*
 * Resolves Logback logging calls for classes whose names contain ch.qos.logback. Logback's integer
 * levels are named, and the node identifier and API name override the base class defaults.
 */
package com.dynatrace.diagnostics.core.analytics.logging;

import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;

public class LogbackResolver extends AbstractJavaLoggingResolver {

	private static final String logbackPackage = "ch.qos.logback";

	/* values */
	public static final int LOGBACK_ERROR_INT = 40000;
	/**
	 * Larger numbers mean more severe here, from trace at 5000 up to error at 40000.
	 */
	public static final int LOGBACK_TRACE_INT = 5000;
	public static final int LOGBACK_DEBUG_INT = 10000;
	public static final int LOGBACK_WARNING_INT = 30000;
	public static final int LOGBACK_INFO_INT = 20000;

	/* constants */
	public static final String LOGBACK_ERROR = "Error";
	/**
	 * These names use mixed case ("Error" rather than "ERROR"), unlike the other resolvers'
	 * upper-case names.
	 */
	public static final String LOGBACK_TRACE = "Trace";
	public static final String LOGBACK_DEBUG = "Debug";
	public static final String LOGBACK_WARNING = "Warning";
	public static final String LOGBACK_INFO = "Info";

	@Override
	public boolean handlesClass(String classname) {
		return classname.indexOf(logbackPackage) != -1;
	}

	@Override
	public String getLoggingLevelAsString(int severity) {
		// An unlisted value comes back as decimal text, for example 25000 gives "25000".
		switch (severity) {
			case LOGBACK_ERROR_INT:
				return LOGBACK_ERROR;
			case LOGBACK_DEBUG_INT:
				return LOGBACK_DEBUG;
			case LOGBACK_WARNING_INT:
				return LOGBACK_WARNING;
			case LOGBACK_INFO_INT:
				return LOGBACK_INFO;
			case LOGBACK_TRACE_INT:
				return LOGBACK_TRACE;
			default:
				return Integer.toString(severity);
		}
	}
	
	@Override
	public PurePathNodeInfoIdentifier getNodeInfoIdentifier () {
		// Replaces the base class's Java-log identifier with the Logback one.
		return PurePathNodeInfoIdentifier.EXECPATHNODE_LOGBACK;
	}
	
	@Override
	public String getAPI() {
		return "Logback";
	}
}
