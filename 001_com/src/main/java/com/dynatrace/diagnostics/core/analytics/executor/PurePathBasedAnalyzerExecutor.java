/*
 * Runs a PurePath-based analyzer, and optionally a second filter analyzer, over sessions pulled
 * from a session reader. analyze works on a deep clone of the caller's selector and combines the
 * client filter criteria with each analyzer's own criteria. It picks a sampling rate through a
 * pre-analysis when none is set, then builds an event provider, which is wrapped for multi-pass
 * analyzers. It pumps each event into an inner handler that updates progress, enforces record
 * limits and checks memory and cancellation before forwarding to the analyzer. Mutable fields
 * carry the progress message state and the disk-read time estimate across events, and they are
 * reset at each pass start.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.communication.tcp.progress.AnalyzedTimeframeAware;
import com.dynatrace.diagnostics.core.analytics.AbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.Messages;
import com.dynatrace.diagnostics.core.analytics.MultiPassDataHandler;
import com.dynatrace.diagnostics.core.analytics.PathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.PreAnalysisRequest;
import com.dynatrace.diagnostics.core.analytics.PreAnalysisResult;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.Analyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PurePathBasedFilterAnalyzer;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PathSessionMetaDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionAnalysisContext;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.CommonUnit;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.FilterCriteria;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.VisitFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Executor class for Analyzers that support PurePath capabilities.
 */
public class PurePathBasedAnalyzerExecutor extends SessionPullPurePathBasedAnalyzerExecutor<AbstractPurePathBasedAnalyzer> {

	private static final Logger LOGGER = LoggerFactory.make();

	/**
	 * Upper bound handed to every PreAnalysisRequest built in runPreAnalysis; it can be overridden
	 * through the named debug property and defaults to 5000.
	 */
	private static final IntegerDebugProperty maxPreAnalysisDuration = DebugFlagUtils.getIntegerProperty(
			"com.dynatrace.diagnostics.analyzer.maxPreAnalysisDuration", 5000);

	/**
	 * When set, or when the general PurePath debug flag is set, determinePathAnalysisRate logs the
	 * PreAnalysisResult.
	 */
	private static final DebugFlag debugPreAnalysis = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugPreAnalysis", false);

	final int batchSize = 2000;
	/**
	 * Disk-read estimation state; -1 means disk reading has not started in the current pass, and
	 * startPass restores -1 for each of the four fields.
	 */
	private int diskReadStartProgress = -1;
	private long diskReadStartMillis = -1;
	private long lastEstimateMillis = -1;
	private long estimatedRemainingMillis = -1;
	/**
	 * Remembers which progress message was last set, so updateProgressMessage replaces the message
	 * only when the read source changes.
	 */
	private ProgressState progressState = ProgressState.Unknown;
	/**
	 * Wall time of the last analyze call, measured after the pre-analysis, so the pre-analysis
	 * time is not included.
	 */
	private long elapsedMillis;
	/**
	 * Sampling rate copied from the selector by determinePathAnalysisRate; 1 analyzes every path,
	 * and larger values mark a preview whose counts are extrapolated.
	 */
	private int pathAnalysisRate;
	protected boolean ignoreDeserializationOptions;
	/**
	 * Per-session share of the global record limit, with -1 meaning no per-session limit;
	 * nextRecordThreshold holds the result count at which the current session is skipped next.
	 */
	private int recordLimitPerSession = -1;
	private int nextRecordThreshold = -1;

	/**
	 * May be null; every use is guarded by a null check, and when it is present a filter-aware
	 * event provider is built.
	 */
	protected final PurePathBasedFilterAnalyzer filterAnalyzer;

	public PurePathBasedAnalyzerExecutor(PurePathSessionReaderInterface sessionReader, AbstractPurePathBasedAnalyzer analyzer) {
		// Runs without a filter analyzer.
		this(sessionReader, analyzer, null);
	}

