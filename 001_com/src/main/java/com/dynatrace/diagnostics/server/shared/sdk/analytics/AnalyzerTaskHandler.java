/*
 * Runs one analyzer against one session and returns its outcome as an analyzer result, turning bad
 * input, missing permissions and failures into error states instead of exceptions. runAnalyzer
 * checks the session, the type and the user's permissions, then calls analyze0. In this class
 * analyze0 either reports that a forced analysis cache is unavailable or calls
 * getResultByAnalyzerRun. That method acquires a semaphore token, lowers the thread priority and
 * hands an AnalyzerJob to the session's job executor. The job builds the analyzer, plus an
 * optional filtering analyzer, through the factory, runs it via doAnalyzerWork, and writes records
 * and statistics into the DefaultAnalyzerResult it shares with the caller.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzerExecutor;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.FilteringAnalyzer;
import com.dynatrace.diagnostics.core.analytics.executor.SystemProfileNotFoundException;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJob;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobExecutor;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.serapi.SessionFileException;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface.AnalysisCacheResultState;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface.ErrorType;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterAnalyzerFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AnalysisCacheFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.SessionProvider;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerSemaphore.AnalyzerToken;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;
import com.dynatrace.diagnostics.util.modern.NanoTimer;

import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * analyzer-run-handling class.
 * 
 */
public class AnalyzerTaskHandler implements AnalyzerTaskInterface {

	private static final Logger logger = Logger.getLogger(AnalyzerTaskHandler.class.getName());

	/**
	 * Turns on the start and finish log lines of getResultByAnalyzerRun; its value is read once
	 * per run, so both lines of one run are either logged or skipped together.
	 */
	private static final DebugFlag logAnalyzerActivityFlag =
		DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.logAnalyzerActivity", false);

	/**
	 * Turns on a per-user log line for each run whose token reports at least 250 MiB read from
	 * disk.
	 */
	private static final DebugFlag logAnalyzerUserActivityFlag =
		DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.logAnalyzerUserActivity", false);

	/**
	 * Turns on logging of the analysis-cache state and valid-data percentage after each
	 * runAnalyzer call.
	 */
	private static final DebugFlag logAnalysisCacheResultStateFlag =
		DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.logAnalysisCacheResultState", false);

	protected SessionProvider sessionProvider;
	protected StoredSessionAccessor sessionAccesor;
	/**
	 * When null, runs are not throttled: no token is acquired, the thread priority stays as it is,
	 * and a fresh SessionReadingStats is handed to the executor.
	 */
	private final AnalyzerSemaphore analyzerSemaphore;
	/**
	 * When null, every permission check in runAnalyzer is skipped, and the start log names no
	 * requesting user.
	 */
	private final UserPermissionInfo userPermissionInfo;
	/**
	 * may be null
	 */
	private final LicenseResult licenseResult;
	/**
	 * Supplies the main analyzer, the optional filtering analyzer and the executor that drives
	 * them inside AnalyzerJob.
	 */
	protected final AnalyzerFactory analyzerFactory;

	/**
	 * @param licenseResult
	 *            may be null
	 */
	public AnalyzerTaskHandler(SessionProvider sessionProvider, StoredSessionAccessor sessionAccesor,
			AnalyzerSemaphore analyzerSemaphore, UserPermissionInfo userPermissionInfo,
			LicenseResult licenseResult, AnalyzerFactory analyzerFactory) {
		super();
		this.sessionProvider = sessionProvider;
		this.sessionAccesor = sessionAccesor;
		this.analyzerSemaphore = analyzerSemaphore;
		this.userPermissionInfo = userPermissionInfo;
		this.licenseResult = licenseResult;
		this.analyzerFactory = analyzerFactory;
	}

