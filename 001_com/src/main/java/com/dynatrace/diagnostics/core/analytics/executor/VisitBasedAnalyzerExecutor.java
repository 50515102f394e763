/*
 * Runs a visit-based analyzer over the visits of a session. When the filter has no visit
 * criterion, analyze first narrows the visits to those containing the selector's path identifiers.
 * It then builds a matcher from the active filter criteria plus those visit ids and reads the
 * matching visits in the timeframe, in the analyzer's direction. Each visit goes to the analyzer
 * after checks for record limit, memory and cancellation.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.AbstractVisitBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzerExecutor;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.VisitFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.VisitIdsFilterCriterion;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;

import java.io.IOException;
import java.util.Objects;
import java.util.Set;

public class VisitBasedAnalyzerExecutor extends AbstractAnalyzerExecutor<AbstractVisitBasedAnalyzer> {

	/**
	 * Turns the combined filter config into the visit matcher used while reading visits.
	 */
	private final VisitIndexMatcher matcher;

	public VisitBasedAnalyzerExecutor(PurePathSessionReaderInterface ppsri, AbstractVisitBasedAnalyzer analyzer, VisitIndexMatcher matcher) {
		super(ppsri, analyzer);
		this.matcher = Objects.requireNonNull(matcher);
	}

	@Override
	protected void analyze(DefaultExecPathSelector selector, FilterConfigInterface fci, ProgressInfoInterface pii, MemoryCheckerInterface mci, SessionReadingErrorHandler handler) throws IOException {
		Set<Long> visitIDs = null;
		
		// Path identifiers are mapped to visit ids only when no visit criterion is present.
		// Without path ids, visitIDs stays null and visits are limited by the other criteria only.
		if (fci.getCriteria(VisitFilterCriterion.class).isEmpty()) {
			Set<PathIdentifier> pathIDs = selector.getPathIdentifiers();
			if (pathIDs != null && !pathIDs.isEmpty()) {
				visitIDs = sessionReader.getVisitIdsOfPathIdentifiers(pathIDs);
			}
			// If path ids were requested but none map to a visit, nothing is read, so the analyzer
			// receives no visits at all.
			if ((visitIDs == null || visitIDs.isEmpty()) && (pathIDs != null && !pathIDs.isEmpty())) {
				// if there are path IDs to filter for but no visit IDs, return early.
				return;
			}
		}
		
		LocationIndependentTimeframe timeframe = selector.getTimeframe();
		
		Iterable<VisitInterface> visits = sessionReader.readVisits(pii, timeframe, buildVisitMatcher(fci, visitIDs), analyzer.getSessionReadDirection());
		// A null result from the reader is treated like an empty one: the analyzer gets no visits.
		if(visits!=null) {
			for (VisitInterface v : visits) {
				// Limits are checked before each visit is handed over. Cancellation, through the
				// progress info or the cancelAnalyzer flag, marks the analysis canceled and stops
				// the loop before that visit.
				checkRecordLimit();
				checkAvailableMemory(mci);
				if (pii.isCanceled() || cancelAnalyzer) {
					setAnalysisCanceled();
					break;
				}
				analyzer.callAnalyzeVisit(v, analyzer.getAnalyzerParameters());
			}
		}
	}

	private MatchEntryInterface<VisitMetadataProvider> buildVisitMatcher(FilterConfigInterface fci, Set<Long> visitIDs) {
		// A fresh config holds only the active criteria, so inactive ones never reach the
		// factories. The visit-id criterion is added only when ids were found.
		GenericFilterConfig gfc = new GenericFilterConfig();
		gfc.addCriteria(fci.getActiveCriteria());
		if (visitIDs != null && !visitIDs.isEmpty()) {
			gfc.addCriterion(new VisitIdsFilterCriterion(visitIDs));
		}
		return matcher.createMatcher(gfc, sessionReader);
	}

	@Override
	public long getTotalNumberOfMatchingItems() {
		return 0;
	}

}
