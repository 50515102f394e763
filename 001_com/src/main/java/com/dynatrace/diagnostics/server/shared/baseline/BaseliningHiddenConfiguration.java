/*
 * Holds the tuning values for baselining: update intervals, incident thresholds, logging switches,
 * binomial, KS and Poisson test parameters, and chart caching. Each value starts as a field
 * default and is read through a getter, some of which implement the two test configuration
 * interfaces. refreshSettingsFromFile reads a properties file from a given folder. It writes the
 * file with defaults when it is missing or when its format version differs, and loadSettings then
 * parses the active table back into the fields. Field initialisers and instance blocks run in
 * textual order, so the block that builds defaultSettings has to follow the field declarations it
 * copies.
 */
package com.dynatrace.diagnostics.server.shared.baseline;

import com.dynatrace.diagnostics.core.threshold.KsTestConfigurationInterface;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.core.threshold.BinomTestConfigurationInterface;
import com.dynatrace.diagnostics.util.ExceptionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default client for hidden config settings.
 */
public class BaseliningHiddenConfiguration implements KsTestConfigurationInterface, BinomTestConfigurationInterface {
	/**
	 * Receives the load and store warnings and the info line written after each reload.
	 */
	private final static Logger LOG = Logger.getLogger(BaseliningHiddenConfiguration.class.getName());

	/**
	 * If set to "false", we do not adapt the baseline settings from file, but use defaults instead.
	 * The content of the properties file will be ignored in that case.
	 */
	private final static String ADAPT_SETTINGS_PROPERTY = "com.dynatrace.diagnostics.aggregator.adaptbaselinesettings";
	/**
	 * Read once per instance from the system property, defaulting to "true". Any value other than
	 * "true" (case-insensitive) makes refreshSettingsFromFile return at once, so the fields keep
	 * their defaults unless resetToDefaults or enableFullDebugMode changes them.
	 */
	private final boolean adaptBaselineSettings;

	{
		adaptBaselineSettings = Boolean.parseBoolean(System.getProperty(ADAPT_SETTINGS_PROPERTY, "true"));
	}

	/**
	 * Resolved inside the folder passed to refreshSettingsFromFile.
	 */
	private final static String HIDDEN_PROPERTIES_FILE_NAME = "baselining.hidden.properties";
	/**
	 * Written into every stored file and compared on each load. A file carrying any other number,
	 * or no version key at all (read as 0), is overwritten with defaults, so changing this
	 * constant resets every existing file on its next load.
	 */
	private final static int FILE_FORMAT_VERSION = 23;

	// format versioning
	private final static String KEY_FILE_FORMAT_VERSION = "File.Format.Version";

	// basic flow control settings
	private final static String KEY_REFRESH_CONFIG_SECONDS = "Refresh.Config.Seconds";
	/**
	 * Keys are the names used in the properties file and are looked up in loadSettings. A numeric
	 * key found neither in the file nor in defaultSettings reaches its parse as null and throws,
	 * while a boolean key in that situation silently becomes false.
	 */
	private final static String KEY_BASELINE_MIN_UPDATE_INTERVAL = "Baseline.Minimum.Update.Interval.Seconds";
	private final static String KEY_BASELINE_UPDATE_INTERVAL_POC = "Baseline.Update.Interval.POC.Seconds";
	private final static String KEY_INCIDENT_MIN_DURATION = "Baseline.Incident.Minimum.Duration.Minutes";
	private final static String KEY_INCIDENT_MIN_VIOLATIONS = "Baseline.Incident.Minimum.Violations";
	private final static String KEY_INCIDENT_DEBUG_INFO = "Baseline.Incident.Debug.Info";

	// flow control logging
	private final static String KEY_LOG_UPDATES_FAILED = "Log.Baseline.Updates.Failed";
	private final static String KEY_LOG_UPDATES_SUCCESS = "Log.Baseline.Updates.Success";
	private final static String KEY_LOG_UPDATES_SUMMARY = "Log.Baseline.Updates.Summary";
	private final static String KEY_LOG_UPDATE_PREEMPTED = "Log.Baseline.Update.Preempted";
	private final static String KEY_LOG_VIOLATION_CHANGE = "Log.Baseline.Violation.Change";
	private final static String KEY_LOG_INCIDENT_CHANGE = "Log.Baseline.Incident.Change";
	private final static String KEY_LOG_DETAILED_PERCENTILES = "Log.Baseline.Detailed.Percentiles";
	private final static String KEY_LOG_VIOLATION_DETAILS = "Log.Baseline.Violation.Details";

