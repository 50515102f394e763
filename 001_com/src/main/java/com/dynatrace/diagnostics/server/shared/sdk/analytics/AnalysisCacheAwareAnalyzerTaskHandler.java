/*
 * Decides, for each analyzer request, whether to answer it from the analysis cache, from a full
 * analysis, or from a cache attempt only. The decision follows the request's
 * AnalysisCacheFilterCriterion. The overridden analyze0 first tries analyzeFromCache. If that
 * result reports the cache as not used, analyze0 either returns it as is, when the cache is
 * forced, or falls back to the parent's analysis. Cache results carry a coverage share from
 * calculateCacheCoverage: the part of the session time in the timeframe that no self-monitoring
 * skipped-data incident overlaps. The selector's timeframe is also written back into the request's
 * timeframe criteria.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.CollectionProvider;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface.AnalysisCacheResultState;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface.ErrorType;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordHolder;
import com.dynatrace.diagnostics.core.incidents.LightweightIncidentRecordProvider;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AnalysisCacheFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.analysiscache.AnalysisCacheInterface;
import com.dynatrace.diagnostics.server.analysiscache.AnalysisCacheKey;
import com.dynatrace.diagnostics.server.analysiscache.AnalysisCacheResult;
import com.dynatrace.diagnostics.server.interfaces.SessionProvider;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.util.SessionHelper;
import com.dynatrace.diagnostics.util.LongIntervalSet;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Subclass of {@link AnalyzerTaskHandler} that tries to answer analyzer requests from the {@link AnalysisCacheInterface}
 * before running a full analysis.
 */
public class AnalysisCacheAwareAnalyzerTaskHandler extends AnalyzerTaskHandler {

	/**
	 * DebugFlag (default true) indicating if a full analysis may be requested when the filter turns the cache off.
	 */
	private static final DebugFlag noCacheFullAnalysisFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.allowNoCacheFilterFullAnalysis", true);
	/**
	 * Required at construction; the constructor rejects null with requireNonNull, so later cache
	 * lookups need no null check.
	 */
	private final AnalysisCacheInterface analysisCache;
	/**
	 * Supplies the skipped-data incident records that lower the coverage reported for cache
	 * results.
	 */
	private final LightweightIncidentRecordProvider incidentRecordProvider;

	public AnalysisCacheAwareAnalyzerTaskHandler(SessionProvider sessionProvider, StoredSessionAccessor storedSessionAccesor, AnalyzerSemaphore analyzerSemaphore,
			UserPermissionInfo userPermissionInfo, LicenseResult licenseResult, AnalyzerFactory analyzerFactory, AnalysisCacheInterface analysisCache,
			LightweightIncidentRecordProvider incidentRecordProvider) {
		super(sessionProvider, storedSessionAccesor, analyzerSemaphore, userPermissionInfo, licenseResult, analyzerFactory);
		this.analysisCache = java.util.Objects.requireNonNull(analysisCache);
		this.incidentRecordProvider = java.util.Objects.requireNonNull(incidentRecordProvider);
	}

	/**
	 * Every path stamps an AnalysisCacheResultState on the result, so callers can tell OMITTED,
	 * NO_CONFIG_FOR_REQUEST, AC_USED, FORCED_BUT_NOT_USED or whatever state the cache attempt
	 * reported before a fallback.
	 */
	@Override
	protected AnalyzerResultInterface analyze0(SessionReference mSessionRef, AnalyzerType mAnalyzerType, DefaultExecPathSelector execPathSelector,
			FilterConfigInterface mFilterCriteria, AnalyzerParameters analyzerParameters, ProgressInfoInterface mProgress,
			MemoryCheckerInterface mMemoryChecker) {

		// A missing criterion counts as "cache on" and "not forced", so requests without it try
		// the cache and fall back to a full analysis.
		AnalysisCacheFilterCriterion analysisCacheFilterCriterion = mFilterCriteria.getCriterion(AnalysisCacheFilterCriterion.class);

		/* if AnalysisCache is turned off: run the analysis without it */
		if(analysisCacheFilterCriterion != null && !analysisCacheFilterCriterion.isUseAnalysisCache()){
			// Sets the path analysis rate to 1 only when the debug flag and the criterion's
			// full-analysis option are both true; otherwise the selector keeps its rate.
			if(noCacheFullAnalysisFlag.getValue() && analysisCacheFilterCriterion.isUseFullAnalysis()){
				execPathSelector.setPathAnalysisRate(1);
			}
			AnalyzerResultInterface mResult = super.analyze0(
					mSessionRef,
					mAnalyzerType,
					execPathSelector,
					mFilterCriteria,
					analyzerParameters,
					mProgress,
					mMemoryChecker
					);
			// The cache was skipped on purpose, so the coverage is reported as 0.
			mResult.setAnalysisCacheResultInfo(AnalysisCacheResultState.OMITTED, 0f);
			return mResult;
		}

		/* if AnalysisCache is turned on: use AnalysisCache */
		AnalyzerResultInterface ari = analyzeFromCache(
				analysisCache,
				mSessionRef,
				mAnalyzerType,
				execPathSelector,
				analyzerParameters,
				mFilterCriteria,
				mProgress,
				mMemoryChecker
				);
		// analyzeFromCache returns a result on every path, including the NO_CONFIG_FOR_REQUEST
		// one.
		assert(ari != null);

		/* only if the analysis cache could be used we return this */
		if(ari.getAnalysisCacheResultState().isAnalysisCacheUsed()){
			return ari;
		}

		/* if forceAnalysisCache is turned on: do not run full analysis */
		if(analysisCacheFilterCriterion != null && analysisCacheFilterCriterion.isForceAnalysisCache()){
			// Returns the cache attempt's result without running an analysis; its own state is
			// replaced by FORCED_BUT_NOT_USED.
			ari.setAnalysisCacheResultInfo(AnalysisCacheResultState.FORCED_BUT_NOT_USED, 0f);
			return ari;
		}

		/* run full analysis if the cache could not be used: */
		AnalyzerResultInterface mResult = super.analyze0(
				mSessionRef,
				mAnalyzerType,
				execPathSelector,
				mFilterCriteria,
				analyzerParameters,
				mProgress,
				mMemoryChecker
				);
		// Keeps the reason the cache attempt gave, for example NO_CONFIG_FOR_REQUEST, but reports
		// coverage 0 because the data came from the analysis.
		mResult.setAnalysisCacheResultInfo(ari.getAnalysisCacheResultState(), 0f);
		return mResult;
	}

