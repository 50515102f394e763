/*
 * Contract for limiting the analyzers that run at once. acquire may wait and can be interrupted;
 * it returns a token carrying the type, the user and the session-reading statistics, and that
 * token is later handed to release. The statistics getters return the current values and reset
 * them together.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;

import java.util.Map;

public interface AnalyzerSemaphore {
	public static final String DEBUG_FLAG_MAX_CONCURRENT_ANALYZERS = "com.dynatrace.diagnostics.maxConcurrentAnalyzers";

	AnalyzerToken acquire(AnalyzerType analyzerType, UserPermissionInfo userPermissionInfo) throws InterruptedException;
	void release(AnalyzerToken token);
	int availablePermits();

	AnalyzerActivityStats getAndResetActivityStats();
	Map<AnalyzerType, SessionReadingStats> getAndResetSessionReadingStats();

	public interface AnalyzerToken {
		AnalyzerType getAnalyzerType();
		UserPermissionInfo getUserPermissionInfo();
		SessionReadingStats getSessionReadingStats();
	}
}