	// statistical baselining (binomial test configuration)
	private final static String KEY_BINOM_MIN_OBSERV_COUNT = "BinomTest.Minimum.Observ.Count";
	private final static String KEY_BINOM_CONFIDENCE = "BinomTest.Confidence";
	private final static String KEY_BINOM_CONFIDENCE_MORE_DATA = "BinomTest.Confidence.MoreData";
	private final static String KEY_BINOM_MIN_VIOLATION_RELATIVE = "BinomTest.Minimum.Violation.Relative";
	private final static String KEY_BINOM_MIN_VIOLATION_ABSOLUTE = "BinomTest.Minimum.Violation.Absolute";

	// statistical baselining (ks test configuration)
	private final static String KEY_KS_MIN_OBSERV_COUNT = "KsTest.Minimum.Observ.Count";
	private final static String KEY_KS_CONFIDENCE = "KsTest.Confidence";
	private final static String KEY_KS_MIN_VIOLATION_P50_ABSOLUTE = "KsTest.Minimum.Violation.P50.Absolute";
	private final static String KEY_KS_MIN_VIOLATION_P50_RELATIVE = "KsTest.Minimum.Violation.P50.Relative";
	private final static String KEY_KS_MIN_VIOLATION_P50_QUANTILE = "KsTest.Minimum.Violation.P50.Quantile";
	private final static String KEY_KS_MIN_VIOLATION_P90_ABSOLUTE = "KsTest.Minimum.Violation.P90.Absolute";
	private final static String KEY_KS_MIN_VIOLATION_P90_RELATIVE = "KsTest.Minimum.Violation.P90.Relative";
	private final static String KEY_KS_MIN_VIOLATION_P90_QUANTILE = "KsTest.Minimum.Violation.P90.Quantile";
	private final static String KEY_KS_SIGNIFICANCE_THRESHOLD = "KsTest.Significance.Threshold";
	private final static String KEY_KS_LOG_RETEST_DETAILS = "KsTest.Log.Retest.Details";

	// statistical baselining (poisson test configuration)
	private final static String KEY_POISSON_MIN_LOAD = "PoissonTest.Minimum.Load";
	private final static String KEY_POISSON_MIN_VIOLATION = "PoissonTest.Minimum.Violation";
	private final static String KEY_POISSON_LOAD_SMOOTHING = "PoissonTest.Load.Smoothing";
	private final static String KEY_POISSON_CONFIDENCE = "PoissonTest.Confidence";

	// native charts caching
	private final static String KEY_CHART_AGGREGATE_CONTENT = "Chart.Cache.Aggregate.Content";
	private final static String KEY_CHART_AGGREGATE_RESPONSE = "Chart.Cache.Aggregate.Response";

	//
	// BASELINE CONFIG
	//

	// basic flow control (detector settings)
	private long refreshConfigSeconds = 10;
	/**
	 * These fields hold the parsed values in seconds; the getters return milliseconds.
	 */
	private long baselineMinimumUpdateIntervalSeconds = 10; // time interval starting with an update until the next update can start
	private long baselineUpdateIntervalPoc = 300; // replacement value for minimum update interval for POC agents
	/**
	 * Kept as parsed, even when zero or negative; the getter raises anything below 1 to 1.
	 */
	private int incidentMinimumViolations = 2;
	private int incidentMinimumDurationMinutes = 2;
	/**
	 * enableFullDebugMode also turns this on, along with every logging flag below.
	 */
	private boolean baselineIncidentDebugInfo = false;

	// flow control logging (detector settings)
	private boolean logBaselineUpdatesFailed = false;
	/**
	 * The logging flags only take effect together with the level of the logger a caller passes to
	 * the matching getter.
	 */
	private boolean logBaselineUpdatesSuccess = false;
	private boolean logBaselineUpdatesSummary = false;
	private boolean logBaselineUpdatePreempted = false;
	private boolean logViolationChange = false;
	private boolean logIncidentChange = false;
	private boolean logDetailedPercentiles = false;
	private boolean logViolationDetails = false;

