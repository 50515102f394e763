/*
 * Runs one analyzer over session data read through a PurePath session reader. doAnalyzerRun sets
 * the running flag, clears the read error count, calls preDoAnalyzerRun, initializes the analyzer
 * and then hands control to the subclass analyze method with a shared read error handler. During
 * analysis, checkAvailableMemory and checkRecordLimit set cancelAnalyzer and cancelReason, which
 * analyze implementations can check to stop. Read errors are always counted but only the first few
 * are logged.
 */
package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.analytics.executor.SessionReaderConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingErrorHandler;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base implementation of an analyzer executor.
 *
 */
public abstract class AbstractAnalyzerExecutor<AnalyzerType extends AbstractAnalyzer> {
	private static final Logger logger = LoggerFactory.make();
	/**
	 * Number of read errors that get logged; it defaults to 2 and can be set through a debug
	 * property.
	 */
	private static final IntegerDebugProperty loggedReadErrorLimit = DebugFlagUtils
			.getIntegerProperty("com.dynatrace.diagnostics.analyzerexecutor.numloggedreaderrors", 2);

	/**
	 * Stays null unless low memory or the record limit stops the run.
	 */
	private AnalyzerResultInterface.ErrorType cancelReason = null;
	private final SessionReadingErrorHandler readErrorHandler;
	private final IntegerWrapper ignoredReadErrorCount;

	protected boolean cancelAnalyzer = false;

	protected final PurePathSessionReaderInterface sessionReader;
	protected final AnalyzerType analyzer;

	/**
	 * Flag that indicates that the analysis is currently running. Will be set to true at the beginning of doAnalyzerRun.
	 */
	protected AtomicBoolean running = new AtomicBoolean(false);

	public AbstractAnalyzerExecutor(PurePathSessionReaderInterface sessionReader, AnalyzerType analyzer) {
		super();
		ignoredReadErrorCount = new IntegerWrapper(0);

		this.sessionReader = sessionReader;
		this.analyzer = analyzer;
		readErrorHandler = new SessionReadingErrorHandler() {

			@Override
			public void handleError(SerializationException e) {
				// With the default limit of 2, the first two errors are logged (counts 0 and 1).
				// Later errors are only counted.
				if (ignoredReadErrorCount.getValue() < loggedReadErrorLimit.getValue()) {
					logger.log(Level.WARNING, "session reading error occured, continuing with next path", e);
				}
				ignoredReadErrorCount.inc();
			}
		};
	}

	protected void setAnalysisCanceled() {
		this.analyzer.setAnalysisCanceled();
	}

	public boolean isAnalysisCanceled() {
		return this.analyzer.isAnalysisCanceled();
	}

	public final void doAnalyzerRun(DefaultExecPathSelector purePathSelector, FilterConfigInterface filterConfig, ProgressInfoInterface progressInfo, MemoryCheckerInterface memoryChecker) throws IOException {
		this.running.set(true);
		// The count is reset on every run, so getNumberOfIgnoredReadErrors reports only the latest
		// run.
		ignoredReadErrorCount.setInt(0);
		this.preDoAnalyzerRun(progressInfo);
		ProgressInfoInterface pii = progressInfo;
		// must not be null!
		if (progressInfo == null) {
			// Only analyze gets this substitute adapter. initAnalzyer below receives progressInfo
			// as passed, which may be null.
			pii = new ProgressInfoAdapter();
		}
		this.initAnalzyer(progressInfo, new SessionReaderConfigProvider(sessionReader));
		analyze(purePathSelector, filterConfig, pii, memoryChecker, readErrorHandler);
	}

	protected void initAnalzyer(ProgressInfoInterface progressInfo, SessionReaderConfigProvider sessionReaderConfigProvider) throws IOException {
		analyzer.doInitialize(progressInfo, sessionReaderConfigProvider);
	}

	protected void preDoAnalyzerRun(ProgressInfoInterface progressInfo) throws IOException {
		// to be overridden by implementors if needed
	}

	/**
	 * Analyze all (filtered) sessions.
	 *
	 * @param progressInfo progress info object to report progress to
	 */
	protected abstract void analyze(DefaultExecPathSelector purePathSelector, FilterConfigInterface filterConfig, ProgressInfoInterface progressInfo,
		MemoryCheckerInterface memoryChecker, SessionReadingErrorHandler errorHandler) throws IOException;

	/**
	 * Similar to getNumberOfAnalyzedItems from the {@link Analyzer} but with the absolute number of matching items instead.
	 *
	 * @return absolute number of items that matched the filter criteria
	 */
	public abstract long getTotalNumberOfMatchingItems();

	/**
	 * @return the number of errors that ocurred while reading session files.
	 */
	public int getNumberOfIgnoredReadErrors() {
		return ignoredReadErrorCount.getValue();
	}

	protected final boolean checkAvailableMemory(MemoryCheckerInterface memoryChecker) {
		// Memory is sampled only when the analyzed item count is a multiple of 100 (0, 100, 200
		// and so on). Every other count returns true without a check.
		if (memoryChecker != null && this.analyzer.getNumberOfAnalyzedItems() % 100 == 0) {
			return doCheckAvailableMemory(memoryChecker);
		}

		return true;
	}

	protected final boolean doCheckAvailableMemory(MemoryCheckerInterface memoryChecker) {
		if (!memoryChecker.isMemoryAvailable()) {
			// On low memory, marks the run canceled, records the reason, logs a warning and
			// returns false.
			cancelAnalyzer = true;
			cancelReason = AnalyzerResultInterface.ErrorType.low_server_memory;
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("Aborting Analyzer " + getClass() + ": memory limit reached");
			}
			return false;
		}
		return true;
	}

	public AnalyzerResultInterface.ErrorType getCancelReason() {
		return cancelReason;
	}

	protected final void checkRecordLimit() {
		// With no parameters the limit stays at -1. Zero or any negative limit means there is no
		// limit.
		int limit = -1;
		AnalyzerParameters params = analyzer.getAnalyzerParameters();
		if (params != null) {
			limit = params.getRecordLimit();
		}

		if (limit <= 0) {
			return;
		}

		final int currentResult = analyzer.getCurrentNumberOfResultRecords();
		// The check uses >=, so reaching the limit exactly cancels the run. Example: with a limit
		// of 500 and 500 records, cancelAnalyzer becomes true.
		if (currentResult >= limit) {
			logger.fine("Aborting analysis as result record limit of " + limit + " result records has been reached."
					+ " Analyzer: " + getClass().getName());
			cancelAnalyzer = true;
			cancelReason = AnalyzerResultInterface.ErrorType.record_limit_reached;
		}
	}

	public final boolean wasCanceledLowMemory() {
		// True only when low memory was the cause; a record-limit stop returns false.
		return AnalyzerResultInterface.ErrorType.low_server_memory == getCancelReason();
	}

	public int getExpectedTimeForExactAnalysis() {
		return 0;
	}

	/**
	 * Indicates whether the result of this analyzer is only a preview of a subset of the actual result.
	 *
	 * @return {@code true} if this is a preview result, {@code false} if it is the exact result of this analyzer
	 */
	public boolean isAnalysisPreview() {
		return false;
	}

	protected void updateDiagnoseTimeframeStart(double start) {
		this.analyzer.updateDiagnoseTimeframeStart(start);
	}

	protected void updateDiagnoseTimeframeEnd(double end) {
		this.analyzer.updateDiagnoseTimeframeEnd(end);
	}

	protected void resetNumAnalyzedItems() {
		this.analyzer.resetAnalyzedItemCount();
	}

	public AnalyzerType getAnalyzer() {
		return this.analyzer;
	}

}
