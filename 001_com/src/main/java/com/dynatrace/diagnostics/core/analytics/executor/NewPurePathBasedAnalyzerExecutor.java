/*
 * Runs a NewAbstractPurePathBasedAnalyzer over the PurePath sessions chosen by a selector and
 * filter. analyze works on a deep clone of the selector and applies the analyzer's filters to that
 * clone. It then fixes the path analysis rate, either forcing every path or taking it from a
 * pre-analysis, and drives a NewFullyResolvingPathSessionEventsProvider whose handler feeds each
 * session's events to the analyzer. The rate and the elapsed time it stores in fields are what
 * getExpectedTimeForExactAnalysis, getTotalNumberOfMatchingItems and isAnalysisPreview read, so
 * those only give real values after analyze has run.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.analytics.NewAbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.PathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.PreAnalysisRequest;
import com.dynatrace.diagnostics.core.analytics.PreAnalysisResult;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.Analyzer;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.NewFullyResolvingPathSessionEventsProvider;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.PathSessionEvents;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.PathSessionEventsHandler;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionAnalysisContext;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.VisitFilterCriterion;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.logging.Logger;

public class NewPurePathBasedAnalyzerExecutor extends SessionPullPurePathBasedAnalyzerExecutor<NewAbstractPurePathBasedAnalyzer> {
	
	private static final Logger logger2 = LoggerFactory.make();
	
	/**
	 * Each nth path is analyzed at this rate; it stays 0 until ensurePathAnalysisRate copies it
	 * from the selector.
	 */
	private int pathAnalysisRate;
	/**
	 * Passed into every PreAnalysisRequest as the limit for the pre-analysis, with 5000 when the
	 * property is not set.
	 */
	private static final IntegerDebugProperty maxPreAnalysisDurationProperty = DebugFlagUtils.getIntegerProperty("com.dynatrace.diagnostics.analyzer.maxPreAnalysisDuration", 5000);
	/**
	 * Either this flag or the general PurePath analysis debug flag turns on logging of the
	 * pre-analysis result.
	 */
	private static final DebugFlag preAnalysisDebugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugPreAnalysis", false);
	
	public NewPurePathBasedAnalyzerExecutor(PurePathSessionReaderInterface pathSessionReader, NewAbstractPurePathBasedAnalyzer analyzer) {
		super(pathSessionReader, analyzer);
	}
	
	/**
	 * Wall-clock time of the last analysis run; it is set only when the run gets past the event
	 * provider without an exception.
	 */
	private long analysisElapsedMillis;
	
	@Override
	protected void analyze(final DefaultExecPathSelector selector, final FilterConfigInterface sessionFilter, final ProgressInfoInterface progressInfo, MemoryCheckerInterface memChecker, SessionReadingErrorHandler sessionReadingErrorHandler) throws IOException {

		SessionReadingOptions defaultPullFactoryOptions = null;
		// log debug entry
		if (PurePathBasedAnalyzerExecutorUtil.debugPurePathAnalysisFlag.getValue()) {
			// The debug entry collects the analyzer class, the selection mode, any single or
			// multiple path identifiers, and the client's active filter criteria, then logs them
			// as one message.
			final StringBuilder logEntry = new StringBuilder();
			logEntry.append("Starting " + getAnalyzer().getClass().getName() + ". PurePath selection mode: " + selector.getMode() + "\n");
			if(selector.getPathIdentifier() != null) {
				logEntry.append(" Single PathIdentifier set to selector: " + selector.getPathIdentifier() + "\n");
			}
			if(selector.getPathIdentifiers() != null && !selector.getPathIdentifiers().isEmpty()) {
				logEntry.append(" Multiple PathIdentifiers set to selector: " + selector.getPathIdentifiers().size() + " PathIdentifiers\n");
			}
			// log active criteria
			appendActiveCriteria(" Number of active filter criteria set by the client: ", logEntry, sessionFilter.getActiveCriteria());
			logger2.info(logEntry.toString());
		}
		// The filters and the path analysis rate are applied to the clone, so the caller's
		// selector keeps its settings; after a normal finish only the analysis cache cursor is
		// copied back to it.
		final DefaultExecPathSelector originalSelector = selector;
		DefaultExecPathSelector patchedSelectorClone = selector.deepClone();

		// apply filters depending on analyzer type
		PurePathBasedAnalyzerExecutorUtil.applyFilters(analyzer, patchedSelectorClone, sessionFilter, logger2, true);

		NewPathAnalyzerDataRequirement requirement = analyzer.getPathDataRequirement();

		// Only checked when assertions are enabled: the requirement must be a separate object, not
		// the analyzer itself.
		assert(!(requirement instanceof Analyzer)) : "the analyzer " + analyzer.getClass().getName() + " must not implement " + PathAnalyzerDataRequirement.class + " but return a spearate class";

		if(requirement.getNumberOfPasses() > 1) {
			// A multi-pass requirement must run with a record limit of zero or less.
			assert(analyzer.getAnalyzerParameters().getRecordLimit() <= 0) : "MultiPass Analyzers may not be limited in the size of the result-set";
		}
		
		progressInfo.setProgress(1);
		// start exact analysis phase
		try {
			
			int numberOfPasses = requirement.getNumberOfPasses();
			
			// without a preview result every path is analyzed
			if(!analyzer.previewAnalysisResult()) {
				patchedSelectorClone.setPathAnalysisRate(1);
			}
			
			// Pre-analysis is skipped when the selector already reports a set rate; afterwards
			// pathAnalysisRate holds the selector's rate either way.
			ensurePathAnalysisRate(patchedSelectorClone, progressInfo, memChecker, requirement);
			
			// The pre-analysis builds its own AnalyzerPassProgress with 1 and 9 and a single pass;
			// the main run gets 10 and 90 and the requirement's pass count.
			final AnalyzerPassProgress progress = new AnalyzerPassProgress(progressInfo, 10, 90, numberOfPasses);
			final long startTime = System.currentTimeMillis();
			
			// Both ends are reset to -1 before the run and replaced only when both recorded path
			// end dates are positive, so otherwise the timeframe stays at -1.
			updateDiagnoseTimeframeStart(-1);
			updateDiagnoseTimeframeEnd(-1);
			
			// For each session the handler hands all resolved events to the analyzer together with
			// the requirement, then checks the record limit. A PathSessionEventProviderException
			// is rethrown as IllegalStateException, because fully resolved events are not expected
			// to fail.
			new NewFullyResolvingPathSessionEventsProvider(sessionReader, new PathSessionEventsHandler() {

				@Override
				public void handle(final PathSessionEvents sessionEvents) {
					try {

						sessionEvents.handleAll(analyzer, requirement);
						checkRecordLimit();

					} catch (PathSessionEventProviderException pspe) {
						throw new IllegalStateException("no exception must happen while processing fully resolved session events", pspe);
					}
				}

			}, analyzer.getPathDataRequirement(), new CancelableState() {

				@Override
				public boolean isCanceled() {
					// Cancellation is polled through the executor's own flags as well as the pass
					// progress.
					return isCancelRequested(progress);
				}
			}

			).doAnalyzerRun(patchedSelectorClone, sessionFilter, progressInfo, memChecker);

			progress.finish();
			
			long maxPathEndDate = progress.getMaxPathEndDate();
			long minPathEndDate = progress.getMinPathEndDate();

			if (maxPathEndDate > 0 && minPathEndDate > 0) { // at least both must be > 0
				updateDiagnoseTimeframeStart(minPathEndDate);
				updateDiagnoseTimeframeEnd(maxPathEndDate);
			}

			analysisElapsedMillis = System.currentTimeMillis() - startTime;
			if (PurePathBasedAnalyzerExecutorUtil.debugPurePathAnalysisFlag.getValue()) {
				logger2.info("Finished " + getAnalyzer().getClass().getName() + ". Elapsed time: "
						+ NumberFormat.getInstance().format(analysisElapsedMillis) + "ms. Analyzed items: " + analyzer.getNumberOfAnalyzedItems());
			}
		} finally {
			// Runs on success, failure or cancel; when an exception leaves this block, the cache
			// cursor is not copied back to the caller's selector.
			running.set(false);
		}
		// propagate the analysis cache cursor to the caller's selector
		originalSelector.setAnalysisCacheCursor(patchedSelectorClone.getAnalysisCacheCursor());
	}


	/**
	 * True when the analysis was canceled, the cancelAnalyzer flag is set, or the given progress
	 * reports cancellation.
	 */
	private boolean isCancelRequested(CancelableState progress) {
		return (isAnalysisCanceled() || cancelAnalyzer)
				|| progress.isCanceled();
	}

	// divide by 1000 to return seconds
	@Override
	public int getExpectedTimeForExactAnalysis() {
		// The elapsed milliseconds are multiplied by the rate before dividing, so 4000 ms at rate
		// 5 gives 4000 * 5 / 1000 = 20 seconds.
		return (int) (analysisElapsedMillis * pathAnalysisRate / 1000);
	}

	/**
	 * Writes nothing for a null or empty collection. Otherwise it writes the prefix and the count,
	 * then one " -> class: summary" line per criterion, with newlines only between entries. Two
	 * criteria A and B give "prefix2\n -> A: a\n -> B: b".
	 */
	private static void appendActiveCriteria(String prefix, StringBuilder logEntry, @SuppressWarnings("rawtypes") Collection<AbstractFilterCriterion> activeCriteria) {
		if (activeCriteria != null && !activeCriteria.isEmpty()) {
			logEntry.append(prefix).append(activeCriteria.size()).append("\n");
			int i = 0;
			for (@SuppressWarnings("rawtypes") AbstractFilterCriterion criterion : activeCriteria) {
				logEntry.append(" -> ").append(criterion.getClass().getName()).append(": ").append(criterion.getSummary());
				if (i < activeCriteria.size() - 1) {
					logEntry.append("\n");
				}
				i++;
			}
		}
	}

	@Override
	protected SessionReadingOptions getSessionReadingOptionsForPull(PathAnalyzerDataRequirement requirement) {
		// The pull reads sessions with whatever deserialization options the requirement itself
		// declares.
		return requirement.getDeserializationOptions();
	}
	
	@Override
	public long getTotalNumberOfMatchingItems() {
		// Scales the analyzed count back up by the sampling rate; 200 items analyzed at rate 5
		// report 1000.
		return analyzer.getNumberOfAnalyzedItems() * pathAnalysisRate;
	}

	@Override
	public boolean isAnalysisPreview() {
		// A rate above 1 means only a sample of the paths was analyzed, so the result is a
		// preview.
		return pathAnalysisRate > 1;
	}

	// Determines the path analysis rate by a pre-analysis run unless the selector already has one.
	private void ensurePathAnalysisRate(DefaultExecPathSelector selector, ProgressInfoInterface progressInfo, MemoryCheckerInterface memChecker, PathAnalyzerDataRequirement pathAnalyzerDataRequirement) throws SerializationException {

		if(!selector.isPathAnalysisRateSet()) {
			// The session pull used for the pre-analysis reports its own progress within one pass.
			SessionBasedPurePathMetadataDataProvider pull = createSessionPull(selector, new AnalyzerPassProgress(progressInfo, 1, 9, 1), pathAnalyzerDataRequirement, null);
			PreAnalysisResult preAnalysisResult = runPreAnalysis(selector, memChecker, pull);
			// The rate is stored on the selector, so the main run that follows reads the same
			// rate.
			selector.setPathAnalysisRate(preAnalysisResult.getPathAnalysisRate());
	        
	        if(preAnalysisDebugFlag.getValue() || PurePathBasedAnalyzerExecutorUtil.debugPurePathAnalysisFlag.getValue()) {
	            logger2.info("Pre-analysis result: " + preAnalysisResult);
	        }
		}
        pathAnalysisRate = selector.getPathAnalysisRate();
	}        


	/*
	 * Runs the pre-analysis which yields the path analysis rate, i.e. only each nth path is analyzed.
	 * The pre-analysis is limited by the maxPreAnalysisDuration debug property.
	 */
	private PreAnalysisResult runPreAnalysis(DefaultExecPathSelector executionSessionSelector, MemoryCheckerInterface memChecker, SessionBasedPurePathMetadataDataProvider sessionPull) {

		final long preAnalysisStartTime = System.currentTimeMillis();
		// The request takes the selector and the duration limit from the debug property.
		final PreAnalysisRequest preAnalysisRequest = new PreAnalysisRequest(executionSessionSelector, maxPreAnalysisDurationProperty.getValue());
		final PreAnalysisResult preAnalysisResult = new PreAnalysisResult();
		
		// single paths, path lists and visit filters need no pre-analysis: every path is analyzed
		boolean filterWithVisit = executionSessionSelector.getFilterCriteria().getPathMetaCriterionOfType(VisitFilterCriterion.class) != null;
		// With a single path, a non-empty path list or a visit filter the rate is 1, and only the
		// near-zero duration is recorded.
		if(executionSessionSelector.getPathIdentifier() != null || 
				(executionSessionSelector.getPathIdentifiers() != null && executionSessionSelector.getPathIdentifiers().size() > 0) || 
				filterWithVisit) {
			preAnalysisResult.setPathAnalysisRate(1);
			// only measure time 
			preAnalysisResult.setPreAnalysisDuration(System.currentTimeMillis() - preAnalysisStartTime);
			return preAnalysisResult;
		}
		
		try {
			// preAnalyze fills preAnalysisResult in place. An IOException is only logged, and the
			// duration and rate are still derived from whatever the result holds by then.
			sessionReader.preAnalyze(preAnalysisRequest, preAnalysisResult, sessionPull,
					null, memChecker, new SessionAnalysisContext());
		} catch (IOException e) {
			logger2.info("Exception during pre-analysis: " + e);
		}
		
        preAnalysisResult.setPreAnalysisDuration(System.currentTimeMillis() - preAnalysisStartTime);
        // The rate is derived from the filled result and written back into it, and
        // ensurePathAnalysisRate then reads it through getPathAnalysisRate.
        PurePathBasedAnalyzerExecutorUtil.computePathAnalysisRate(preAnalysisResult);
        return preAnalysisResult;
	}
}