	public PurePathBasedAnalyzerExecutor(PurePathSessionReaderInterface sessionReader,
			AbstractPurePathBasedAnalyzer analyzer, PurePathBasedFilterAnalyzer filterAnalyzer) {
		super(sessionReader, analyzer);
		this.filterAnalyzer = filterAnalyzer;
	}

	@Override
	protected void preDoAnalyzerRun(ProgressInfoInterface progressInfo) throws IOException {
		// The filter analyzer is initialized before the run, using a config provider that wraps
		// the same session reader.
		if (filterAnalyzer != null) {
			SessionReaderConfigProvider configProvider = new SessionReaderConfigProvider(sessionReader);
			filterAnalyzer.doInitialize(progressInfo, configProvider);
		}
	}

	/**
	 * Merges the path-based filter criteria of each selector into the other one. This doesn't affect the session and
	 * timeframe filter criteria.
	 */
	private static void swapPathBasedCriteria(DefaultExecPathSelector vitalSelector1, DefaultExecPathSelector vitalSelector2) {
		// Both path-only views are taken before either merge, then each selector receives the
		// other's path-based criteria while its session and timeframe criteria stay its own.
		FilterCriteria filterCriteria1 = vitalSelector1.getFilterCriteria().createViewWithOnlyPathBasedCriteria();
		FilterCriteria filterCriteria2 = vitalSelector2.getFilterCriteria().createViewWithOnlyPathBasedCriteria();
		vitalSelector1.getFilterCriteria().merge(filterCriteria2);
		vitalSelector2.getFilterCriteria().merge(filterCriteria1);
	}