	/**
	 * Checks run in a fixed order: missing session, missing type, stored-session read permission,
	 * then analyzer permission. Each failed check returns an error result before any session data
	 * is read.
	 */
	@Override
	public final AnalyzerResultInterface runAnalyzer(SessionReference sessionReference,
			AnalyzerType analyzerType, DefaultExecPathSelector selector, FilterConfigInterface filterConfig,
			AnalyzerParameters parameters, ProgressInfoInterface progressInfo, MemoryCheckerInterface memoryChecker) {

		if (sessionReference == null) {
			return new DefaultAnalyzerResult(analyzerType,
				AnalyzerResultInterface.ErrorType.init_no_session_specified,
				"Cannot execute analyzer because no session was specified");
		}

		if (analyzerType == null) {
			return new DefaultAnalyzerResult(analyzerType,
				AnalyzerResultInterface.ErrorType.init_no_analyzer_type_specified,
				"Cannot execute analyzer because no analyzer type was specified");
		}

		// The cast below relies on stored-type references being StoredSessionReference instances;
		// read permission is checked before any metadata is loaded.
		if(sessionReference.getType() == SessionType.stored) {
			if (userPermissionInfo != null && !userPermissionInfo.hasPermission(Permission.ReadStoredSession)) {
				return new DefaultAnalyzerResult(analyzerType,
						AnalyzerResultInterface.ErrorType.missing_permission,
						"No permission to read stored session "+sessionReference.getUniqueSessionId());
			}
			StoredSessionReference storedReference = (StoredSessionReference)sessionReference;
			// The metadata is set on the caller's reference object itself, so the permission check
			// and the analysis that follow both see it.
			storedReference.setSessionMetaData(sessionAccesor.resolveMetaData(storedReference));
		}
		
		// getPermission returns null for types it cannot map, and that null is passed on to
		// hasSystemPermission unchanged.
		if (userPermissionInfo != null && !userPermissionInfo.hasSystemPermission(sessionReference, getPermission(analyzerType))) {
			return new DefaultAnalyzerResult(analyzerType, AnalyzerResultInterface.ErrorType.missing_permission,
					"No permission to execute analyzer '"+analyzerType+"' on "+sessionReference.getUniqueSessionId());
		}
		
		AnalyzerResultInterface ari = analyze0(sessionReference, analyzerType, selector, filterConfig, parameters,
				progressInfo, memoryChecker);
		// The license is checked only after analyze0 returns, so the analysis still runs before
		// the error is attached. Only DefaultAnalyzerResult instances get the error; other result
		// types returned by an overriding analyze0 pass through unchanged.
		if (licenseResult != null && licenseResult.isLicenseExpired() && (ari instanceof DefaultAnalyzerResult)) {
			((DefaultAnalyzerResult) ari).setError(AnalyzerResultInterface.ErrorType.license_expired,
					"License is expired");
		}
		if (logAnalysisCacheResultStateFlag.getValue()) {
			logger.log(Level.INFO, "AnalysisCacheResultState for " + analyzerType + ": "
					+ ari.getAnalysisCacheResultState() + ", dataPercentage: "
					+ ari.getAnalysisCacheValidDataPercentage());
		}
		return ari;
	}
	
	/**
	 * Overridable step between the permission checks and the actual run. In this class there is no
	 * analysis cache: a filter that forces the cache fails at once with FORCED_BUT_NOT_USED and a
	 * 0.0 data percentage, and otherwise the analyzer runs and the result is marked
	 * AC_NOT_AVAILABLE. filterConfig is dereferenced immediately, so it must not be null.
	 */
	protected AnalyzerResultInterface analyze0(SessionReference sessionReference, AnalyzerType analyzerType,
			DefaultExecPathSelector selector, FilterConfigInterface filterConfig, AnalyzerParameters parameters,
			ProgressInfoInterface progressInfo, MemoryCheckerInterface memoryChecker) {
		
		AnalysisCacheFilterCriterion analysisCacheFilter = filterConfig.getCriterion(AnalysisCacheFilterCriterion.class);
		if (analysisCacheFilter != null && analysisCacheFilter.isForceAnalysisCache()) {
			DefaultAnalyzerResult dar = new DefaultAnalyzerResult(analyzerType,
					ErrorType.analysis_cache_forced_but_not_available,
					"Smart Analytics Engine forced but not available, analyzerType = " + analyzerType);
			dar.setAnalysisCacheResultInfo(AnalysisCacheResultState.FORCED_BUT_NOT_USED, 0.0f);
			return dar;
		} else {
			DefaultAnalyzerResult dar = getResultByAnalyzerRun(sessionReference, analyzerType, selector, parameters,
					filterConfig, progressInfo, memoryChecker);
			dar.setAnalysisCacheResultInfo(AnalysisCacheResultState.AC_NOT_AVAILABLE, 0.0f);
			return dar;
		}
	}