	// statistical baselining (binomial test configuration)
	private long binomMinimumObservCount = 100; // at least 100 observations are necessary for violating
	private double binomTestConfidence = 0.9999; // 99.99% confidence interval for violating
	private double binomTestMoreDataConfidence = 0.8; // 80% confidence interval
	private double binomTestMinimumViolationAbsolute = 0.005; // 0.5% absolute failure rate change for violating
	private double binomTestMinimumViolationRelative = 0.100; // 10% relative failure rate change for violating

	// statistical baselining (ks test configuration)
	private long ksMinimumObservCount = 300; // at least 300 observations
	private double ksTestConfidence = 0.99; // 99% confidence interval
	private double ksMinimumViolationP50Absolute = 50; // absolute response time change for p50 warning
	private double ksMinimumViolationP50Relative = 0.20; // 20% relative response time change for p50 warning
	private double ksMinimumViolationP50Quantile = 0.10; // 10% quantile for p50
	private double ksMinimumViolationP90Absolute = 250; // absolute response time change for p90 warning
	private double ksMinimumViolationP90Relative = 0.50; // 50% relative response time change for p90 warning
	private double ksMinimumViolationP90Quantile = 0.05; // 5% quantile for p90
	private double ksSignificanceThreshold = 0.05; // 5% significance threshold of usage violation
	private boolean ksLogRetestDetails = false;

	// statistical baselining (poisson test configuration)
	private double poissonMinimumLoad = 5.0;
	private double poissonMinimumViolation = 0.1;
	/**
	 * Computed at construction by the library call. Its string form becomes the stored default, so
	 * the file holds the resulting number rather than the argument 5.0, and a value read from the
	 * file is used as is.
	 */
	private double poissonLoadSmoothing = StatisticsUtils.getAlphaForSmoothing(5.0);
	private double poissonConfidence = 0.99;

	// native charts caching
	private boolean chartCacheAggregateContent = true;
	private boolean chartCacheAggregateResponse = true;

	/*
	 * HELPER FUNCTIONS
	 */

	public long getDebugConfigRefresh() {
		// Seconds to milliseconds, for example the default 10 gives 10000.
		return refreshConfigSeconds * 1000;
	}

	public long getBaselineMinimumUpdateInterval() {
		return baselineMinimumUpdateIntervalSeconds * 1000;
	}

	public long getBaselineUpdateIntervalPoc() {
		// For example the default 300 seconds gives 300000.
		return baselineUpdateIntervalPoc * 1000;
	}

	public int getBaselineIncidentMinimumDurationMinutes() {
		// Clamped to at least 1: a configured 0 or -3 yields 1, and 5 yields 5.
		return Math.max(incidentMinimumDurationMinutes, 1);
	}

	public int getBaselineIncidentMinimumViolations() {
		// Same clamp as the duration: a configured 0 still requires one violation.
		return Math.max(incidentMinimumViolations, 1);
	}

	public boolean isBaselineIncidentDebugInfo() {
		return baselineIncidentDebugInfo;
	}

	public final boolean isLogBaselineUpdatesFailed(final Logger logger) {
		// True only when the flag is set and the given logger is enabled for INFO, so a set flag
		// does nothing under a logger that filters INFO.
		return logBaselineUpdatesFailed && logger.isLoggable(Level.INFO);
	}

	public final boolean isLogBaselineUpdatesSuccess(final Logger logger) {
		return logBaselineUpdatesSuccess && logger.isLoggable(Level.INFO);
	}

	public final boolean isLogBaselineUpdatesSummary(final Logger logger) {
		return logBaselineUpdatesSummary && logger.isLoggable(Level.INFO);
	}

	public final boolean isLogBaselineUpdatePreempted(final Logger logger) {
		return logBaselineUpdatePreempted && logger.isLoggable(Level.INFO);
	}

	public final boolean isLogViolationChange(final Logger logger) {
		return logViolationChange && logger.isLoggable(Level.INFO);
	}

	public final boolean isLogIncidentChange(final Logger logger) {
		return logIncidentChange && logger.isLoggable(Level.INFO);
	}

	public final boolean isLogDetailedPercentiles(final Logger logger) {
		// Checks WARNING rather than INFO, so this and the next switch stay effective under a
		// logger raised to WARNING, while the INFO-based switches go quiet.
		return logDetailedPercentiles && logger.isLoggable(Level.WARNING);
	}

	public final boolean isLogViolationDetails(final Logger logger) {
		return logViolationDetails && logger.isLoggable(Level.WARNING);
	}

	public long getBaselineBinomMinimumObservCount() {
		return binomMinimumObservCount;
	}

