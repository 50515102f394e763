/*
 * Keeps the shared state of one measure's baseline, which concrete subclasses feed with
 * observations and then retest. Each added observation runs through observationsAdded, which
 * counts down pendingObservations and flags needsRetest. retestIfNecessaryAndUpdateConfiguration
 * then applies the latest configuration under the object's lock and calls the subclass's
 * retestIfNecessary. That retest appends charting measures per TestResultType and finishes with
 * retestDone. AbstractMeasurer holds the violation state for one result type inside the outer
 * instance, and CsvFileLogger writes every test result to one tab-separated file per measure and
 * result type.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestOutcome;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResult;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;
import com.dynatrace.diagnostics.server.interfaces.BaseliningConfigProvider;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfigurationPerSplitting;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningHiddenConfiguration;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.types.purepath.BaseliningConfigurationInterface;
import com.dynatrace.diagnostics.util.collections.ArrayUtil;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public abstract class BaselineMeasurement {

	private static final Logger logger = Logger.getLogger(BaselineMeasurement.class.getName());
	
	/**
	 * A retention of RETENTION_DEFAULT (0) means DEFAULT_HISTORICAL_DATA_RETENTION_TIME, which is
	 * 1200000 ms or 20 minutes. Any negative retention, such as RETENTION_FOREVER, turns off
	 * pruning in addChartingMeasure.
	 */
	public static long RETENTION_DEFAULT = 0;
	public static long RETENTION_FOREVER = -1;
	public static long DEFAULT_HISTORICAL_DATA_RETENTION_TIME = 1200000L;
	public static long OFFLINE_HISTORICAL_DATA_RETENTION_TIME = RETENTION_FOREVER;


	/**
	 * When set, addChartingMeasurements scans the result list for entries with the same timestamp
	 * and result type, logs them, and still adds each element.
	 */
	private static final DebugFlag uniqueConstraintDebugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugUniqueConstraint", false);

	private UniqueMeasureIdentifierInterface umi;
	/**
	 * Each list stays ordered by timestamp only because addChartingMeasure appends without sorting
	 * and prunes from the front.
	 */
	private Map<TestResultType, List<BaselineChartingMeasurement>> chartingMeasurements = New.HashMap();
	private CsvFileLogger csvLogger;
	
	private long lastBaselineUpdateTimestamp = 0;
	private long nextBaselineUpdateTimestamp = 0;
	/**
	 * Set to the first observation's minute and then to each retest's end, so subclasses use it as
	 * the start of the next result window.
	 */
	private long lastMeasureEndTimestamp = 0;//same as current aggregator query time, but without "hidden" minute
	protected boolean needsRetest = true;
	/**
	 * Counted down by one per observationsAdded call, whatever the observation count, and set by
	 * baselineUpdated.
	 */
	private long pendingObservations = 0; //"needs more data" - pending value constraints

	protected BaselineMeasurement(UniqueMeasureIdentifierInterface umi, CsvFileLogger csvLogger) {
		this.umi = umi;
		// configPerSplitting starts as BaseliningConfigurationPerSplitting.DEFAULT until
		// updateConfiguration or onRepositoryStateChanged replaces it.
		this.configPerBt = umi.getBaseliningConfiguration();
		this.csvLogger = csvLogger;
	}

	public abstract boolean hasBaseline();

	public abstract boolean addObservations(double sumCs, double sumCsSquared, int observationCount, double errorRateSum, long refTs);
	protected abstract void retestIfNecessary(long queryEnd, long historicalDataRetentionTime);
	public abstract BaselineTestMethod getBaselineTestType();
	public abstract void onBaselineReset(long resetTimestamp);
	public void getCurrentViolations(List<BaselineViolation> result) {}
	

	public UniqueMeasureIdentifierInterface getUmi() {
		return umi;
	}

	public final boolean needsRetest() {
		return needsRetest;
	}
	
	public final List<BaselineViolation> getCurrentViolations() {
		List<BaselineViolation> result = New.ArrayList();
		getCurrentViolations(result);
		// Callers get null, not an empty list, when no violation is active.
		return result.isEmpty() ? null : result;
	}
	
	public final long getNextBaselineUpdateTimestamp(long refTs) {
		// Zero means no update has been scheduled yet, so the caller's reference time is returned
		// and an update is due at once.
		return nextBaselineUpdateTimestamp == 0 ? refTs : nextBaselineUpdateTimestamp;
	}

	/**
	 * Clears pending counts, moves both update timestamps to the given time, and drops the
	 * per-splitting configuration back to DEFAULT before the subclass resets its baseline.
	 */
	public void onRepositoryStateChanged(long timestampUtc) {
		this.pendingObservations = 0;
		this.lastBaselineUpdateTimestamp = this.nextBaselineUpdateTimestamp = timestampUtc;
		this.configPerSplitting = BaseliningConfigurationPerSplitting.DEFAULT;
		onBaselineReset(timestampUtc);
	}

	protected final void baselineUpdated(long lastUpdate, long nextUpdate, long pendingObs) {
		this.pendingObservations = pendingObs;
		this.lastBaselineUpdateTimestamp = lastUpdate;
		this.nextBaselineUpdateTimestamp = nextUpdate;
	}

	/**
	 * @return true, if observations were applied and pending observations reached zero
	 * -> baseline is now ready to get retested
	 */
	protected final boolean observationsAdded(long refTs, long observationCount) {
		// Zero or negative counts leave every field untouched and do not flag a retest.
		if (observationCount < 1)
			return false;
		long prevPending = this.pendingObservations;
		needsRetest = true;
		// Example: with pending at 2, the first call leaves 1 and returns false, and the second
		// leaves 0 with prevPending 1, schedules the update at refTs and returns true. With
		// pending already 0, the value drops to -1, is clamped back, and false is returned.
		this.pendingObservations--;
		if (lastMeasureEndTimestamp == 0) //TODO clean after baseline reset!?
			lastMeasureEndTimestamp = alignTimestamp(refTs, 60000L);
		if (this.pendingObservations > 0) {
			return false;
		}
		this.pendingObservations = 0;
		//TODO should set baseline changed at this point? or only when refTs > getLastBaselineResetTimestamp() ?!
		if (prevPending > 0) {
			this.nextBaselineUpdateTimestamp = refTs;
			return true;
		}
		return false;
	}

	public final boolean retestIfNecessaryAndUpdateConfiguration(long resultEnd, long historicalDataRetentionTime, BaseliningConfigProvider p) {
		// The settings are read before taking the lock. The configuration update and the retest
		// then run together under synchronized(this), so the retest sees the new alerting and
		// threshold settings.
		BaseliningConfigurationPerSplitting btLevelConfig = p.readBaselineSettings(getUmi());
		boolean baselineChangePerSplitting = false;
		synchronized (this) {
			baselineChangePerSplitting = updateConfiguration(getUmi().getBaseliningConfiguration(), btLevelConfig, resultEnd);
			retestIfNecessary(resultEnd, historicalDataRetentionTime);
		}
		return baselineChangePerSplitting;
	}

	protected final void retestDone(long resultEnd) {
		needsRetest = false;
		// Later charted results start their window at this end time.
		lastMeasureEndTimestamp = resultEnd;
	}

	protected final void addChartingMeasure(BaselineChartingMeasurement cm, long historicalDataRetentionTime) {
		if (cm == null)
			return;
		List<BaselineChartingMeasurement> resultTypeMeasures = this.chartingMeasurements.get(cm.getResultType());
		if (resultTypeMeasures == null) {
			resultTypeMeasures = New.ArrayList();
			this.chartingMeasurements.put(cm.getResultType(), resultTypeMeasures);
		}
		// For a measure at 3000000 with the default retention, entries older than 1800000 are
		// removed.
		if (historicalDataRetentionTime >= 0) {
			if (historicalDataRetentionTime == RETENTION_DEFAULT) {
				historicalDataRetentionTime = DEFAULT_HISTORICAL_DATA_RETENTION_TIME;
			}
			final long oldestTimestampToKeep = cm.getTimeStamp() - historicalDataRetentionTime;
			// The list is ordered by time, prune
			// the oldest entries
			for (Iterator<BaselineChartingMeasurement> iter = resultTypeMeasures.iterator(); iter.hasNext();) {
				BaselineChartingMeasurement element = iter.next();
				if (element.getTimeStamp() < oldestTimestampToKeep) {
					iter.remove();
				} else {
					break;
				}
			}
		}
		resultTypeMeasures.add(cm); // keep them ordered by time
	}

	public final long getBaselineLastUpdateTimestamp() {
		return this.lastBaselineUpdateTimestamp;
	}
	
	public final long getLastBaselineResetTimestamp() {
		// The effective reset time is the later of the per-splitting and per-BT reset timestamps.
		return Math.max(configPerSplitting.getLastBaselineResetTimestamp(), configPerBt.getLastBaselineResetTimestamp());
	}

	protected BaseliningConfigurationInterface configPerBt;
	protected BaseliningConfigurationPerSplitting configPerSplitting = BaseliningConfigurationPerSplitting.DEFAULT;

	/**
	 * @return true if reset
	 */
	public final boolean updateConfiguration(BaseliningConfigurationInterface perTagConfig, BaseliningConfigurationPerSplitting btLevelConfig, long refTs) {
		// Null configurations are replaced by their non-null defaults before the comparison, so a
		// null input equals the default.
		BaseliningConfigurationInterface newTagConfig = BaseliningConfiguration.nonNullConfiguration(perTagConfig);
		BaseliningConfigurationPerSplitting newBtConfig = BaseliningConfigurationPerSplitting.nonNullConfiguration(btLevelConfig);
		if (configPerSplitting.equals(newBtConfig) && configPerBt.equals(newTagConfig))
			return false;
		
		long old = getLastBaselineResetTimestamp();
		this.configPerBt = newTagConfig;
		this.configPerSplitting = newBtConfig;
		//if reset-timestamp unchanged, we keep all observations and timestamps as they are
		boolean reset = old != getLastBaselineResetTimestamp();
		if (reset) {
			onBaselineReset(refTs);
			this.nextBaselineUpdateTimestamp = refTs;
			this.lastBaselineUpdateTimestamp = refTs;
			this.pendingObservations = 0;
		}
		return reset;
	}

	public final long getLastMeasureEndTimestamp() {
		return lastMeasureEndTimestamp;
	}

	//TODO add flag to skip insignificant values or add "null" violations to list
	public final void addChartingMeasurements(TestResultType trt, long from, long to, List<BaselineChartingMeasurement> result) {
		// A null type collects the measures of every TestResultType by recursing once per value.
		if (trt == null) {
			for (TestResultType t : TestResultType.values())
				addChartingMeasurements(t, from, to, result);
			return;
		}
		List<BaselineChartingMeasurement> target = this.chartingMeasurements.get(trt);
		if (target == null) {
			return;
		}
		for (Iterator<BaselineChartingMeasurement> iter = target.iterator(); iter.hasNext();) {
			BaselineChartingMeasurement element = iter.next();
			// Both bounds are inclusive.
			if (element.getTimeStamp() >= from && element.getTimeStamp() <= to) {
				// debug check for duplicate measurements
				if (BaselineMeasurement.uniqueConstraintDebugFlag.getValue()) {
					for (BaselineChartingMeasurement checkElement : result) {
						if (checkElement.getTimeStamp() == element.getTimeStamp() && checkElement.getResultType() == element.getResultType()) {
							logger.severe("DUPLICATE BASELINE MEASUREMENT FOUND: " + element + " AND " + checkElement);
						}
					}
				}
				result.add(element);
			}
		}
	}
	
	protected void logTestResultsToCsv(long logTs, TestResult result, boolean isError, boolean logInteresting) {
		if (this.csvLogger != null) {
			this.csvLogger.logResult(getUmi(), logTs, result, isError, logInteresting);
		}
	}
	
	protected static long alignTimestamp(long ts, long alignTo) {
		// Integer division truncates, so a non-negative ts is floored to a multiple of alignTo,
		// e.g. 125000 with 60000 gives 120000.
		return (ts / alignTo) * alignTo;
	}
	

	/**
	 * An inner class, so each measurer reads the outer instance's umi and configurations.
	 */
	protected abstract class AbstractMeasurer {

		protected final TestResultType resultType;

		/**
		 * Together with tsSoonestNextViolationStart, this bounds where a new violation may be
		 * dated to start.
		 */
		protected long tsLastTest = 0; //timestamp of last normal test OR of last *violation* test
		protected TestResult lastResult = null;
		protected long tsViolatingSince = 0;
		protected long tsSoonestNextViolationStart = 0;
		protected TestResult lastViolatingResult = null;
		
		protected int violationRepeatCount = 0;
		protected int violationDurationInMinutes = 0;

		private String logId = null;

		protected AbstractMeasurer(TestResultType type) {
			this.resultType = type;
		}

		protected abstract void logViolationDetails();

		/**
		 * Built once from the tag at splitting index 1 and the result type, then cached.
		 */
		protected String getLogId() {
			if (logId == null) {
				Object ruleTag = getUmi().getMeasureReference().getTag(TransactionConfigurationUtils.getTagNameForSplittingIndex(1));
				String s = ruleTag == null ? "null" : ruleTag.toString();
				logId = s + "(" + resultType + ")";
			}
			return logId;
		}

		/**
		 * @returns BaselineChartingMeasurement to be added to data just calculated
		 */
		protected BaselineChartingMeasurement setLastTestResult(long ts, TestResult result, boolean skipCharting) {
			BaseliningHiddenConfiguration hiddenConfig = BaseliningConfiguration.HIDDEN;
			boolean wasViolating = this.lastViolatingResult != null;
			boolean wasAlerting = hasViolation();
			// NEED_MORE_DATA results are never charted. OK results are charted only while alerting
			// and only when actual does not exceed expected.
			skipCharting |= (result.getOutcome() == TestOutcome.NEED_MORE_DATA);
			if (result.getOutcome() == TestOutcome.OK) {
				if (!wasAlerting || result.getActual() > result.getExpected())
					skipCharting = true;//regular "ok"...
			}
			// A result counts as significant only when it is charted.
			boolean resultSignificant = !skipCharting && (result).isSignificant();

			// On the first test, the previous test is taken to be one minute earlier.
			if (tsLastTest == 0)
				tsLastTest = ts - 60000L;
			if (result.isViolating()) {
				// The start is the earlier of one minute after the last test and the result start,
				// but no earlier than tsSoonestNextViolationStart. Example: last test 600000 and
				// result start 630000 give 630000, which is floored to 600000.
				if (tsViolatingSince == 0) {
					tsViolatingSince = Math.min(tsLastTest + 60000L,
							result.getStartTimestamp());
					tsViolatingSince = Math.max(tsViolatingSince, tsSoonestNextViolationStart);

					//only set when violation starts
					tsViolatingSince = alignTimestamp(tsViolatingSince, 60000L);
				}
				lastViolatingResult = result;
				// Insignificant violating results keep the violation open but do not raise the
				// repeat count.
				if (resultSignificant)
					violationRepeatCount++;
			}
			else {
				// An insignificant non-violating result leaves an ongoing violation in place.
				if (resultSignificant)
					resetViolation(ts);
			}

			if (lastViolatingResult != null) {
				// duration rounded to whole minutes
				violationDurationInMinutes = (int) ((ts - tsViolatingSince + 30000L) / 60000L);
			}

			tsLastTest = ts;
			lastResult = result;

			boolean isViolating = this.lastViolatingResult != null;
			// hasViolation is evaluated again after the update, so violation details are logged
			// only on the transition from not alerting to alerting.
			boolean isAlerting = hasViolation();
			//log violation change/status
			if (wasViolating && !isViolating) {
				if (hiddenConfig.isLogViolationChange(logger))
					logger.info(getBaselineTestType() + " - Baseline Violation ended: " + getUmi().getMeasureReference().stringify());
			}
			else if (isViolating) {
				if (hiddenConfig.isLogViolationChange(logger)) {
					String details = wasViolating ? "ongoing+" + (resultSignificant ? "significant" : "insignificant") + ": " : "new: ";
					logger.info(getBaselineTestType() + " - Baseline Violation " + details + getUmi().getMeasureReference().stringify() + " -> " + lastViolatingResult.toString());
				}
				//log violation details
				if (isAlerting && !wasAlerting && hiddenConfig.isLogViolationDetails(logger))
					logViolationDetails();
			}
			// Significance fills the CSV "significant" column, and alerting marks the file as
			// interesting.
			logTestResultsToCsv(ts, result, resultSignificant, isAlerting);
			return BaselineChartingMeasurementFactory.create(lastResult, skipCharting);
		}
		
		protected void resetViolation(long ts) {
			if (lastViolatingResult != null) {
				// Rounds ts up to the next whole minute, leaving a ts already on a minute
				// unchanged. For example, 125000 becomes 180000 and 120000 stays 120000.
				tsSoonestNextViolationStart = ts + 60000L - 1;
				tsSoonestNextViolationStart = alignTimestamp(tsSoonestNextViolationStart , 60000L);
			}
			lastViolatingResult = null;
			violationRepeatCount = 0;
			violationDurationInMinutes = 0;
			tsViolatingSince = 0;
		}

		protected BaselineViolation getViolation() {
			if (hasViolation()) {
				return new BaselineViolation(getUmi(), lastViolatingResult, violationRepeatCount, tsViolatingSince);
			}
			return null;
		}
		
		/**
		 * A violation is reported only when alerting is enabled and the repeat count and the
		 * duration in minutes both reach their configured minimums.
		 */
		protected boolean hasViolation() {
			return this.lastViolatingResult != null 
					&& BaselineMeasurement.this.configPerSplitting.isAlertingEnabled()
					&& violationRepeatCount >= BaseliningConfiguration.HIDDEN.getBaselineIncidentMinimumViolations()
					&& violationDurationInMinutes >= BaselineMeasurement.this.configPerSplitting.getEffectiveMinimumIncidentDurationInMinutes();
		}
	}
	
	public static class CsvFileLogger {
		private static String separator = "\t";
		
		private File directory = null;
		private long firstTimestamp;
		/**
		 * Keyed by measure and result type. Set to null by closeAll, after which logResult and
		 * closeAll return at once.
		 */
		private Map<Tuple<UniqueMeasureIdentifierInterface, TestResultType>, Tuple<Writer, File>> writers = New.HashMap();
		/**
		 * Files marked during logging are moved into an "interesting" subdirectory on close.
		 */
		private Set<File> interestingFiles = New.HashSet();

		public CsvFileLogger(File directory) {
			this.firstTimestamp = -1;
			this.directory = directory;
			directory.mkdirs();
		}

		/**
		 * Private but reachable from the outer class. Synchronized because several measurements
		 * may share one logger.
		 */
		private synchronized void logResult(UniqueMeasureIdentifierInterface umi, long logTs, TestResult result, boolean isError, boolean isInteresting) {
			if (this.writers == null)
				return;
			try {
				// The first logged timestamp becomes the base for the relative-time, start and end
				// columns.
				if (this.firstTimestamp < 0)
					this.firstTimestamp = logTs;
				Tuple<UniqueMeasureIdentifierInterface, TestResultType> key = new Tuple<UniqueMeasureIdentifierInterface, TestResultType>(umi, result.getTestResultType());
				Tuple<Writer, File> writerEntry = this.writers.get(key);
				Writer w = null;
				if (writerEntry == null) {
					Object ruleTag = umi.getMeasureReference().getTag(TransactionConfigurationUtils.getTagNameForSplittingIndex(1));
					String ruleName = "_null";
					if (ruleTag != null) {
						ruleName = makeValidFileName(ruleTag.toString());
					}
					final String btName = measureKeyName(umi);
					final String app = umi.getMeasureReference().getApplication();
					// Names look like "[app] - (rule) [type] - key.txt". "[no app]" is used for a
					// null or empty application, and "_null" is used for a missing rule tag.
					ruleName = (app == null || app.isEmpty() ? "[no app]" : ("[" + makeValidFileName(app) + "]")) + " - (" + ruleName + ") ";
					
					String filename = ruleName + "[" + result.getTestResultType() + "] - " + btName;
					File outfile = new File(this.directory, filename + ".txt");
					// FileWriter replaces any existing file of that name, and the header is
					// written once per new writer.
					w = new FileWriter(outfile);
					writerEntry = new Tuple<Writer, File>(w, outfile);
					this.writers.put(key, writerEntry);
					w.write(header);
				}
				else {
					w = writerEntry.getValue1();
				}
				
				// The "violates" column is "true" for a computed MORE outcome, otherwise "false"
				// when significant, otherwise empty.
				boolean computedVerdict = (result.getOutcome() != TestOutcome.NEED_MORE_DATA);
				boolean worse = (result.getOutcome() == TestOutcome.MORE);
				// Minutes since the first log, rounded to the nearest minute. The start and end
				// columns are whole seconds since the same base.
				long relativeTime = (logTs - firstTimestamp + 30000L) / 60000L;
				
				w.write(ArrayUtil.implode(Arrays.asList(
					Long.toString(logTs),
					Long.toString(relativeTime),
					Long.toString((result.getStartTimestamp() - firstTimestamp)/1000),
					Long.toString((result.getEndTimestamp() - firstTimestamp)/1000),
					Long.toString(result.getObservations()),
					formatValue(result.getActual()), 
					formatValue(result.getExpected()), 
					formatValue(result.getLowerBound()), 
					formatValue(result.getUpperBound()),
					computedVerdict && worse ? "true" : (isError?"false":""),
					(isError?"yes":""),
					"\r\n"
				), separator));
				if (isInteresting) {
					interestingFiles.add(writerEntry.getValue2());
				}
			} catch (IOException e) {
				logger.fine("Failed to log test results to csv file: " + umi.getMeasureReference().stringify());
			}
			
		}
		
		public synchronized void closeAll() {
			if (this.writers == null)
				return;
			try { 
				// Writers are closed before the interesting files are renamed into the
				// subdirectory.
				for (Tuple<Writer, File> t : this.writers.values())
					t.getValue1().close();
				if (!this.interestingFiles.isEmpty()) {
					File dir = new File(directory, "interesting");
					dir.mkdirs();
					for (File interestingFile : interestingFiles) {
						interestingFile.renameTo(new File(dir, interestingFile.getName()));
					}
				}
				// Reached only when no close threw, so after an IOException the writers map stays
				// set.
				this.writers = null;
			} catch(IOException e) {
			}
		}
		
		private static String formatValue(double v) {
			// NaN values become empty cells.
			return Double.isNaN(v) ? "" : String.valueOf(v);
		}
		private static String buildHeader() {
			return ArrayUtil.implode(Arrays.asList(
					"timestamp", "relTimestamp", "start", "end", "observations",
					"actual", "expected", "low", "high", 
					"violates", "significant", "\r\n"
				), separator);
		}
		/**
		 * Static initializers run in textual order, so separator is already set when the header is
		 * built.
		 */
		private static String header = buildHeader();
		
		private static String measureKeyName(UniqueMeasureIdentifierInterface umi) {
			MeasureReferenceInterface mri = umi.getMeasureReference();
			if (mri != null) {
				String keyId = mri.getKeyId();
				if (keyId != null) {
					// Drops everything from the first '(' on, e.g. "Checkout (x)" becomes
					// "Checkout".
					int p = keyId.indexOf('(');
					if (p >= 0) 
						keyId = keyId.substring(0, p).trim();
					return makeValidFileName(keyId);
				}
			}
			return "null";
		}

		public static String makeValidFileName(String s) {
			// Each run of the characters <>:;/\ becomes one space before trimming, so "a/b\c"
			// becomes "a b c".
			return s.replaceAll("[<>:;/\\\\]+", " ").trim();
		}
		
	}


}