	/**
	 * Start time and original priority are captured first so that the finally block can log the
	 * duration and restore the priority on every exit path, including the early return for an
	 * unknown session.
	 */
	protected final DefaultAnalyzerResult getResultByAnalyzerRun(SessionReference sessionReference,
			AnalyzerType analyzerType, DefaultExecPathSelector selector, AnalyzerParameters originalParameters,
			FilterConfigInterface filterConfig, ProgressInfoInterface progressInfo,
			MemoryCheckerInterface memoryChecker) {
		final long startTime = System.currentTimeMillis();
		final int prio = Thread.currentThread().getPriority();
		// Stays null until acquire succeeds; the finally block releases only a non-null token, so
		// a run that never got a token releases nothing.
		AnalyzerToken token = null;
		final boolean logActivity = logAnalyzerActivityFlag.getValue();
		try {
			PurePathSessionJobExecutor purePathSessionJobExecutor = sessionProvider
					.getPurePathSessionJobExecutor(sessionReference);
			// This return happens inside the try, so the finally block still runs; with no token
			// held it only logs.
			if (purePathSessionJobExecutor == null) {
				return new DefaultAnalyzerResult(analyzerType, AnalyzerResultInterface.ErrorType.init_session_unknown,
						"Cannot analyze session '" + sessionReference.getUserSessionId() + "'. Session is unknown.");
			}
			
			SessionReadingStats sessionReadingStats = null;
			if (analyzerSemaphore != null) {
				// Reading stats come from the token, so the bytes counted while the job reads the
				// session are the ones the finally block checks against the 250 MiB threshold.
				token = analyzerSemaphore.acquire(analyzerType, userPermissionInfo);
				sessionReadingStats = token.getSessionReadingStats();
				// decreasing Thread priority of current Thread = analyzer
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
			} else {
				// Gives the executor a non-null stats object even when no semaphore is configured.
				sessionReadingStats = new SessionReadingStats();
			}

			// identityHex ties this line to the matching "finished" line; with no semaphore the
			// token is null and both lines show "0".
			if (logActivity) {
				logger.log(Level.INFO, "starting" + (selector.isFullAnalysis() ? " full " : " ")
						+ toSimpleName(analyzerType) + " '" + filterConfig.getSummary() + "' on '"
						+ sessionReference
						+ (userPermissionInfo != null 
											? "' as requested by '" + userPermissionInfo.getUserId() + "'" 
										    : "") 
						+ ": " + identityHex(token));
			}

			// AnalyzerJob writes records, statistics and errors into this same object, which is
			// returned once executeSessionJob comes back.
			DefaultAnalyzerResult result = new DefaultAnalyzerResult(analyzerType);
			PurePathSessionJob job = new AnalyzerJob(analyzerType, result, selector, filterConfig,
					originalParameters, progressInfo, memoryChecker);
			purePathSessionJobExecutor.executeSessionJob(job, sessionReadingStats);
			return result;
		} catch (InterruptedException e) {
			// Sets the interrupt flag again, because catching the exception cleared it, so callers
			// further up can still see the interrupt.
			Thread.currentThread().interrupt();
			return new DefaultAnalyzerResult(analyzerType, ErrorType.canceled,
					"Analyzer run was interrupted while waiting to start");
		} catch (IOException e) {
			logger.log(Level.SEVERE, "exception while executing analyzer-job", e);
			return new DefaultAnalyzerResult(analyzerType, ErrorType.unexpected_exception_analyzer_run,
					"Failed to analyze session '" + sessionReference.getUniqueSessionId() + "': "
							+ ExceptionHelper.getMessage(e));
		} finally {
			if (logActivity) {
				final long endTime = System.currentTimeMillis();
				// progressInfo is dereferenced here on every exit path, including the early
				// returns, so it must not be null.
				logger.log(Level.INFO, "finished analysis" + (progressInfo.isCanceled() ? " (canceled) " : " ")
						+ identityHex(token) + ", took "
						+ NumberFormat.getInstance().format((endTime - startTime)) + " ms");
			}
			// A nested try makes sure the token is released and the priority restored even if the
			// byte-count logging throws.
			if (analyzerSemaphore != null && token != null) {
				try {
					if (logAnalyzerUserActivityFlag.getValue()) {
						final long bytesRead = token.getSessionReadingStats().getBytesRead();
						// The threshold is 250 MiB, which is 262,144,000 bytes. For example,
						// 314,572,800 bytes read is logged as "300Mb" through integer division.
						if (bytesRead >= (250L * 1024L * 1024L)) {
							String userName = "<none>";
							if (token.getUserPermissionInfo() != null) {
								userName = token.getUserPermissionInfo().getUserId();
							}
							logger.info("finished analyzer-run '" + token.getAnalyzerType() + "' by user '"
									+ userName + "', bytes read from disk: "
									+ NumberFormat.getInstance().format((bytesRead / 1024L / 1024L)) + "Mb.");
						}
					}
				} finally {
					analyzerSemaphore.release(token);
					// The priority is restored only in this branch, the same branch in which it
					// was lowered after acquire.
					Thread.currentThread().setPriority(prio);
				}
			}
		}
	}

