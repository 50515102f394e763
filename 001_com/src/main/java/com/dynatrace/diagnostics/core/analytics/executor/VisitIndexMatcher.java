/*
 * Contract for turning a filter configuration and a session reader into one matcher that decides
 * which visits are read. VisitBasedAnalyzerExecutor uses it to select visits.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

public interface VisitIndexMatcher {
	
	MatchEntryInterface<VisitMetadataProvider> createMatcher(FilterConfigInterface fci, PurePathSessionReaderInterface ppsri);

}
