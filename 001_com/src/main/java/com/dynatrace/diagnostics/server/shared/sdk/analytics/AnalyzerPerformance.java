/*
 * Holds a shared logger and a flag, read once at class load from a system property, that turns on
 * analyzer performance logging.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.logging.Logger;

public class AnalyzerPerformance {
	public static final Logger log = LoggerFactory.make();

	private static final String logAnalyzerPerformanceProperty = "com.dynatrace.diagnostics.server.logAnalyzerPerformance";
	/**
	 * Only the value "true", in any letter case, enables it; an unset property counts as false.
	 */
	public static final boolean LOG_ANALYZER_PERFORMANCE = Boolean.parseBoolean(System.getProperty(logAnalyzerPerformanceProperty, "false"));

}