	@Override
	public final double getBinomTestConfidence() {
		return binomTestConfidence;
	}

	@Override
	public final double getBinomTestMoreDataConfidence() {
		return binomTestMoreDataConfidence;
	}

	@Override
	public double getBinomTestMinimumViolationRelative() {
		return binomTestMinimumViolationRelative;
	}

	@Override
	public double getBinomTestMinimumViolationAbsolute() {
		return binomTestMinimumViolationAbsolute;
	}

	public long getBaselineKsMinimumObservCount() {
		return ksMinimumObservCount;
	}

	@Override
	public final double getKsTestConfidence() {
		return ksTestConfidence;
	}

	@Override
	public final double getKsTestMinimumViolationP50Absolute() {
		return ksMinimumViolationP50Absolute;
	}

	@Override
	public final double getKsTestMinimumViolationP50Relative() {
		return ksMinimumViolationP50Relative;
	}

	public final double getKsTestMinimumViolationP50Quantile() {
		return ksMinimumViolationP50Quantile;
	}

	@Override
	public final double getKsTestMinimumViolationP90Absolute() {
		return ksMinimumViolationP90Absolute;
	}

	@Override
	public final double getKsTestMinimumViolationP90Relative() {
		return ksMinimumViolationP90Relative;
	}

	public final double getKsTestMinimumViolationP90Quantile() {
		return ksMinimumViolationP90Quantile;
	}

	@Override
	public final double getKsTestSignificanceThreshold() {
		return ksSignificanceThreshold;
	}

	public final boolean isLogKsRetestDetails(final Logger logger) {
		// Uses the same INFO test as the flow-control logging switches.
		return ksLogRetestDetails && logger.isLoggable(Level.INFO);
	}

	public double getPoissonTestMinimumLoad() {
		return poissonMinimumLoad;
	}

	public double getPoissonTestMinimumViolation() {
		return poissonMinimumViolation;
	}

	public double getPoissonTestLoadSmoothing() {
		// Returns the smoothing factor as parsed from the active table, not a value recomputed
		// from a load figure.
		return poissonLoadSmoothing;
	}

	public double getPoissonTestConfidence() {
		return poissonConfidence;
	}

	public boolean isChartCacheAggregateContent() {
		return this.chartCacheAggregateContent;
	}

	public boolean isChartCacheAggregateResponse() {
		return this.chartCacheAggregateResponse;
	}

	/*
	 * INNER WORKINGS
	 */

	private long settingsFileLastModified = 0L;
	/**
	 * Both start unset. A null table marks "never loaded" and forces refreshSettingsFromFile to
	 * read or create the file. The timestamp is the file's modification time as last read or
	 * written, and is compared on each refresh to decide whether to reload.
	 */
	private SortedKeysProperties activeSettings = null;
	/**
	 * Acts as the fallback layer under tables read from the file or built by resetToDefaults, and
	 * as the source of the values storeSettings writes.
	 */
	private final Properties defaultSettings;