	@Override
	protected void analyze(DefaultExecPathSelector selector, FilterConfigInterface filterConfigInterface,
			ProgressInfoInterface progressInfo, MemoryCheckerInterface memoryChecker, SessionReadingErrorHandler readingErrorHandler) throws IOException {
		// Debug-only summary of the selection mode, the path identifiers and the active client
		// criteria.
		if (PurePathBasedAnalyzerExecutorUtil.debugPurePathAnalysisFlag.getValue()) {
			StringBuilder sb = new StringBuilder();
			sb.append("Starting " + getAnalyzer().getClass().getName() + ". PurePath selection mode: " + selector.getMode() + "\n");
			if (selector.getPathIdentifier() != null) {
				sb.append(" Single PathIdentifier set to selector: " + selector.getPathIdentifier() + "\n");
			}
			if (selector.getPathIdentifiers() != null && !selector.getPathIdentifiers().isEmpty()) {
				sb.append(" Multiple PathIdentifiers set to selector: " + selector.getPathIdentifiers().size() + " PathIdentifiers\n");
			}
			appendFilterCriteria(" Number of active filter criteria set by the client: ", sb, filterConfigInterface.getActiveCriteria());
			LOGGER.info(sb.toString());
		}
		DefaultExecPathSelector filterAnalyzerSelector = null;
		// Everything below works on a deep clone, so the caller's selector is only touched once,
		// at the end, when the analysis cache cursor is copied back.
		DefaultExecPathSelector analyzerSelector = selector.deepClone();
		filterAnalyzer: if (filterAnalyzer != null) {
			// Cloned before the main analyzer's filters are applied, so the filter analyzer's
			// selector starts from the client criteria plus its own and not the main analyzer's.
			filterAnalyzerSelector = analyzerSelector.deepClone();
			// combine filter criteria from the filter config and the filter analyzer
			PurePathBasedAnalyzerExecutorUtil.applyFilters(filterAnalyzer, filterAnalyzerSelector, filterConfigInterface, LOGGER, false);
		} // filterAnalyzer

		// combine filter criteria from user dialog and current analyzer
		PurePathBasedAnalyzerExecutorUtil.applyFilters(analyzer, analyzerSelector, filterConfigInterface, LOGGER, true);

		// After the swap, path-level filtering from both analyzers applies to both selectors.
		if (filterAnalyzer != null) {
			swapPathBasedCriteria(analyzerSelector, filterAnalyzerSelector);
		}

		PathAnalyzerDataRequirement analyzerDataRequirements = analyzer.getPathDataRequirement();
		// The data requirement must be a separate object, not the analyzer itself.
		assert (!(analyzerDataRequirements instanceof Analyzer)) : "the analyzer " + analyzer.getClass().getName() + " must not implement "
				+ PathAnalyzerDataRequirement.class + " but return a spearate class";
		// A multi-pass analyzer cannot have a positive record limit, because the per-session
		// record skipping below would cut passes inconsistently.
		assert (!(analyzerDataRequirements.getNumberOfPasses() > 1 && analyzer.getAnalyzerParameters().getRecordLimit() > 0)) : "MultiPass Analyzers may not be limited in the size of the result-set";

		// Progress ranges: the pre-analysis reports within 1 to 9, and the passes report within 10
		// to 90, as set by the AnalyzerPassProgress constructors.
		progressInfo.setProgress(1);
		try {
			int numberOfPasses = analyzerDataRequirements.getNumberOfPasses();
			// An analyzer that does not preview results is forced to rate 1, so every path is
			// analyzed instead of a sample.
			if (!analyzer.previewAnalysisResult()) {
				analyzerSelector.setPathAnalysisRate(1);
			}
			// Must run before createEventProvider, because the providers are built with the
			// pathAnalysisRate field that this call sets.
			determinePathAnalysisRate(analyzerSelector, memoryChecker, progressInfo, analyzerDataRequirements);

			AnalyzerPassProgress analyzerProgress = new AnalyzerPassProgress(progressInfo, 10, 90, numberOfPasses);
			long start = System.currentTimeMillis();
			double startTime = analyzerSelector.getStartTime();
			double endTime = analyzerSelector.getEndTime();
			// The diagnose timeframe is cleared to -1 until real path end dates are known after
			// the run.
			updateDiagnoseTimeframeStart(-1.0);
			updateDiagnoseTimeframeEnd(-1.0);

			ExecutorPathSessionEventHandler sessionEventHandler = new ExecutorPathSessionEventHandler(analyzerProgress, memoryChecker);

			PathSessionEventProvider eventProvider = createEventProvider(analyzerSelector, analyzerProgress, filterAnalyzerSelector,
					analyzerDataRequirements, readingErrorHandler);
			
			// Timeframe tracking is enabled only when the progress object can receive the analyzed
			// timeframe.
			if (progressInfo instanceof AnalyzedTimeframeAware) {
				analyzerProgress.trackAnalyzedTimeframe(eventProvider, (AnalyzedTimeframeAware) progressInfo, startTime, endTime);
			}

			AnalyzerParameters parameters = analyzer.getAnalyzerParameters();
			// The global limit is split across concurrent sessions with integer division: a limit
			// of 1000 with 4 concurrent sessions gives 250 per session and a first threshold of
			// 250, and a limit of 3 with 4 sessions gives 0, which disables the per-session check.
			if (parameters != null) {
				int globalRecordLimit = parameters.getRecordLimit();
				if (globalRecordLimit > 0) {
					int maxConcurrent = eventProvider.getMaxConcurrentSessions();
					if (maxConcurrent > 1) {
						recordLimitPerSession = globalRecordLimit / maxConcurrent;
						nextRecordThreshold = recordLimitPerSession;
					}
				}
			}

			sessionEventHandler.setPathSessionMetaDataProvider(eventProvider);
			try {
				PathSessionEvent pathSessionEvent;
				// Events are pulled until the provider returns null, and each event dispatches
				// itself to the handler's callbacks.
				while ((pathSessionEvent = eventProvider.next()) != null) {
					pathSessionEvent.handle(sessionEventHandler);
				}
			} catch (PathSessionEventProviderException e) {
				// Provider failures are converted back through the exception's legacy handling
				// instead of propagating as PathSessionEventProviderException.
				e.handleLegacy();
			}

			analyzerProgress.markAnalysisFinished();

			long maxPathEndDate = analyzerProgress.getMaxPathEndDate();
			long minPathEndDate = analyzerProgress.getMinPathEndDate();
			// The diagnose timeframe is replaced only if both end dates are positive, meaning at
			// least one path end date was seen.
			if (maxPathEndDate > 0 && minPathEndDate > 0) {
				updateDiagnoseTimeframeStart(minPathEndDate);
				updateDiagnoseTimeframeEnd(maxPathEndDate);
			}

			eventProvider.printReadStatistics();
			// Stored for getExpectedTimeForExactAnalysis.
			elapsedMillis = System.currentTimeMillis() - start;
			if (PurePathBasedAnalyzerExecutorUtil.debugPurePathAnalysisFlag.getValue()) {
				LOGGER.info("Finished " + getAnalyzer().getClass().getName() + ". Elapsed time: " + NumberFormat.getInstance().format(elapsedMillis)
						+ "ms. Analyzed items: " + analyzer.getNumberOfAnalyzedItems());
			}
		} finally {
			// The running flag is cleared even when the analysis throws, but the cursor below is
			// copied back only on normal completion.
			running.set(false);
		}
		selector.setAnalysisCacheCursor(analyzerSelector.getAnalysisCacheCursor());
	}