	/**
	 * Builds a DefaultAnalyzerResult from the cache; it is marked AC_USED even when fetching ended
	 * early, in which case an error is set on it instead.
	 */
	private DefaultAnalyzerResult analyzeFromCache(AnalysisCacheInterface analysisCache,
			SessionReference mSessionRef, AnalyzerType mAnalyzerType,
			DefaultExecPathSelector execPathSelector,
			AnalyzerParameters analyzerParameters,
			FilterConfigInterface mFilterCriteria,
			ProgressInfoInterface mProgress,
			MemoryCheckerInterface mMemoryChecker) {

		// Read before the lookup so the same timeframe feeds both the coverage calculation and the
		// criteria update at the end.
		LocationIndependentTimeframe timeframe = execPathSelector.getTimeframe();

		AnalysisCacheKey key = analysisCache.getKeyForRequest(mSessionRef.getUniqueSessionId(), mAnalyzerType, execPathSelector, analyzerParameters, mFilterCriteria);

		// No cache configuration matches this request; analyze0 will treat this as "cache not
		// used".
		if (key == null) {
			DefaultAnalyzerResult defaultAnalyzerResult = new DefaultAnalyzerResult(mAnalyzerType);
			defaultAnalyzerResult.setAnalysisCacheResultInfo(AnalysisCacheResultState.NO_CONFIG_FOR_REQUEST, 0f);
			return defaultAnalyzerResult;
		}		

		// A throwaway analyzer instance from the factory supplies the merge strategy that the
		// cache uses to combine its stored parts.
		MergeStrategy mergeStrategy = analyzerFactory.getAnalyzer(mAnalyzerType, analyzerParameters).getMergeStrategy();

		TimeframeFilterCriterion timeframeFilterCriterion = mFilterCriteria.getCriterion(TimeframeFilterCriterion.class);
		// With no timeframe criterion the request is treated as a "last X" timeframe.
		boolean isLastXTimeFrame = true;
		if (timeframeFilterCriterion != null) {
			isLastXTimeFrame = timeframeFilterCriterion.getTimeframe().isLastXTimeFrame();
		}
		/* try to read the analysis from the cache */
		AnalysisCacheResult acres = analysisCache.get(key, execPathSelector.getStartTime(), execPathSelector.getEndTime(), isLastXTimeFrame, mergeStrategy);

		DefaultAnalyzerResult defaultAnalyzerResult = new DefaultAnalyzerResult(mAnalyzerType);
		defaultAnalyzerResult.setAnalyzerType(mAnalyzerType);

		// The diagnose timeframe is the span the cache actually returned, which may differ from
		// the requested start and end.
		defaultAnalyzerResult.setDiagnoseTimeframeStart(acres.getStartTime());
		defaultAnalyzerResult.setDiagnoseTimeframeEnd(acres.getEndTime());

		/* records may be null */
		CollectionProvider analysisCacheRecords = acres.getRecords();
		// With null records the result keeps whatever records DefaultAnalyzerResult starts with.
		if (analysisCacheRecords != null) {
			Collection<AnalyzerResultRecordInterface> arRecords = analysisCacheRecords.toCollection();
			defaultAnalyzerResult.setRecords(arRecords);
		}
		defaultAnalyzerResult.setResultDescription(acres.getDescription());

		// Computed after the records are set; the coverage depends only on the timeframe and the
		// session, not on the records.
		float cacheCoverage = calculateCacheCoverage(defaultAnalyzerResult, timeframe, mSessionRef);

		defaultAnalyzerResult.setAnalysisCacheResultInfo(AnalysisCacheResultState.AC_USED, cacheCoverage);

		// Incomplete fetches still return the partial data as AC_USED, so analyze0 does not fall
		// back; the reason shows up only as the result's error.
		switch(acres.getIncompletionReason()){
		case complete:
			//ignore
			break;
		case exceptionDuringFetching:
			defaultAnalyzerResult.setError(ErrorType.unexpected_exception_analyzer_run,
					"Unexpected exception while retrieving data from AnalysisCache for session '" + mSessionRef.getAlias() + "'");
			break;
		case lowMemory:
			defaultAnalyzerResult.setError(ErrorType.low_server_memory,
					"Low server memory. Fetching result from AnalysisCache for session of session '" + mSessionRef.getAlias() +"' aborted.");		
			break;
		default:
			// Only active with assertions enabled; otherwise an unknown reason is ignored like
			// complete.
			assert(false) : "Unhandled incompletion reason: " + acres.getIncompletionReason();
			break;
		}
		// Runs only on the cache path after the result is built, and mutates the caller's filter
		// criteria.
		applyTimeframeToCriteria(mFilterCriteria, timeframe);
		return defaultAnalyzerResult;
	}