	{
		// Runs before any loadSettings call, so each entry is the declared initial value of its
		// field turned into a string.
		defaultSettings = new Properties();
		defaultSettings.put(KEY_REFRESH_CONFIG_SECONDS, String.valueOf(refreshConfigSeconds));
		defaultSettings.put(KEY_BASELINE_MIN_UPDATE_INTERVAL, String.valueOf(baselineMinimumUpdateIntervalSeconds));
		defaultSettings.put(KEY_BASELINE_UPDATE_INTERVAL_POC, String.valueOf(baselineUpdateIntervalPoc));
		defaultSettings.put(KEY_INCIDENT_MIN_DURATION, String.valueOf(incidentMinimumDurationMinutes));
		defaultSettings.put(KEY_INCIDENT_MIN_VIOLATIONS, String.valueOf(incidentMinimumViolations));
		defaultSettings.put(KEY_INCIDENT_DEBUG_INFO, String.valueOf(baselineIncidentDebugInfo));
		defaultSettings.put(KEY_LOG_UPDATES_FAILED, String.valueOf(logBaselineUpdatesFailed));
		defaultSettings.put(KEY_LOG_UPDATES_SUCCESS, String.valueOf(logBaselineUpdatesSuccess));
		defaultSettings.put(KEY_LOG_UPDATES_SUMMARY, String.valueOf(logBaselineUpdatesSummary));
		defaultSettings.put(KEY_LOG_UPDATE_PREEMPTED, String.valueOf(logBaselineUpdatePreempted));
		defaultSettings.put(KEY_LOG_VIOLATION_CHANGE, String.valueOf(logViolationChange));
		defaultSettings.put(KEY_LOG_INCIDENT_CHANGE, String.valueOf(logIncidentChange));
		defaultSettings.put(KEY_LOG_DETAILED_PERCENTILES, String.valueOf(logDetailedPercentiles));
		defaultSettings.put(KEY_LOG_VIOLATION_DETAILS, String.valueOf(logViolationDetails));
		defaultSettings.put(KEY_BINOM_MIN_OBSERV_COUNT, String.valueOf(binomMinimumObservCount));
		defaultSettings.put(KEY_BINOM_CONFIDENCE, String.valueOf(binomTestConfidence));
		defaultSettings.put(KEY_BINOM_CONFIDENCE_MORE_DATA, String.valueOf(binomTestMoreDataConfidence));
		defaultSettings.put(KEY_BINOM_MIN_VIOLATION_RELATIVE, String.valueOf(binomTestMinimumViolationRelative));
		defaultSettings.put(KEY_BINOM_MIN_VIOLATION_ABSOLUTE, String.valueOf(binomTestMinimumViolationAbsolute));
		defaultSettings.put(KEY_KS_MIN_OBSERV_COUNT, String.valueOf(ksMinimumObservCount));
		defaultSettings.put(KEY_KS_CONFIDENCE, String.valueOf(ksTestConfidence));
		defaultSettings.put(KEY_KS_MIN_VIOLATION_P50_ABSOLUTE, String.valueOf(ksMinimumViolationP50Absolute));
		defaultSettings.put(KEY_KS_MIN_VIOLATION_P50_RELATIVE, String.valueOf(ksMinimumViolationP50Relative));
		defaultSettings.put(KEY_KS_MIN_VIOLATION_P50_QUANTILE, String.valueOf(ksMinimumViolationP50Quantile));
		defaultSettings.put(KEY_KS_MIN_VIOLATION_P90_ABSOLUTE, String.valueOf(ksMinimumViolationP90Absolute));
		defaultSettings.put(KEY_KS_MIN_VIOLATION_P90_RELATIVE, String.valueOf(ksMinimumViolationP90Relative));
		defaultSettings.put(KEY_KS_MIN_VIOLATION_P90_QUANTILE, String.valueOf(ksMinimumViolationP90Quantile));
		defaultSettings.put(KEY_KS_SIGNIFICANCE_THRESHOLD, String.valueOf(ksSignificanceThreshold));
		defaultSettings.put(KEY_KS_LOG_RETEST_DETAILS, String.valueOf(ksLogRetestDetails));
		defaultSettings.put(KEY_POISSON_MIN_LOAD, String.valueOf(poissonMinimumLoad));
		defaultSettings.put(KEY_POISSON_MIN_VIOLATION, String.valueOf(poissonMinimumViolation));
		defaultSettings.put(KEY_POISSON_LOAD_SMOOTHING, String.valueOf(poissonLoadSmoothing));
		defaultSettings.put(KEY_POISSON_CONFIDENCE, String.valueOf(poissonConfidence));
		defaultSettings.put(KEY_CHART_AGGREGATE_CONTENT, String.valueOf(chartCacheAggregateContent));
		defaultSettings.put(KEY_CHART_AGGREGATE_RESPONSE, String.valueOf(chartCacheAggregateResponse));
	}

	/**
	 * A Properties implementation that returns its keys sorted alphabetically.
	 */
	private class SortedKeysProperties extends Properties {

		private SortedKeysProperties() {
		}

		/**
		 * getProperty falls back to the given defaults for keys the table itself lacks, but the
		 * overridden keys() lists only the table's own entries.
		 */
		private SortedKeysProperties(Properties defaults) {
			super(defaults);
		}

		@Override
		public synchronized Enumeration<Object> keys() {
			// Copies the current keys as strings, sorts them and hands back an enumeration over
			// that snapshot: keys "b" and "a" come back as "a", "b", and later changes to the
			// table are not reflected.
			List<String> sortedKeys = new ArrayList<String>();
			Enumeration<Object> unsortedKeys = super.keys();

			while (unsortedKeys.hasMoreElements()) {
				sortedKeys.add(unsortedKeys.nextElement().toString());
			}
			Collections.sort(sortedKeys);
			// The sorted strings are copied into an Object list because the override must return
			// Enumeration<Object>.
			return Collections.enumeration(new ArrayList<Object>(sortedKeys));
		}

	}