	private boolean shouldStop(CancelableState progress) {
		// The run stops on any of three signals: the executor's canceled state, the cancelAnalyzer
		// flag (which enforceRecordLimit checks after the base record-limit check) or the progress
		// object's own cancel.
		return isAnalysisCanceled() || cancelAnalyzer || progress.isCanceled();
	}

	private PathSessionEventProvider createEventProvider(final DefaultExecPathSelector selector, final AnalyzerPassProgress progress,
			final DefaultExecPathSelector filterSelector, final PathAnalyzerDataRequirement analyzerRequirements,
			SessionReadingErrorHandler handler) throws SerializationException {
		// Evaluated on every query, so a cancel raised mid-read is seen by the providers.
		final CancelableState state = new CancelableState() {
			@Override
			public boolean isCanceled() {
				return shouldStop(progress);
			}
		};
		// With more than one pass, a MultiPassPathSessionEventProvider gets a factory for session
		// providers and a wrapped data handler that resets the per-pass state.
		if (analyzerRequirements.getNumberOfPasses() > 1) {
			final int numberOfPasses = analyzerRequirements.getNumberOfPasses();

			DelegatingMultiPassDataHandler multiPassDataHandler = new DelegatingMultiPassDataHandler(
					analyzerRequirements.getMultiPassDataHandler()) {

				@Override
				public void startPass(int passId) {
					// Each pass restarts the analyzed-item count, advances the progress to the
					// pass's share and clears the disk-read estimate, so timing from an earlier
					// pass does not skew the next estimate.
					resetNumAnalyzedItems();
					progress.nextPassStarted(getProgressForPass(passId, numberOfPasses));
					progressState = ProgressState.Unknown;
					diskReadStartProgress = -1;
					diskReadStartMillis = -1;
					lastEstimateMillis = -1;
					estimatedRemainingMillis = -1;
					super.startPass(passId);
				}

				@Override
				public void endPass(int passId, DefaultExecPathSelector incrementalVitalSelector) {
					// incrementalVitalSelector != null is currently unsupported
					assert incrementalVitalSelector == null;
					// The delegate always receives the executor's analyzer selector, not the
					// argument, which is asserted to be null.
					super.endPass(passId, selector);
				}
			};
			// The factory method can only throw PathSessionEventProviderException, so a
			// SerializationException is wrapped.
			PathSessionEventProviderFactory providerFactory = new PathSessionEventProviderFactory() {
				@Override
				public PathSessionEventProvider createPathSessionEventProvider() throws PathSessionEventProviderException {
					try {
						return createSessionEventProvider(selector, progress, filterSelector, analyzerRequirements, state, handler);
					} catch (SerializationException e) {
						throw new PathSessionEventProviderException(e);
					}
				}
			};
			return new MultiPassPathSessionEventProvider(providerFactory, numberOfPasses, multiPassDataHandler);
		} else {
			return createSessionEventProvider(selector, progress, filterSelector, analyzerRequirements, state, handler);
		}
	}

