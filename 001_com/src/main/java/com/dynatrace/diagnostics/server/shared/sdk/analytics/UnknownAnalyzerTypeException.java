/*
 * Runtime exception whose message names an AnalyzerType value that is not recognized.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;

public class UnknownAnalyzerTypeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnknownAnalyzerTypeException(AnalyzerType analyzerType) {
		super("The analyzerType " + analyzerType + " is unknown");
	}
}