	/**
	 * Checks whether the properties file has been changed meanwhile and reloads the configured values if an update is
	 * needed.
	 * <p/>
	 * If the properties file does not exist, it gets created with default values. If it exists and is newer than the
	 * last loaded one, it gets reloaded. The file format version is checked against the local one, too. If out of date,
	 * the file will be reset to default values.
	 *
	 * @param folderForHiddenProperties The directory containing the properties file.
	 */
	public final void refreshSettingsFromFile(File folderForHiddenProperties) {
		// Returning here leaves activeSettings untouched, so it stays null unless resetToDefaults
		// ran.
		if (!adaptBaselineSettings) {	// adaptation deactivated by system property
			return;						// so do not adapt anything
		}

		File hiddenPropertiesFile = new File(folderForHiddenProperties, HIDDEN_PROPERTIES_FILE_NAME);

		// Reload is skipped only when a table is already active and the file still has the
		// recorded modification time. A deleted file fails the exists() test and is written again
		// below.
		if (activeSettings != null && hiddenPropertiesFile.exists() && hiddenPropertiesFile.lastModified() == settingsFileLastModified) {
			return; // no reload necessary
		}

		// An existing file is parsed, with defaults filling any gaps; a missing file is written
		// from defaults, which also makes those defaults the active table.
		if (hiddenPropertiesFile.exists()) {
			loadFromFile(hiddenPropertiesFile);
		} else {
			storeSettings(hiddenPropertiesFile, true);
		}

		// Every path through this method leaves activeSettings non-null here, so the conversion
		// always has a table. A numeric value that does not parse throws out of this method after
		// the fields converted before it have already been updated.
		loadSettings();
		// Table toString prints only the table's own entries, so values served through the
		// defaults layer do not appear in this line.
		LOG.info("Using baselining debug configuration " + activeSettings.toString());
	}

	/**
	 * Try to load settings from the properties file.
	 *
	 * @param hiddenPropertiesFile The file to load settings from.
	 */
	private void loadFromFile(File hiddenPropertiesFile) {
		FileInputStream settingsFileInputStream = null;

		try {
			settingsFileInputStream = new FileInputStream(hiddenPropertiesFile);
			// Layered on defaultSettings so keys absent from the file still resolve when
			// loadSettings reads them.
			final SortedKeysProperties loaded = new SortedKeysProperties(defaultSettings);

			loaded.load(settingsFileInputStream);
			// Closed here and again in the finally block; closing an already closed
			// FileInputStream has no effect.
			settingsFileInputStream.close();
			activeSettings = loaded;
			// Recorded before the version check. If the file is then rewritten, storeSettings
			// records the newer time.
			settingsFileLastModified = hiddenPropertiesFile.lastModified();

			// For example, a file without the version key reads as 0, which differs from 23, so
			// the file is reset. A non-numeric version throws into the catch below, and the values
			// already loaded stay active.
			if (isFileVersionOutdated(loaded)) {
				// storeSettings replaces activeSettings with a fresh table holding only defaults,
				// so every value read from the outdated file is dropped.
				storeSettings(hiddenPropertiesFile, false);
			}
			// Adds the current version to whichever table is now active; a table just written by
			// storeSettings already holds it.
			activeSettings.setProperty(KEY_FILE_FORMAT_VERSION, String.valueOf(FILE_FORMAT_VERSION));
		} catch (Exception e) {
			LOG.warning("failed to load baselining settings - " + ExceptionHelper.getMessage(e));
			// Falls back to pure defaults only if nothing was loaded yet, for example when the
			// file could not be opened. A failure after the assignment above keeps the loaded
			// table.
			if (activeSettings == null) {
				activeSettings = new SortedKeysProperties(defaultSettings);
			}
		} finally {
			if (settingsFileInputStream != null) {
				try {
					settingsFileInputStream.close();
				} catch (Exception e) {
					LOG.warning("failed to load baselining settings - " + ExceptionHelper.getMessage(e));
				}
			}
		}
	}