	/**
	 * Keeps the text after the last dot of the type's string form: "a.b.Foo" gives pos 4 and
	 * returns "Foo". With no dot, pos is 0; with a trailing dot, as in "a.", pos 2 equals the
	 * length; both cases return the full string.
	 */
	private String toSimpleName(AnalyzerType analyzerType) {
		String fqn = analyzerType.toString();
		int pos = fqn.lastIndexOf('.') + 1;
		if (pos > 0 && fqn.length() > pos) {
			return fqn.substring(pos);
		}
		return fqn;
	}

	/**
	 * Short id that links the start and finish log lines of one run; System.identityHashCode
	 * returns 0 for a null token, so this yields "0".
	 */
	private String identityHex(AnalyzerToken token) {
		return Integer.toHexString(System.identityHashCode(token));
	}
	
	/**
	 * Session job that runs one analyzer with the reader the executor supplies and fills the
	 * shared DefaultAnalyzerResult. Failures inside the analysis block become error states on the
	 * result, while OutOfMemoryError is rethrown.
	 */
	private class AnalyzerJob implements PurePathSessionJob {

		private final DefaultAnalyzerResult result;
		private final AnalyzerType analyzerType;
		private final DefaultExecPathSelector selector;
		private final FilterConfigInterface filterConfig;
		private final AnalyzerParameters analyzerParameters;
		private final ProgressInfoInterface progressInfo;
		private final MemoryCheckerInterface memoryChecker;

		public AnalyzerJob(AnalyzerType analyzerType, DefaultAnalyzerResult result, DefaultExecPathSelector selector,
				FilterConfigInterface filterConfig, AnalyzerParameters analyzerParameters,
				ProgressInfoInterface progressInfo, MemoryCheckerInterface memoryChecker) {
			this.analyzerType = analyzerType;
			this.result = result;
			this.selector = selector;
			this.filterConfig = filterConfig;
			this.analyzerParameters = analyzerParameters;
			this.progressInfo = progressInfo;
			this.memoryChecker = memoryChecker;
		}