	private PathSessionEventProvider createSessionEventProvider(final DefaultExecPathSelector selector,
			final AnalyzerPassProgress progress, final DefaultExecPathSelector filterSelector,
			final PathAnalyzerDataRequirement analyzerRequirements, CancelableState state, SessionReadingErrorHandler handler) throws SerializationException {
		// A new session pull is created for each provider, with the reading options from
		// getSessionReadingOptionsForPull.
		SessionPullInterface sessionPull = createSessionPull(selector, progress, analyzerRequirements, handler);
		// The filter-aware provider also receives the filter analyzer and its swapped selector.
		if (this.filterAnalyzer == null) {
			return new SessionPullBasedPathSessionEventProvider(sessionPull, selector, analyzerRequirements, state, pathAnalysisRate);
		} else {
			return new AnalyzerFilterAwareSessionPullBasedPathSessionEventProvider(sessionPull, selector,
					analyzerRequirements, filterAnalyzer, filterSelector, state, pathAnalysisRate);
		}
	}

	private void enforceRecordLimit(SessionPullInterface sessionPull) {
		// The base record-limit check runs first; the per-session skip is applied only if the
		// analyzer was not canceled.
		super.checkRecordLimit();
		if (!cancelAnalyzer) {
			// With 250 per session and a threshold of 250, reaching 251 result records skips the
			// rest of the current session and raises the threshold to 500, so each skip grants
			// another share.
			if (recordLimitPerSession > 0 && analyzer.getCurrentNumberOfResultRecords() > nextRecordThreshold) {
				sessionPull.skipRestOfCurrentIndividualSession();
				nextRecordThreshold += recordLimitPerSession;
			}
		}
	}

	@Override
	public int getExpectedTimeForExactAnalysis() {
		// Estimated seconds for an unsampled run: 4000 elapsed ms at rate 10 gives 4000 * 10 /
		// 1000 = 40.
		return (int) (elapsedMillis * this.pathAnalysisRate / 1000);
	}

	protected int getProgressForPass(int pass, int numberOfPasses) {
		// Every pass gets an equal integer share, whatever the pass id: 3 passes get 33 each, so
		// the shares sum to 99.
		return 100 / numberOfPasses;
	}

	private static void appendFilterCriteria(String prefix, StringBuilder sb, Collection<AbstractFilterCriterion> criterias) {
		// Writes nothing for null or empty criteria; entries are separated by newlines, with none
		// after the last.
		int i = 0;
		if (criterias != null && !criterias.isEmpty()) {
			sb.append(prefix).append(criterias.size()).append("\n");
			for (AbstractFilterCriterion criterion : criterias) {
				sb.append(" -> ").append(criterion.getClass().getName()).append(": ").append(criterion.getSummary());
				if (i < criterias.size() - 1) {
					sb.append("\n");
				}
				i++;
			}
		}
	}

	/**
	 * Forwards every callback to a required non-null delegate, so the anonymous subclass in
	 * createEventProvider can override startPass and endPass.
	 */
	private static class DelegatingMultiPassDataHandler implements MultiPassDataHandler {
		private final MultiPassDataHandler delegate;

		public DelegatingMultiPassDataHandler(MultiPassDataHandler delegate) {
			this.delegate = Objects.requireNonNull(delegate);
		}

		@Override
		public void startPass(int passId) {
			delegate.startPass(passId);
		}

