package com.dynatrace.diagnostics.server.shared.baseline;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import org.apache.commons.lang3.exception.CloneFailedException;

/**
 * <p>
 * Encapsulates these baselining configuration properties:
 * <ul>
 * <li><strong>alertingEnabled</strong>: specifies whether alerting is enabled.
 * <li><strong>lastBaselineResetTimestamp</strong>: states when the baseline was reset the last time.
 * <li><strong>staticThreshold50</strong>: static threshold for the median response time. By default, set to
 * {@link #DEFAULT_VIOLATION}.
 * <li><strong>staticThreshold90</strong>: static threshold for the 90th percentile response time. By default, set to
 * {@link #DEFAULT_VIOLATION}.
 * <li><strong>staticThresholdError</strong>: static threshold for the failure rate. By default, set to
 * {@link #DEFAULT_VIOLATION}.
 * <li><strong>minimumIncidentDuration</strong>: minimum incident duration in minutes; {@link #DEFAULT_DURATION}
 * means the value of the hidden configuration is used.
 * </ul>
 * </p>
 */
@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class BaseliningConfigurationPerSplitting implements StatefulObjectInterface, Cloneable {

	// memento keys
	private static final String KEY_STATIC_THRESHOLD_ERROR = "staticThresholdError";
	private static final String KEY_MINIMUM_INCIDENT_DURATION = "minimumIncidentDuration";
	private static final String KEY_STATIC_THRESHOLD_90 = "staticThreshold90";
	private static final String KEY_STATIC_THRESHOLD_50 = "staticThreshold50";
	private static final String KEY_ALERTING_ENABLED = "alertingEnabled";
	private static final String KEY_LAST_BASELINE_RESET_TIMESTAMP = "lastBaselineResetTimestamp";

	
	/**
	 * These are plain statics, not constants. They must stay above DEFAULT and the field
	 * initialisers that read them, or those would see 0 instead of -1.
	 */
	public static long DEFAULT_TIMESTAMP = -1L;
	public static int DEFAULT_DURATION = -1;
	public static double DEFAULT_VIOLATION = -1d;

	/**
	 * This shared instance is what nonNullConfiguration returns for null. The with methods copy
	 * it, so it is not changed through them.
	 */
	public static final BaseliningConfigurationPerSplitting DEFAULT = new BaseliningConfigurationPerSplitting();

	private long lastBaselineResetTimestamp = DEFAULT_TIMESTAMP;
	/**
	 * Alerting defaults to on, and it stays on when restoring from a memento that lacks the key.
	 */
	private boolean alertingEnabled = true;
	private double staticThreshold50 = DEFAULT_VIOLATION;
	private double staticThreshold90 = DEFAULT_VIOLATION;
	private double staticThresholdError = DEFAULT_VIOLATION;	
	private int minimumIncidentDuration = DEFAULT_DURATION;

	/**
	 * Empty constructor, see fields directly for their default values.
	 */
	public BaseliningConfigurationPerSplitting() {
	}

	/**
	 * Constructs a new object with all properties set.
	 *
	 * @param lastBaselineResetTimestamp the last baseline reset timestamp
	 * @param alertingEnabled specifies whether alerting is enabled
	 * @param staticThreshold50 the static threshold for P50 percentile
	 * @param staticThreshold90 the static threshold for P90 percentile
	 * @param staticThresholdError the static threshold for error
	 * @param minimumIncidentDuration minimum duration for an incident
	 */
	public BaseliningConfigurationPerSplitting(
			long lastBaselineResetTimestamp,
			boolean alertingEnabled,
			double staticThreshold50,
			double staticThreshold90,
			double staticThresholdError,
			int minimumIncidentDuration) {
		// Values are stored as given, sentinels included. Unlike BaseliningConfiguration, nothing
		// here is mapped to a sentinel, so only -1 passed in means "not set".
		this.lastBaselineResetTimestamp = lastBaselineResetTimestamp;
		this.alertingEnabled = alertingEnabled;
		this.staticThreshold50 = staticThreshold50;
		this.staticThreshold90 = staticThreshold90;		
		this.staticThresholdError = staticThresholdError;
		this.minimumIncidentDuration = minimumIncidentDuration;
	}

	
	/**
	 * Creates put operations for the current state of this configuration to be stored in Memento.
	 *
	 * @param memento		The {@link MementoInterface} to put on.
	 * @param cache		The {@link MementoCacheInterface} used to cache objects.
	 */
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Every field is written, sentinels included, so the memento always carries all six keys.
		memento.putLong(KEY_LAST_BASELINE_RESET_TIMESTAMP, lastBaselineResetTimestamp);
		memento.putBoolean(KEY_ALERTING_ENABLED, alertingEnabled);
		memento.putDouble(KEY_STATIC_THRESHOLD_50, staticThreshold50);
		memento.putDouble(KEY_STATIC_THRESHOLD_90, staticThreshold90);		
		memento.putDouble(KEY_STATIC_THRESHOLD_ERROR, staticThresholdError);
		memento.putInteger(KEY_MINIMUM_INCIDENT_DURATION, minimumIncidentDuration);
	}

	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		// An absent key keeps the instance's current value, not a fixed default. On a fresh
		// instance that is the field initialiser, so for example alertingEnabled stays true.
		lastBaselineResetTimestamp = memento.getLong(KEY_LAST_BASELINE_RESET_TIMESTAMP, lastBaselineResetTimestamp);
		alertingEnabled = memento.getBoolean(KEY_ALERTING_ENABLED, alertingEnabled);	
		staticThreshold50 = memento.getDouble(KEY_STATIC_THRESHOLD_50, staticThreshold50);
		staticThreshold90 = memento.getDouble(KEY_STATIC_THRESHOLD_90, staticThreshold90);
		staticThresholdError = memento.getDouble(KEY_STATIC_THRESHOLD_ERROR, staticThresholdError);
		minimumIncidentDuration = memento.getInteger(KEY_MINIMUM_INCIDENT_DURATION, minimumIncidentDuration);
	}

	/**
	 * Internal method, should only be used in this class. (Or derived classes, if there are
	 * any).
	 * @return the shallow cloned object.
	 */
	@Override
	protected BaseliningConfigurationPerSplitting clone() {
		try {
			return (BaseliningConfigurationPerSplitting) super.clone();
		} catch (CloneNotSupportedException cnse) {
			// CloneFailedException is unchecked, so the with methods need no handling. Since the
			// class implements Cloneable, this branch is not expected to run.
			throw new CloneFailedException("clone failed unexpectedly", cnse);
		}
	}

	/**
	 * Returns a modified copy of this configuration where {@link #lastBaselineResetTimestamp} is changed.
	 *
	 * @param lastBaselineResetTimestamp the timestamp when baselining has been reset since
	 * @return a configuration as a copy
	 */
	public BaseliningConfigurationPerSplitting withBaselineReset(long lastBaselineResetTimestamp) {
		// Shallow clone; all fields are primitives, so the copy is independent and this instance
		// stays unchanged.
		BaseliningConfigurationPerSplitting result = this.clone();
		result.lastBaselineResetTimestamp = lastBaselineResetTimestamp;
		return result;
	}

	/**
	 * Returns a modified copy of this configuration where {@link #alertingEnabled} is changed.
	 *
	 * @param alertingEnabled specifies if alerting is enabled or disabled
	 * @return a configuration as a copy
	 */
	public BaseliningConfigurationPerSplitting withAlertingEnabled(boolean alertingEnabled) {
		BaseliningConfigurationPerSplitting result = this.clone();
		result.alertingEnabled = alertingEnabled;
		return result;
	}

	/**
	 * Returns a modified copy of this configuration where {@link #minimumIncidentDuration} is changed.
	 *
	 * @param minimumIncidentDuration the minimum duration for an incident in minutes
	 * @return a configuration as a copy
	 */
	public BaseliningConfigurationPerSplitting withMinimumIncidentDuration(int minimumIncidentDuration) {
		BaseliningConfigurationPerSplitting result = this.clone();
		result.minimumIncidentDuration = minimumIncidentDuration;
		return result;
	}

	/**
	 * Returns a modified copy of this configuration where {@link #staticThresholdError} is changed.
	 *
	 * @param staticThresholdError threshold for the error rate
	 * @return a configuration as a copy
	 */
	public BaseliningConfigurationPerSplitting withStaticThresholdError(double staticThresholdError) {
		BaseliningConfigurationPerSplitting result = this.clone();
		result.staticThresholdError = staticThresholdError;
		return result;
	}

	/**
	 * Returns a modified copy of this configuration where {@link #staticThreshold50} and {@link #staticThreshold90} is changed.
	 *
	 * @param staticThreshold50 the static threshold for P50 percentile
	 * @param staticThreshold90 the static threshold for P90 percentile
	 * @return a configuration as a copy
	 */
	public BaseliningConfigurationPerSplitting withStaticThresholdResponseTime(double staticThreshold50, double staticThreshold90) {
		BaseliningConfigurationPerSplitting result = this.clone();
		result.staticThreshold50 = staticThreshold50;
		result.staticThreshold90 = staticThreshold90;
		return result;
	}

	public String getMementoTypeId() {
		return "baseliningconfiguration";
	}

	/**
	 * @return the last time when the baselining state was reset
	 */
	public long getLastBaselineResetTimestamp() {
		return lastBaselineResetTimestamp;
	}

	/**
	 * @return specifies if alerting is enabled
	 */
	public boolean isAlertingEnabled() {
		return alertingEnabled;
	}

	/**
	 * @return the static threshold for the percentile 50
	 */
	public double getStaticThreshold50() {
		// Returned as is; -1 (DEFAULT_VIOLATION) is not resolved to any fallback here.
		return staticThreshold50;
	}

	/**
	 * @return the static threshold for the percentile 90
	 */
	public double getStaticThreshold90() {
		return staticThreshold90;
	}

	/**
	 * @return the error rate threshold
	 */
	public double getStaticThresholdError() {
		return staticThresholdError;
	}

	/**
	 * User may want to use the default (hidden) setting or want to override it
	 * This method gets the effective minimum thus taking it into account
	 * the hidden configuration
	 * @return minimum incident duration in minutes
	 */
	public int getEffectiveMinimumIncidentDurationInMinutes() {
		// Only the -1 sentinel falls back to the hidden value; 0 and every other value are
		// returned as set. For example, -1 gives HIDDEN's minutes and 5 gives 5.
		return minimumIncidentDuration == DEFAULT_DURATION
				? BaseliningConfiguration.HIDDEN.getBaselineIncidentMinimumDurationMinutes()
						: minimumIncidentDuration;
	}

	/**
	 * User may only want to preserve his override, not the effective minimal
	 * @return minimum incident duration in minutes
	 */
	public int getMinimumIncidentDurationInMinutes() {
		// Returns -1 when no override is set, so passing this value back to
		// withMinimumIncidentDuration keeps the fallback to the hidden value.
		return minimumIncidentDuration;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses. The long and double terms fold the
		// high and low halves the way Long.hashCode does.
		result = prime * result + ((alertingEnabled) ? 1231 : 1237);
		result = prime * result + (int) (lastBaselineResetTimestamp ^ (lastBaselineResetTimestamp >>> 32));
		result = prime * result + (minimumIncidentDuration);
		long temp;
		temp = Double.doubleToLongBits(staticThreshold50);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(staticThreshold90);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(staticThresholdError);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BaseliningConfigurationPerSplitting other = (BaseliningConfigurationPerSplitting) obj;
		// Compares raw fields. A sentinel duration and an explicit one equal to the hidden minutes
		// are not equal here, unlike BaseliningConfiguration, which compares resolved values.
		if (alertingEnabled != other.alertingEnabled)
			return false;
		if (lastBaselineResetTimestamp != other.lastBaselineResetTimestamp)
			return false;
		if (minimumIncidentDuration != other.minimumIncidentDuration)
			return false;
		// doubleToLongBits makes NaN equal to NaN and makes 0.0 differ from -0.0, matching
		// hashCode.
		if (Double.doubleToLongBits(staticThreshold50) != Double.doubleToLongBits(other.staticThreshold50))
			return false;
		if (Double.doubleToLongBits(staticThreshold90) != Double.doubleToLongBits(other.staticThreshold90))
			return false;
		if (Double.doubleToLongBits(staticThresholdError) != Double.doubleToLongBits(other.staticThresholdError))
			return false;	
		return true;
	}
	
	/**
	 * Returns the given non-null {@link BaseliningConfigurationPerSplitting}, or the default if it's null.
	 *
	 * @param baseliningConfigurationPerSplitting the input {@link BaseliningConfigurationPerSplitting} (may be null)
	 * @return a non-null {@link BaseliningConfigurationPerSplitting} object
	 */
	public static final BaseliningConfigurationPerSplitting nonNullConfiguration(final BaseliningConfigurationPerSplitting baseliningConfigurationPerSplitting) {
		return baseliningConfigurationPerSplitting == null ? BaseliningConfigurationPerSplitting.DEFAULT : baseliningConfigurationPerSplitting; 
	}
}