		/**
		 * Steps in order: resolve the analyzer, choose an optional filtering analyzer from the
		 * filter config, run, map cancels and errors to error types, then copy records and
		 * statistics into the result.
		 */
		@Override
		public void run(PurePathSessionReaderInterface reader) {
			SessionReference sessionReference = reader.getSessionReference();
			AbstractAnalyzer analyzer = analyzerFactory.getAnalyzer(analyzerType, analyzerParameters);
			// An unknown type sets an error and returns before anything is read, so the result
			// carries no records.
			if (analyzer == null) {
				result.setError(ErrorType.init_analyzer_type_unknown,
						"Cannot analyze session '" + sessionReference.getAlias() + "'. Analyzer type '" + analyzerType + "' is unknown.");
				return;
			}
			String aId = null;
			AnalyzerParameters aParameters = null;
			//check if a filter-analyzer-filter exists and requires to use a FilteringAnalyzer
			for (AbstractFilterCriterion criterion : filterConfig.getActiveCriteria()) {
				// Every active criterion with an active filter-analyzer filter overwrites aId and
				// aParameters, so the last matching criterion wins. A filtering analyzer is built
				// only when parameters are present; the id alone is not enough.
				if (criterion instanceof PurePathFilterCriterion) {
					PurePathFilterCriterion ppCriterion = (PurePathFilterCriterion)criterion;
					AbstractFilterAnalyzerFilterCriterion aafc = ppCriterion.getFilterAnalyzerFilter();
					if (ppCriterion.isFilterAnalyzerFilterActive() && aafc != null) {
						aId = aafc.getAnalyzerId();
						aParameters = aafc.getAnalyzerParameters();
					}
				}
			}
			FilteringAnalyzer filteringAnalyzer = null;
			if (aParameters != null) {
				// The factory's analyzer is cast to FilteringAnalyzer, so the id must name an
				// analyzer of that kind.
				filteringAnalyzer = (FilteringAnalyzer)analyzerFactory.getAnalyzer(AnalyzerType.fromAnalyzerID(aId, null), aParameters);
			}
			// filteringAnalyzer stays null when no filter-analyzer filter applies.
			AbstractAnalyzerExecutor<?> analyzerExecutor = analyzerFactory.getAnalyzerExecutor(analyzer, filteringAnalyzer, reader);
			try {
				NanoTimer timer = null;
				if(AnalyzerPerformance.LOG_ANALYZER_PERFORMANCE) {
					timer = new NanoTimer(true).start();
				}

				// These inner catches record an error and let the method go on to gather partial
				// records and statistics below; any other throwable goes to the outer handler
				// instead.
				try {
					doAnalyzerWork(analyzerExecutor, selector, filterConfig, progressInfo, memoryChecker);
				} catch (UnsupportedOperationException e) {
					result.setError(ErrorType.unexpected_exception_analyzer_run, "UnsupportedOperationException: " + e.getMessage());
					logger.log(Level.WARNING, "Unsupported Operation " + e.getMessage(), e);
				} catch (SessionFileException e) {
					// Only a ClosedChannelException cause with reason Unknown marks the result.
					// Any other SessionFileException leaves the result without an error, and
					// processing continues as if the run had finished.
					if((e.getCause() instanceof ClosedChannelException) && e.getReason() == SessionFileException.Reason.Unknown) {
						result.setError(ErrorType.unexpected_exception_analyzer_run, "Analyzing failed due to a ClosedChannelException");
						logger.log(Level.WARNING, "Error analyzing session file", e);
					}
				} catch(SystemProfileNotFoundException e) { 
					// Falls back to the session alias when the exception carries no profile name.
					String name = e.getName() != null ? e.getName() : sessionReference.getAlias();
					result.setError(ErrorType.init_session_unknown, "The systemprofile " + name + " is not available");
					logger.log(Level.INFO, "Unable to run analyzer because the systemprofile " + name + " is not (or no longer) available");
				} catch(ClosedByInterruptException e) { 
					result.setError(ErrorType.unexpected_exception_analyzer_run, "Analyzing failed due to a ClosedByInterruptException");
					logger.warning("A ClosedByInterruptException was thrown during an analyzer run. This can be caused by a client shutdown.");
				}

				if(AnalyzerPerformance.LOG_ANALYZER_PERFORMANCE) {
					AnalyzerPerformance.log.log(Level.INFO, "Running analyzer " + analyzer.getClass().getSimpleName() + " took: " + timer.stop());
				}

				// On cancel, a reason supplied by the executor is only logged. With no reason, the
				// result gets ErrorType.canceled unless an earlier step already set an error. In
				// either case the partial records are still collected below.
				if (progressInfo.isCanceled())
				{
					ErrorType cancelReason = analyzerExecutor.getCancelReason();
					String reason = "unknown reason or canceled by client";
					if (cancelReason != null) {
						reason = cancelReason.toString();
					} else if (!result.hasError())
					{
						//canceled without a known reason: mark the result with an error state
						result.setError(ErrorType.canceled, reason);
					}
					logger.log(Level.INFO, "Analyze session '" + sessionReference.getUniqueSessionId() + "' canceled: "
							+ reason + ". Using partial results.");
				}

				// Low memory and the record limit are checked after the cancel handling, each with
				// its own error type, so their setError calls come after any made above.
				if (analyzerExecutor.wasCanceledLowMemory()) {
					result.setError(ErrorType.low_server_memory, "Low server memory. Analysis of session '" + sessionReference.getAlias() + "' aborted.");
				}
				
				if (ErrorType.record_limit_reached == analyzerExecutor.getCancelReason()) {
					result.setError(ErrorType.record_limit_reached, "Record limit of " + analyzerParameters.getRecordLimit() + " records reached. Analysis of session '" + sessionReference + " aborted.");
				}

				Collection records = null;
				// After a low-memory cancel the analyzer's records are never fetched, so the
				// result holds only the statistics set below.
				if (analyzerExecutor.wasCanceledLowMemory() == false) {
					records = analyzer.getRecords();
					result.setRecords(records);
				}

				// These values are copied even after a cancel or a handled exception, so partial
				// runs still report timeframes, item counts and the record limit.
				AnalyzerResultDescriptionInterface resultDescription = analyzer.getResultDescription();
				result.setResultDescription(resultDescription);
				result.setDiagnoseTimeframeStart((long) analyzer.getDiagnoseTimeframeStart());
				result.setDiagnoseTimeframeEnd((long) analyzer.getDiagnoseTimeframeEnd());
				result.setNumberOfAnalyzedPaths(analyzer.getNumberOfAnalyzedItems());
				result.setTotalNumberOfMatchingPaths(analyzerExecutor.getTotalNumberOfMatchingItems());
				result.setAnalysisPreview(analyzerExecutor.isAnalysisPreview());
				result.setExpectedTimeForExactAnalysis(analyzerExecutor.getExpectedTimeForExactAnalysis());
				result.setRecordLimit(analyzerParameters.getRecordLimit());
				result.setNumberOfIgnoredReadErrors(analyzerExecutor.getNumberOfIgnoredReadErrors());
				
			} catch (OutOfMemoryError err) {
				// we are in desperate situation, never mask it
				throw err;
			} catch (Throwable e) {
				// Any other throwable, including runtime exceptions thrown by the analyzer,
				// becomes an unexpected_exception_analyzer_run error carrying whatever records can
				// still be fetched.
				failWithPartialResults(sessionReference, result, analyzer, e);
			}
		}		
	}