		@Override
		public void endPass(int passId, DefaultExecPathSelector selector) {
			delegate.endPass(passId, selector);
		}

		@Override
		public void onPurePath(ExecPathMetaInfo info) {
			delegate.onPurePath(info);
		}
	}

	/**
	 * Sits between the event provider and the analyzer and gates every analyzer callback with the
	 * executor's checks; the session start and finish callbacks pass through unchecked.
	 */
	private class ExecutorPathSessionEventHandler implements PathSessionEventHandler {
		private final AnalyzerPassProgress progress;
		private PathSessionMetaDataProvider metaDataProvider;
		private final MemoryCheckerInterface memoryChecker;

		private ExecutorPathSessionEventHandler(AnalyzerPassProgress progress, MemoryCheckerInterface memoryChecker) {
			this.progress = Objects.requireNonNull(progress);
			this.memoryChecker = memoryChecker;
		}

		/**
		 * Must be set before the first event, because shouldContinue reads it through
		 * updateProgressMessage.
		 */
		public void setPathSessionMetaDataProvider(PathSessionMetaDataProvider metaDataProvider) {
			this.metaDataProvider = metaDataProvider;
		}

		/**
		 * Perform progress updates, enforce a record limit and take care of cancellation.
		 * @param sessionPull on which the record limit must be enforced.
		 * @return whether processing should continue; false once the analysis was canceled.
		 */
		boolean shouldContinue(SessionPullInterface sessionPull) {
			// Order matters: the progress message is updated first, then the record limit, which
			// may set cancelAnalyzer, and only then is cancellation checked, so a limit hit stops
			// the run on the same event.
			updateProgressMessage(progress, metaDataProvider);
			enforceRecordLimit(sessionPull);
			if (progress.isCanceled() || cancelAnalyzer) {
				setAnalysisCanceled();
				return false;
			}
			return true;
		}

		@Override
		public void callAnalyzeSessionStarted(int sessionFormatVersion) {
			analyzer.callAnalyzeSessionStarted(sessionFormatVersion);
		}

		@Override
		public void callAnalyzeSessionFinished() {
			analyzer.callAnalyzeSessionFinished();
		}

		@Override
		public boolean callAnalyzeExecPathStart(RootExecPathInterface epi, SessionBasedPurePathDataProvider purePathDataProvider)
				throws IOException {
			// When memory is short or the run must stop, the analyzer is skipped and true is
			// returned.
			if (!checkAvailableMemory(memoryChecker)) {
				return true;
			}
			// The data provider must also implement SessionPullInterface; any other implementation
			// fails with a ClassCastException.
			if (!shouldContinue((SessionPullInterface) purePathDataProvider)) {
				return true;
			}
			return analyzer.callAnalyzeExecPathStart(epi, purePathDataProvider);
		}

		@Override
		public void callAnalyzeExecPathEnd(RootExecPathInterface epi, SessionBasedPurePathDataProvider purePathDataProvider,
				SessionBasedPurePathDataUpdater purePathDataUpdater) throws IOException {
			if (!shouldContinue((SessionPullInterface) purePathDataProvider)) {
				return;
			}
			analyzer.callAnalyzeExecPathEnd(epi, purePathDataProvider, purePathDataUpdater);
		}

		@Override
		public boolean callAnalyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface epni,
				SessionBasedNodeDataProvider sessionBasedNodeDataProvider, boolean isPartOfFullVisit) throws IOException {
			// Sub-path start follows the same pattern: true is returned without calling the
			// analyzer when the run must stop.
			if (!shouldContinue((SessionPullInterface) sessionBasedNodeDataProvider)) {
				return true;
			}
			return analyzer.callAnalyzeSubPathStart(epi, epni, sessionBasedNodeDataProvider, isPartOfFullVisit);
		}