	/**
	 * Calculates the share of the session time within the timeframe that is not affected by
	 * skipped-data incidents of the self-monitoring profile.
	 */
	private float calculateCacheCoverage(DefaultAnalyzerResult ar, LocationIndependentTimeframe timeframe,
			SessionReference sessionReference) {

		// These are the session intervals of the profile within the timeframe, the base against
		// which skipped-data time is measured.
		LongIntervalSet sessionIntervals = SessionHelper.getSessionIntervalSet(sessionAccesor, timeframe.getStartTime(), timeframe.getEndTime(), SessionHelper.getSystemProfileName(sessionReference));

		LongIntervalSet combined = new LongIntervalSet();
		/* incomplete intervals */
		Map<String, List<RuleConfigReference>> relsnRefs = new HashMap<>();
		List<RuleConfigReference> ruleConfigRef = new ArrayList<>(2);
		ruleConfigRef.add(new RuleConfigReference("Smart Analytics Engine skipped data", null));
		ruleConfigRef.add(new RuleConfigReference("Smart Analytics Engine skipped queue entries", null));
		relsnRefs.put("dynaTrace Self-Monitoring", ruleConfigRef);
		Map<?, ?> relsnAndRecords = incidentRecordProvider.getIncidentRecordByRuleConfigReference(new ProgressInfoAdapter(), relsnRefs, timeframe.getStartTime(), timeframe.getEndTime());
		for(Object ruleConfiglsnRecords : relsnAndRecords.values()){
			for(IncidentRecord r : ((IncidentRecordHolder) ruleConfiglsnRecords).getData()){
				// Clips each incident to the timeframe, and an open incident counts up to now.
				// Example: timeframe 1000..2000 and an incident 500..open at now 5000 add the
				// interval 1000..2000.
				long startTime = Math.max(timeframe.getStartTime(), r.getStartTime());
				long endTime = r.isClosed() ? r.getEndTime() : System.currentTimeMillis();
				combined.add(startTime, Math.min(timeframe.getEndTime(), endTime));
			}
		}

		// The result is the share of session time not covered by those incidents.
		return calculatePercentage(sessionIntervals, combined);
	}

	/**
	 * Calculates the share of first that is not contained within second; 1 if first is empty.
	 * @return value between 0 and 1
	 */
	public static float calculatePercentage(LongIntervalSet first, LongIntervalSet second) {
		// An empty session interval set counts as fully covered and yields 1.
		if(first.getSize() == 0){
			return 1f;
		}
		LongIntervalSet intersection = first.intersect(second);
		assert(intersection.getSize() <= first.getSize());

		// Example: session size 100 and overlap with second 25 gives 1 - 25/100 = 0.75.
		return 1f - ((float)intersection.getSize() / (float)first.getSize());
	}

	/**
	 * The double cast views the active criteria as AbstractFilterCriterion; each element is then
	 * filtered by its exact class.
	 */
	@SuppressWarnings("unchecked")
	private void applyTimeframeToCriteria(FilterConfigInterface filterCriteria, LocationIndependentTimeframe timeframe) {
		Collection<AbstractFilterCriterion> criteria = (Collection<AbstractFilterCriterion>) (Collection<?>) filterCriteria.getActiveCriteria();
		for (AbstractFilterCriterion criterion : criteria) {
			// The exact-class comparison skips subclasses of TimeframeFilterCriterion.
			if (criterion.getClass() == TimeframeFilterCriterion.class) {
				((TimeframeFilterCriterion) criterion).setTimeframe(timeframe);
			}
		}
	}
}