	/**
	 * Logs the failure, then tries once to fetch the analyzer's records. If that also throws, an
	 * OutOfMemoryError propagates and any other throwable yields an empty record list. The
	 * description and error are then set on the result object passed in, which is also returned.
	 */
	private AnalyzerResultInterface failWithPartialResults(SessionReference sessionReference, 
			DefaultAnalyzerResult result, AbstractAnalyzer analyzer, Throwable e) {

		logger.log(Level.SEVERE, "Failed to analyze session '" + sessionReference.getUniqueSessionId()
				+ "'. Using partial results", e);

		Collection records = null;
		Throwable fail = null;
		try {
			records = analyzer.getRecords();
		} catch (OutOfMemoryError err) {
			// we are in desperate situation, never mask it
			throw err;
		} catch (Throwable e0) {
			fail = e0;
		}
		if (fail != null) {
			logger.log(Level.SEVERE, "Failed to get partial results for '"
					+ sessionReference.getUniqueSessionId() + "'.", fail);
			records = Collections.emptyList();
		}

		AnalyzerResultDescriptionInterface resultDescription = analyzer.getResultDescription();
		result.setRecords(records);
		result.setResultDescription(resultDescription);
		result.setError(ErrorType.unexpected_exception_analyzer_run, "Failed to analyze session '"
				+ sessionReference.getUniqueSessionId() + "': " + ExceptionHelper.getMessage(e));
		return result;
	}
	
	/**
	 * Overridable step; in this class it hands the run straight to the executor. Its exceptions
	 * are handled inside AnalyzerJob.run, with ClosedByInterruptException caught separately.
	 */
	protected void doAnalyzerWork(AbstractAnalyzerExecutor<?> analyzerExecutor, DefaultExecPathSelector selector,
			FilterConfigInterface filterConfig, ProgressInfoInterface progressInfo, MemoryCheckerInterface memoryChecker) throws IOException {
		analyzerExecutor.doAnalyzerRun(selector, filterConfig, progressInfo, memoryChecker);
	}
	