	/**
	 * Check the loaded properties for file version mismatch.
	 *
	 * @param props The loaded properties.
	 * @return True if the expected version differs from the version key in the properties, false otherwise.
	 */
	private boolean isFileVersionOutdated(Properties props) {
		// A missing key reads as "0" and always counts as outdated, and a non-numeric value makes
		// Integer.valueOf throw to the caller.
		final int fileFormatVersion = Integer.valueOf(props.getProperty(KEY_FILE_FORMAT_VERSION, "0"));
		return fileFormatVersion != FILE_FORMAT_VERSION;
	}

	/**
	 * Store all defaults in the properties file.
	 *
	 * @param hiddenPropertiesFile The file to write the settings to.
	 * @param isCreation Flag whether the method has to create a new file (true) or reset an existing one (false, because of file version update).
	 */
	private void storeSettings(File hiddenPropertiesFile, boolean isCreation) {
		// A plain table without a defaults layer, so every default is copied in as its own entry
		// and written out by store.
		SortedKeysProperties properties = new SortedKeysProperties();

		for (String key : defaultSettings.stringPropertyNames()) {
			properties.setProperty(key, defaultSettings.getProperty(key));
		}
		properties.setProperty(KEY_FILE_FORMAT_VERSION, String.valueOf(FILE_FORMAT_VERSION));

		FileOutputStream settingsFileOutputStream = null;

		try {
			settingsFileOutputStream = new FileOutputStream(hiddenPropertiesFile);
			// Becomes the header comment of the written file, telling apart a first creation from
			// a reset.
			String changesLogComment = (isCreation) ? "created with defaults" : "reset to defaults because of file version upgrade";
			properties.store(settingsFileOutputStream, "Configuration settings for baselining (" + changesLogComment + ")");
			settingsFileOutputStream.flush();
			settingsFileOutputStream.close();
			// Taking the time of the file just written keeps the next refresh from reloading it.
			settingsFileLastModified = hiddenPropertiesFile.lastModified();
		} catch (Exception e) {
			LOG.warning("failed to store baselining settings - " + ExceptionHelper.getMessage(e));
		} finally {
			if (settingsFileOutputStream != null) {
				try {
					settingsFileOutputStream.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		// Assigned even if writing failed, so loadSettings always finds a complete defaults table.
		// After a failed write, the file is still missing or stale and the next refresh tries
		// again.
		activeSettings = properties;
	}

	/**
	 * Helper function to convert the settings from {@link #activeSettings} to numerical and boolean values.
	 */
	private void loadSettings() {
		// Each lookup goes through the table's own entries first and then its defaults layer, if
		// it has one. The conversions run in this order and stop at the first value that fails to
		// parse.
		refreshConfigSeconds = Long.valueOf(activeSettings.getProperty(KEY_REFRESH_CONFIG_SECONDS));
		baselineMinimumUpdateIntervalSeconds = Long.valueOf(activeSettings.getProperty(KEY_BASELINE_MIN_UPDATE_INTERVAL));
		baselineUpdateIntervalPoc = Long.valueOf(activeSettings.getProperty(KEY_BASELINE_UPDATE_INTERVAL_POC));
		incidentMinimumDurationMinutes = Integer.valueOf(activeSettings.getProperty(KEY_INCIDENT_MIN_DURATION));
		incidentMinimumViolations = Integer.valueOf(activeSettings.getProperty(KEY_INCIDENT_MIN_VIOLATIONS));
		// Boolean.valueOf yields true only for "true" in any letter case; any other text,
		// including a misspelling, becomes false without an error.
		baselineIncidentDebugInfo = Boolean.valueOf(activeSettings.getProperty(KEY_INCIDENT_DEBUG_INFO));
		logBaselineUpdatesFailed = Boolean.valueOf(activeSettings.getProperty(KEY_LOG_UPDATES_FAILED));
		logBaselineUpdatesSuccess = Boolean.valueOf(activeSettings.getProperty(KEY_LOG_UPDATES_SUCCESS));
		logBaselineUpdatesSummary = Boolean.valueOf(activeSettings.getProperty(KEY_LOG_UPDATES_SUMMARY));
		logBaselineUpdatePreempted = Boolean.valueOf(activeSettings.getProperty(KEY_LOG_UPDATE_PREEMPTED));
		logViolationChange = Boolean.valueOf(activeSettings.getProperty(KEY_LOG_VIOLATION_CHANGE));
		logIncidentChange = Boolean.valueOf(activeSettings.getProperty(KEY_LOG_INCIDENT_CHANGE));
		logDetailedPercentiles = Boolean.valueOf(activeSettings.getProperty(KEY_LOG_DETAILED_PERCENTILES));
		logViolationDetails = Boolean.valueOf(activeSettings.getProperty(KEY_LOG_VIOLATION_DETAILS));
		binomMinimumObservCount = Long.valueOf(activeSettings.getProperty(KEY_BINOM_MIN_OBSERV_COUNT));
		// Double.valueOf accepts decimal or exponent forms such as "0.99" or "9.9e-1", and throws
		// on anything else.
		binomTestConfidence = Double.valueOf(activeSettings.getProperty(KEY_BINOM_CONFIDENCE));
		binomTestMoreDataConfidence = Double.valueOf(activeSettings.getProperty(KEY_BINOM_CONFIDENCE_MORE_DATA));
		binomTestMinimumViolationAbsolute = Double.valueOf(activeSettings.getProperty(KEY_BINOM_MIN_VIOLATION_ABSOLUTE));
		binomTestMinimumViolationRelative = Double.valueOf(activeSettings.getProperty(KEY_BINOM_MIN_VIOLATION_RELATIVE));
		ksMinimumObservCount = Long.valueOf(activeSettings.getProperty(KEY_KS_MIN_OBSERV_COUNT));
		ksTestConfidence = Double.valueOf(activeSettings.getProperty(KEY_KS_CONFIDENCE));
		ksMinimumViolationP50Absolute = Double.valueOf(activeSettings.getProperty(KEY_KS_MIN_VIOLATION_P50_ABSOLUTE));
		ksMinimumViolationP50Relative = Double.valueOf(activeSettings.getProperty(KEY_KS_MIN_VIOLATION_P50_RELATIVE));
		ksMinimumViolationP50Quantile = Double.valueOf(activeSettings.getProperty(KEY_KS_MIN_VIOLATION_P50_QUANTILE));
		ksMinimumViolationP90Absolute = Double.valueOf(activeSettings.getProperty(KEY_KS_MIN_VIOLATION_P90_ABSOLUTE));
		ksMinimumViolationP90Relative = Double.valueOf(activeSettings.getProperty(KEY_KS_MIN_VIOLATION_P90_RELATIVE));
		ksMinimumViolationP90Quantile = Double.valueOf(activeSettings.getProperty(KEY_KS_MIN_VIOLATION_P90_QUANTILE));
		ksSignificanceThreshold = Double.valueOf(activeSettings.getProperty(KEY_KS_SIGNIFICANCE_THRESHOLD));
		ksLogRetestDetails = Boolean.valueOf(activeSettings.getProperty(KEY_KS_LOG_RETEST_DETAILS));
		poissonMinimumLoad = Double.valueOf(activeSettings.getProperty(KEY_POISSON_MIN_LOAD));
		poissonMinimumViolation = Double.valueOf(activeSettings.getProperty(KEY_POISSON_MIN_VIOLATION));
		poissonLoadSmoothing = Double.valueOf(activeSettings.getProperty(KEY_POISSON_LOAD_SMOOTHING));
		poissonConfidence = Double.valueOf(activeSettings.getProperty(KEY_POISSON_CONFIDENCE));
		chartCacheAggregateContent = Boolean.valueOf(activeSettings.getProperty(KEY_CHART_AGGREGATE_CONTENT));
		chartCacheAggregateResponse = Boolean.valueOf(activeSettings.getProperty(KEY_CHART_AGGREGATE_RESPONSE));
	}

	/**
	 * Reset all settings to default values.
	 */
	public void resetToDefaults() {
		// The new table has no own entries, so every value comes from the defaults layer. Neither
		// the file nor the recorded timestamp changes, so the next refresh keeps these defaults
		// until the file's modification time changes.
		activeSettings = new SortedKeysProperties(defaultSettings);
		loadSettings();
	}

	/**
	 * Enable all debug messages that help to trace any internal events.
	 */
	public void enableFullDebugMode() {
		// Only the fields change, not activeSettings. The next loadSettings, run by a reload after
		// the file changes or by resetToDefaults, overwrites these switches with the configured
		// values.
		baselineIncidentDebugInfo = true;
		logBaselineUpdatesFailed = true;
		logBaselineUpdatesSuccess = true;
		logBaselineUpdatesSummary = true;
		logBaselineUpdatePreempted = true;
		logViolationChange = true;
		logIncidentChange = true;
		logDetailedPercentiles = true;
		logViolationDetails = true;
		ksLogRetestDetails = true;
	}
}