		@Override
		public void callAnalyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface epni,
				SessionBasedNodeDataProvider sessionBasedNodeDataProvider) throws IOException {
			if (!shouldContinue((SessionPullInterface) sessionBasedNodeDataProvider)) {
				return;
			}
			analyzer.callAnalyzeSubPathEnd(epi, epni, sessionBasedNodeDataProvider);
		}

		@Override
		public void callAnalyzeExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider sessionBasedNodeDataProvider)
				throws IOException {
			// Node callbacks are gated as well, so a cancel takes effect on the next node and not
			// only at the next path.
			if (!shouldContinue((SessionPullInterface) sessionBasedNodeDataProvider)) {
				return;
			}
			analyzer.callAnalyzeExecPathNode(epni, sessionBasedNodeDataProvider);
		}
	}

	@Override
	protected SessionReadingOptions getSessionReadingOptionsForPull(PathAnalyzerDataRequirement requirements) {
		// When deserialization options are ignored, null is returned instead of the requirement's
		// options.
		if (this.ignoreDeserializationOptions) {
			return null;
		}
		SessionReadingOptions deserializationOptions = requirements.getDeserializationOptions();

		if (filterAnalyzer != null) {
			// The return value of or is unused, so the filter analyzer's needs are combined into
			// the options object that the requirement returned.
			deserializationOptions.or(filterAnalyzer.getPathDataRequirement().getDeserializationOptions());
		}

		return deserializationOptions;
	}

	@Override
	public long getTotalNumberOfMatchingItems() {
		// Extrapolates from the sample: 500 analyzed items at rate 10 report 5000 matching items.
		return this.analyzer.getNumberOfAnalyzedItems() * pathAnalysisRate;
	}

	@Override
	public boolean isAnalysisPreview() {
		// Any rate above 1 means only a sample was analyzed.
		return this.pathAnalysisRate > 1;
	}

	enum ProgressState {
		Unknown, ReadingFromLive, ReadingFromDisk
	};

	private void updateProgressMessage(AnalyzerPassProgress progress, PathSessionMetaDataProvider metaDataProvider) {
		// Switching to disk reading sets the stored-transactions message and records the start
		// time and progress; later calls refine the estimate at most every 2000 ms.
		if (metaDataProvider.isCurrentlyReadingFromDisk()) {
			if (progressState != ProgressState.ReadingFromDisk) {
				progress.setProgressMessage(Messages.AbstractPurePathBasedAnalyzer_Progress_StoredTransactions);
				progressState = ProgressState.ReadingFromDisk;
				diskReadStartMillis = System.currentTimeMillis();
				diskReadStartProgress = progress.getCurrentProgress();
				lastEstimateMillis = diskReadStartMillis;
			} else if (diskReadStartMillis > 0 && diskReadStartProgress > 0 && System.currentTimeMillis() > lastEstimateMillis + 2000) {
				// showing time estimation
				int diskReadProgress = progress.getCurrentProgress() - diskReadStartProgress;
				// No estimate is shown until some progress was made and at least 5000 ms of disk
				// reading have passed; the estimate is also skipped when disk reading started at
				// progress 0.
				long diskReadMillis = System.currentTimeMillis() - diskReadStartMillis;
				if (diskReadProgress <= 0 || diskReadMillis < 5000) {
					// wait a little to have better results;
					return;
				}
				// Linear extrapolation: with max 100, current 40, start 20 and 10000 ms read,
				// remaining = 60 * 10000 / 20 = 30000 ms.
				this.estimatedRemainingMillis = (progress.getMaxProgress() - progress.getCurrentProgress()) * diskReadMillis / diskReadProgress;
				if (estimatedRemainingMillis < 1000) {
					// Estimates below one second are raised to 1000 ms.
					estimatedRemainingMillis = 1000;
				}
				progress.setProgressMessage(TextUtils.merge(Messages.AbstractPurePathBasedAnalyzer_Progress_StoredTransactionsWithEstimate,
						TextUtils.formatDuration(estimatedRemainingMillis, CommonUnit.Week)));
				lastEstimateMillis = System.currentTimeMillis();
			}
		} else if (progressState != ProgressState.ReadingFromLive) {
			// Reading from live data switches to the cached-transactions message once and has no
			// time estimate.
			progress.setProgressMessage(Messages.AbstractPurePathBasedAnalyzer_Progress_CachedTransactions);
			progressState = ProgressState.ReadingFromLive;
		}
	}

	private void determinePathAnalysisRate(DefaultExecPathSelector vitalSelector, MemoryCheckerInterface memoryChecker,
			ProgressInfoInterface progressInfo, PathAnalyzerDataRequirement analyzerDataRequirements) throws SerializationException {
		// A rate already on the selector is kept; otherwise a pre-analysis over the same selection
		// picks one, using progress range 1 to 9 and no reading error handler.
		if (!vitalSelector.isPathAnalysisRateSet()) {
			AnalyzerPassProgress preAnalysisProgress = new AnalyzerPassProgress(progressInfo,
					1,
					9,
					1);
			SessionBasedPurePathMetadataDataProvider metadataProvider = createSessionPull(vitalSelector, preAnalysisProgress,
					analyzerDataRequirements, null);
			PreAnalysisResult preResult = runPreAnalysis(vitalSelector, memoryChecker, metadataProvider);
			vitalSelector.setPathAnalysisRate(preResult.getPathAnalysisRate());
			if (debugPreAnalysis.getValue() || PurePathBasedAnalyzerExecutorUtil.debugPurePathAnalysisFlag.getValue()) {
				LOGGER.info("Pre-analysis result: " + preResult);
			}
		}
		// Always copied here, whether the rate was preset or computed, because the providers and
		// the preview reporting read this field.
		this.pathAnalysisRate = vitalSelector.getPathAnalysisRate();
	}

	private PreAnalysisResult runPreAnalysis(DefaultExecPathSelector vitalSelector, MemoryCheckerInterface memoryChecker,
			SessionBasedPurePathMetadataDataProvider metadataProvider) {
		long preAnalysisStart = System.currentTimeMillis();
		PreAnalysisRequest preAnalysisRequest = new PreAnalysisRequest(vitalSelector, maxPreAnalysisDuration.getValue());
		PreAnalysisResult preResult = new PreAnalysisResult();

		boolean visitFilter = vitalSelector.getFilterCriteria().getPathMetaCriterionOfType(VisitFilterCriterion.class) != null;
		// A single path, a list of paths or a visit filter selects few paths, so the rate is fixed
		// at 1 and the pre-analysis is skipped.
		if (vitalSelector.getPathIdentifier() != null || (vitalSelector.getPathIdentifiers() != null && vitalSelector.getPathIdentifiers().size() > 0)
				|| visitFilter) {
			preResult.setPathAnalysisRate(1);
			preResult.setPreAnalysisDuration(System.currentTimeMillis() - preAnalysisStart);
			return preResult;
		}

		try {
			// An IOException is only logged; the rate is then computed from whatever the partial
			// result holds.
			sessionReader.preAnalyze(preAnalysisRequest, preResult, metadataProvider, null, memoryChecker, new SessionAnalysisContext());
		} catch (IOException e) {
			LOGGER.info("Exception during pre-analysis: " + e);
		}
		preResult.setPreAnalysisDuration(System.currentTimeMillis() - preAnalysisStart);
		// Derives the rate from the filled pre-analysis result, including its measured duration.
		PurePathBasedAnalyzerExecutorUtil.computePathAnalysisRate(preResult);
		return preResult;
	}

	public void setIgnoreDeserializationOptions(boolean ignoreDeserializationOptions) {
		// When true, getSessionReadingOptionsForPull returns null instead of the analyzers'
		// deserialization options.
		this.ignoreDeserializationOptions = ignoreDeserializationOptions;
	}
}