	/**
	 * Maps an analyzer type to the permission needed to run it, and several types share one:
	 * purePath, purePathNode, purePathStructure, errorDetection and errorDetectionDetails all need
	 * AnalyzePurePath. Types not listed here are looked up in the extension registry. Null is
	 * returned for a null type or for a type the registry does not offer.
	 */
	public static Permission getPermission(AnalyzerType analyzerType) {

		if (analyzerType == null) {
			return null;
		}

		if (AnalyzerType.purePath.equals(analyzerType)) {
			return Permission.AnalyzePurePath;
		}

		if (AnalyzerType.aggregatedPurePath.equals(analyzerType)) {
			return Permission.AnalyzeAggregatedPurePath;
		}

		if (AnalyzerType.api.equals(analyzerType)) {
			return Permission.AnalyzeApi;
		}

		if (AnalyzerType.methodCall.equals(analyzerType)) {
			return Permission.AnalyzeMethod;
		}

		if (AnalyzerType.incident.equals(analyzerType)) {
			return Permission.AnalyzeIncident;
		}

		if (AnalyzerType.rmi.equals(analyzerType)) {
			return Permission.AnalyzeRemoting;
		}

		if (AnalyzerType.jdbc.equals(analyzerType)) {
			return Permission.AnalyzeDatabase;
		}

		if (AnalyzerType.ejb.equals(analyzerType)) {
			return Permission.AnalyzeEjb;
		}

		if (AnalyzerType.servlet.equals(analyzerType)) {
			return Permission.AnalyzeWebrequest;
		}
		
		// btConfig needs the same permission as servlet.
		if (AnalyzerType.btConfig.equals(analyzerType)) {
			return Permission.AnalyzeWebrequest;
		}

		if (AnalyzerType.webpage.equals(analyzerType)) {
			return Permission.AnalyzeWebpage;
		}

		if (AnalyzerType.jndi.equals(analyzerType)) {
			return Permission.AnalyzeJndi;
		}

		if (AnalyzerType.jms.equals(analyzerType)) {
			return Permission.AnalyzeJms;
		}
		
		if (AnalyzerType.webservice.equals(analyzerType)) {
			return Permission.AnalyzeWebservice;
		}

		if (AnalyzerType.exception.equals(analyzerType)) {
			return Permission.AnalyzeException;
		}
		if (AnalyzerType.logging.equals(analyzerType)) {
			return Permission.AnalyzeLogging;
		}
		if (AnalyzerType.heap.equals(analyzerType)) {
			return Permission.AnalyzeHeap;
		}
		if (AnalyzerType.transaction.equals(analyzerType)) {
			return Permission.AnalyzeTransaction;
		}

		if (AnalyzerType.aggregatedPurePathNode.equals(analyzerType)) {
			return Permission.AnalyzeAggregatedPurePath;
		}

		if (AnalyzerType.callerCallee.equals(analyzerType)) {
			return Permission.AnalyzeMethod;
		}

		if (AnalyzerType.guicontrol.equals(analyzerType)) {
			return Permission.AnalyzeGUIControl;
		}

		
		if (AnalyzerType.purePathNode.equals(analyzerType)) {
			return Permission.AnalyzePurePath;
		}
		
		if (AnalyzerType.suspension.equals(analyzerType)) {
			return Permission.AnalyzeSuspension;
		}
		
		if (AnalyzerType.purePathStructure.equals(analyzerType)) {
			return Permission.AnalyzePurePath;
		}

		if (AnalyzerType.agentBreakdown.equals(analyzerType)) {
			return Permission.AnalyzeAgentBreakdown;
		}

		if (AnalyzerType.findNodes.equals(analyzerType)) {
			return Permission.FindNodes;
		}

		if (AnalyzerType.errorDetection.equals(analyzerType)) {
			return Permission.AnalyzePurePath;
		}

		if (AnalyzerType.errorDetectionDetails.equals(analyzerType)) {
			return Permission.AnalyzePurePath;
		}

		if (AnalyzerType.hotspots.equals(analyzerType)) {
			return Permission.AnalyzeResponseTimeHotspots;
		}

		if (AnalyzerType.methodHotspots.equals(analyzerType)) {
			return Permission.AnalyzeMethodHotspots;
		}

		if (AnalyzerType.methodHotspotDetails.equals(analyzerType)) {
			return Permission.AnalyzeMethodHotspots;
		}
		
		if (AnalyzerType.databaseTableStatements.equals(analyzerType)) {
			return Permission.AnalyzeDatabaseStatements;
		}

		if (AnalyzerType.databaseTreeStatements.equals(analyzerType)) {
			return Permission.AnalyzeDatabaseStatements;
		}

		// Built-in types are matched first, so a registry entry for one of them is never
		// consulted.
		if (AnalyzerExtensionRegistry.instance().offersAnalyzer(analyzerType)) {
			return AnalyzerExtensionRegistry.instance().getPermission(analyzerType);
		}
		
		return null;
	}
	
}
