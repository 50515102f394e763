/*
 * Holds the thresholds for the Kolmogorov-Smirnov and binomial tests plus a baseline reset
 * timestamp. Each value is stored in encoded form, where -1 means "same as the hidden
 * configuration". Constructors and the with* copy methods encode incoming values against HIDDEN,
 * and the getters decode them back. saveState writes only non-sentinel values to a Memento, and
 * restoreState reads any missing key back as the sentinel, so an all-default instance round-trips
 * through an empty Memento. The with* methods clone this object, change only the clone and leave
 * this instance unchanged.
 */
package com.dynatrace.diagnostics.server.shared.baseline;

import com.dynatrace.diagnostics.core.threshold.KsTestConfigurationInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.types.purepath.BaseliningConfigurationInterface;
import com.dynatrace.diagnostics.core.threshold.BinomTestConfigurationInterface;
import com.dynatrace.diagnostics.util.ObjectUtil;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * <p>
 * Encapsulates these baselining configuration properties:
 * <ul>
 * <li><strong>lastBaselineResetTimestamp</strong>: states when the baseline was reset the last time.
 * <li>The <strong>Kolmogorov-Smirnov test</strong> at both P50 and P90 percentiles can be configured for:
 * <ul>
 * <li>minimum violation absolute (<strong>ksTestMinimumViolationP90Absolute</strong> or
 * <strong>ksTestMinimumViolationP50Absolute</strong> depending on percentile)
 * <li>minimum violation relative (<strong>ksTestMinimumViolationP90Relative</strong> or
 * <strong>ksTestMinimumViolationP50Relative</strong> depending on percentile)
 * </ul>
 * <li>The <strong>Binomial test</strong> has parameters to manage:
 * <ul>
 * <li>minimum violation absolute (<strong>binomTestMinimumViolationAbsolute</strong>)
 * <li>minimum violation relative (<strong>binomTestMinimumViolationRelative</strong>)
 * </ul>
 * </ul>
 * Values equal to those of the hidden configuration (or a zero timestamp) are stored as {@link #DEFAULT_VIOLATION}
 * (or {@link #DEFAULT_TIMESTAMP}) and are not written to the Memento; the getters then fall back to the hidden
 * configuration.
 * </p>
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class BaseliningConfiguration implements
		KsTestConfigurationInterface,
		StatefulObjectInterface,
		BaseliningConfigurationInterface,
		BinomTestConfigurationInterface,
		Cloneable {

	// memento keys
	private static final String KEY_LAST_BASELINE_RESET_TIMESTAMP = "lastBaselineResetTimestamp";
	// Each key names one persisted field. Renaming a string would leave values saved under the old
	// key unread, and restoreState would then fall back to the sentinel for that field.
	private static final String KEY_KS_TEST_MINIMUM_VIOLATION_P50_ABSOLUTE = "ksTestMinimumViolationP50Absolute";
	private static final String KEY_KS_TEST_MINIMUM_VIOLATION_P50_RELATIVE = "ksTestMinimumViolationP50Relative";
	private static final String KEY_KS_TEST_MINIMUM_VIOLATION_P90_ABSOLUTE = "ksTestMinimumViolationP90Absolute";
	private static final String KEY_KS_TEST_MINIMUM_VIOLATION_P90_RELATIVE = "ksTestMinimumViolationP90Relative";
	private static final String KEY_BINOM_TEST_MINIMUM_VIOLATION_ABSOLUTE = "binomTestMinimumViolationAbsolute";
	private static final String KEY_BINOM_TEST_MINIMUM_VIOLATION_RELATIVE = "binomTestMinimumViolationRelative";

	// Sentinel for "timestamp not set". It is compared with == in resolveTimestamp,
	// encodeTimestamp and putTimestampIfSet, so a real timestamp of -1 cannot be told apart from
	// an unset one.
	public static long DEFAULT_TIMESTAMP = -1L;
	// Sentinel for "violation not set". Because resolveViolation maps it to HIDDEN's value,
	// passing -1 to a constructor or with* method is read back as HIDDEN's value, not as -1.
	public static double DEFAULT_VIOLATION = -1d;

	// Declared after the two sentinels so the no-argument constructor sees -1 during class
	// initialization. That constructor never touches HIDDEN, which is still null at this point;
	// building DEFAULT with an encoding constructor here would throw NullPointerException.
	public static final BaseliningConfiguration DEFAULT = new BaseliningConfiguration();
	public static final BaseliningHiddenConfiguration HIDDEN = new BaseliningHiddenConfiguration();

	// Encoded form: DEFAULT_TIMESTAMP when unset or when 0 was supplied. Read it through
	// getLastBaselineResetTimestamp rather than directly.
	private long lastBaselineResetTimestamp;

	// Each violation field holds either a user value or DEFAULT_VIOLATION when the value matched
	// HIDDEN's. For example, if HIDDEN returned 0.2 here, passing 0.2 stores -1 and passing 0.3
	// stores 0.3, and the getter yields 0.2 or 0.3 respectively.
	private double ksTestMinimumViolationP50Absolute;
	private double ksTestMinimumViolationP50Relative;
	private double ksTestMinimumViolationP90Absolute;
	private double ksTestMinimumViolationP90Relative;
	private double binomTestMinimumViolationAbsolute;
	private double binomTestMinimumViolationRelative;

    /**
	 * Configuration constructor for all properties (except for hidden ones).
	 */
	public BaseliningConfiguration(
			long lastBaselineResetTimestamp, double ksTestMinimumViolationP50Absolute,
			double ksTestMinimumViolationP50Relative, double ksTestMinimumViolationP90Absolute,
			double ksTestMinimumViolationP90Relative, double binomTestMinimumViolationAbsolute,
			double binomTestMinimumViolationRelative) {

		// A 0 timestamp is encoded as the sentinel. Through the getter it then reads as DEFAULT's
		// stored timestamp, which is -1 because DEFAULT comes from the no-argument constructor.
		this.lastBaselineResetTimestamp = encodeTimestamp(lastBaselineResetTimestamp, 0L);

		// Encoding reads HIDDEN, so this constructor can only run once HIDDEN is initialized. Each
		// field is encoded against its own HIDDEN counterpart, never against another field's.
		this.ksTestMinimumViolationP50Absolute = encodeViolation(ksTestMinimumViolationP50Absolute, HIDDEN.getKsTestMinimumViolationP50Absolute());
		this.ksTestMinimumViolationP50Relative = encodeViolation(ksTestMinimumViolationP50Relative, HIDDEN.getKsTestMinimumViolationP50Relative());

		this.ksTestMinimumViolationP90Absolute = encodeViolation(ksTestMinimumViolationP90Absolute, HIDDEN.getKsTestMinimumViolationP90Absolute());
		this.ksTestMinimumViolationP90Relative = encodeViolation(ksTestMinimumViolationP90Relative, HIDDEN.getKsTestMinimumViolationP90Relative());

		this.binomTestMinimumViolationAbsolute = encodeViolation(binomTestMinimumViolationAbsolute, HIDDEN.getBinomTestMinimumViolationAbsolute());
		this.binomTestMinimumViolationRelative = encodeViolation(binomTestMinimumViolationRelative, HIDDEN.getBinomTestMinimumViolationRelative());
	}

    /**
     * Constructs a new baseline configuration. Sets all shared properties to {@link #DEFAULT_TIMESTAMP}
     * for the timestamp and {@link #DEFAULT_VIOLATION} for any violation.
     */
	public BaseliningConfiguration() {
		// Every field starts at its sentinel, so every violation getter of such an instance
		// returns HIDDEN's value, the timestamp getter returns -1, and saveState writes nothing.
		this.lastBaselineResetTimestamp = DEFAULT_TIMESTAMP;
		this.ksTestMinimumViolationP50Absolute = DEFAULT_VIOLATION;
		this.ksTestMinimumViolationP50Relative = DEFAULT_VIOLATION;
		this.ksTestMinimumViolationP90Absolute = DEFAULT_VIOLATION;
		this.ksTestMinimumViolationP90Relative = DEFAULT_VIOLATION;
		this.binomTestMinimumViolationAbsolute = DEFAULT_VIOLATION;
		this.binomTestMinimumViolationRelative = DEFAULT_VIOLATION;
	}

	/**
	 * Constructs a new configuration with the violations of the given one and a new reset timestamp.
	 */
	public BaseliningConfiguration(long lastBaselineResetTimestamp, BaseliningConfiguration configuration) {
		// Reads the raw encoded fields of configuration, not its getters, and re-encodes them
		// against HIDDEN. A sentinel always stays a sentinel, since -1 either matches HIDDEN and
		// maps to -1 or is kept unchanged. A null configuration throws NullPointerException at the
		// first field access.
		this.lastBaselineResetTimestamp = encodeTimestamp(lastBaselineResetTimestamp, 0L);

		this.ksTestMinimumViolationP50Absolute = encodeViolation(configuration.ksTestMinimumViolationP50Absolute,
				HIDDEN.getKsTestMinimumViolationP50Absolute());
		this.ksTestMinimumViolationP50Relative = encodeViolation(configuration.ksTestMinimumViolationP50Relative,
				HIDDEN.getKsTestMinimumViolationP50Relative());

		this.ksTestMinimumViolationP90Absolute = encodeViolation(configuration.ksTestMinimumViolationP90Absolute,
				HIDDEN.getKsTestMinimumViolationP90Absolute());
		this.ksTestMinimumViolationP90Relative = encodeViolation(configuration.ksTestMinimumViolationP90Relative,
				HIDDEN.getKsTestMinimumViolationP90Relative());

		this.binomTestMinimumViolationAbsolute = encodeViolation(configuration.binomTestMinimumViolationAbsolute,
				HIDDEN.getBinomTestMinimumViolationAbsolute());
		this.binomTestMinimumViolationRelative = encodeViolation(configuration.binomTestMinimumViolationRelative,
				HIDDEN.getBinomTestMinimumViolationRelative());
	}

	// Returns a copy that differs only in the timestamp, with the same 0-to-sentinel encoding the
	// constructors apply.
	public BaseliningConfigurationInterface withBaselineResetTimestamp(long lastBaselineResetTimestamp) {
		BaseliningConfiguration configuration = this.clone();
		configuration.lastBaselineResetTimestamp = encodeTimestamp(lastBaselineResetTimestamp, 0L);
		return configuration;
	}

	// Replaces both binomial values together, each encoded against its own HIDDEN counterpart. The
	// KS values and the timestamp are carried over unchanged from this instance.
	public BaseliningConfigurationInterface withBinomViolations(double binomTestMinimumViolationAbsolute, double binomTestMinimumViolationRelative) {
		BaseliningConfiguration configuration = this.clone();
		configuration.binomTestMinimumViolationAbsolute = encodeViolation(
				binomTestMinimumViolationAbsolute, HIDDEN.getBinomTestMinimumViolationAbsolute());
		configuration.binomTestMinimumViolationRelative = encodeViolation(
				binomTestMinimumViolationRelative, HIDDEN.getBinomTestMinimumViolationRelative());
		return configuration;
	}

	// Same pattern for the P50 pair: only these two fields change on the clone.
	public BaseliningConfigurationInterface withKs50Violations(double ksTestMinimumViolationP50Absolute, double ksTestMinimumViolationP50Relative) {
		BaseliningConfiguration configuration = this.clone();
		configuration.ksTestMinimumViolationP50Absolute = encodeViolation(
				ksTestMinimumViolationP50Absolute, HIDDEN.getKsTestMinimumViolationP50Absolute());
		configuration.ksTestMinimumViolationP50Relative = encodeViolation(
				ksTestMinimumViolationP50Relative, HIDDEN.getKsTestMinimumViolationP50Relative());
		return configuration;
	}

	// Same pattern for the P90 pair: only these two fields change on the clone.
	public BaseliningConfigurationInterface withKs90Violations(double ksTestMinimumViolationP90Absolute, double ksTestMinimumViolationP90Relative) {
		BaseliningConfiguration configuration = this.clone();
		configuration.ksTestMinimumViolationP90Absolute = encodeViolation(
				ksTestMinimumViolationP90Absolute, HIDDEN.getKsTestMinimumViolationP90Absolute());
		configuration.ksTestMinimumViolationP90Relative = encodeViolation(
				ksTestMinimumViolationP90Relative, HIDDEN.getKsTestMinimumViolationP90Relative());
		return configuration;
	}

	@Override
	public BaseliningConfiguration clone() {
		// A shallow copy is enough because every instance field is primitive, so the clone shares
		// no state with this object. Object.clone only throws for classes that do not implement
		// Cloneable, and this class implements it.
		try {
			return (BaseliningConfiguration) super.clone();
		} catch (CloneNotSupportedException cnse) {
			return null;
		}
	}

	@Override
	public long getLastBaselineResetTimestamp() {
		// An unset timestamp resolves against DEFAULT's raw field, which holds DEFAULT_TIMESTAMP.
		// Unlike the violations, an unset timestamp therefore returns -1 rather than a value from
		// HIDDEN.
		return resolveTimestamp(this.lastBaselineResetTimestamp, DEFAULT.lastBaselineResetTimestamp);
	}

	@Override
	public double getKsTestConfidence() {
		// Confidence and significance settings have no per-instance field. Every call delegates to
		// HIDDEN, so equals and hashCode ignore them.
		return HIDDEN.getKsTestConfidence();
	}

	@Override
	public double getKsTestMinimumViolationP50Absolute() {
		// Decodes the stored value: the sentinel yields HIDDEN's current value, so any change in
		// what HIDDEN returns changes what every unset instance reports.
		return resolveViolation(this.ksTestMinimumViolationP50Absolute, HIDDEN.getKsTestMinimumViolationP50Absolute());
	}

	@Override
	public double getKsTestMinimumViolationP50Relative() {
		return resolveViolation(this.ksTestMinimumViolationP50Relative, HIDDEN.getKsTestMinimumViolationP50Relative());
	}

	@Override
	public double getKsTestMinimumViolationP90Absolute() {
		return resolveViolation(this.ksTestMinimumViolationP90Absolute, HIDDEN.getKsTestMinimumViolationP90Absolute());
	}

	@Override
	public double getKsTestMinimumViolationP90Relative() {
		return resolveViolation(this.ksTestMinimumViolationP90Relative, HIDDEN.getKsTestMinimumViolationP90Relative());
	}

	@Override
	public double getKsTestSignificanceThreshold() {
		return HIDDEN.getKsTestSignificanceThreshold();
	}

	@Override
	public double getBinomTestConfidence() {
		return HIDDEN.getBinomTestConfidence();
	}

	@Override
	public double getBinomTestMoreDataConfidence() {
		return HIDDEN.getBinomTestMoreDataConfidence();
	}

	@Override
	public double getBinomTestMinimumViolationAbsolute() {
		return resolveViolation(this.binomTestMinimumViolationAbsolute, HIDDEN.getBinomTestMinimumViolationAbsolute());
	}

	@Override
	public double getBinomTestMinimumViolationRelative() {
		return resolveViolation(this.binomTestMinimumViolationRelative, HIDDEN.getBinomTestMinimumViolationRelative());
	}

	/**
	 * Creates put operations for the current state of this configuration to be stored in Memento. Only values
	 * that differ from the defaults are written.
	 *
	 * @param memento		The {@link MementoInterface} to put on.
	 * @param cache		The {@link MementoCacheInterface} used to cache objects.
	 */
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Sentinel values are skipped, so only user-set values are written. restoreState relies on
		// the same sentinels as fallbacks to rebuild the skipped fields.
		putTimestampIfSet(memento, lastBaselineResetTimestamp, KEY_LAST_BASELINE_RESET_TIMESTAMP);
		putViolationIfSet(memento, ksTestMinimumViolationP50Absolute, KEY_KS_TEST_MINIMUM_VIOLATION_P50_ABSOLUTE);
		putViolationIfSet(memento, ksTestMinimumViolationP50Relative, KEY_KS_TEST_MINIMUM_VIOLATION_P50_RELATIVE);
		putViolationIfSet(memento, ksTestMinimumViolationP90Absolute, KEY_KS_TEST_MINIMUM_VIOLATION_P90_ABSOLUTE);
		putViolationIfSet(memento, ksTestMinimumViolationP90Relative, KEY_KS_TEST_MINIMUM_VIOLATION_P90_RELATIVE);
		putViolationIfSet(memento, binomTestMinimumViolationAbsolute, KEY_BINOM_TEST_MINIMUM_VIOLATION_ABSOLUTE);
		putViolationIfSet(memento, binomTestMinimumViolationRelative, KEY_BINOM_TEST_MINIMUM_VIOLATION_RELATIVE);
	}

	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache)
			throws IllegalArgumentException {
		// A missing key restores the sentinel, mirroring saveState. Values are assigned raw,
		// without encodeViolation, so a persisted value equal to HIDDEN's stays as a plain number.
		// The getters, equals and hashCode treat it the same as the sentinel.
		lastBaselineResetTimestamp = memento.getLong(KEY_LAST_BASELINE_RESET_TIMESTAMP, DEFAULT_TIMESTAMP);
		ksTestMinimumViolationP50Absolute = memento.getDouble(KEY_KS_TEST_MINIMUM_VIOLATION_P50_ABSOLUTE, DEFAULT_VIOLATION);
		ksTestMinimumViolationP50Relative = memento.getDouble(KEY_KS_TEST_MINIMUM_VIOLATION_P50_RELATIVE, DEFAULT_VIOLATION);
		ksTestMinimumViolationP90Absolute = memento.getDouble(KEY_KS_TEST_MINIMUM_VIOLATION_P90_ABSOLUTE, DEFAULT_VIOLATION);
		ksTestMinimumViolationP90Relative = memento.getDouble(KEY_KS_TEST_MINIMUM_VIOLATION_P90_RELATIVE, DEFAULT_VIOLATION);
		binomTestMinimumViolationAbsolute = memento.getDouble(KEY_BINOM_TEST_MINIMUM_VIOLATION_ABSOLUTE, DEFAULT_VIOLATION);
		binomTestMinimumViolationRelative = memento.getDouble(KEY_BINOM_TEST_MINIMUM_VIOLATION_RELATIVE, DEFAULT_VIOLATION);
	}

	public String getMementoTypeId() {
		return "baseliningconfiguration";
	}

	private long resolveTimestamp(long timestamp, long defaultTimestamp) {
		// Decoding step: the sentinel becomes the fallback and anything else passes through
		// unchanged.
		return (timestamp == DEFAULT_TIMESTAMP) ? defaultTimestamp : timestamp;
	}

	private double resolveViolation(double violation, double defaultViolation) {
		// Uses ==, so NaN never counts as the sentinel and is returned as NaN.
		return (violation == DEFAULT_VIOLATION) ? defaultViolation : violation;
	}

	private long encodeTimestamp(long lastBaselineResetTimestamp, long defaultTimestamp) {
		// Maps only the given default, 0 at every call site, to the sentinel. For example, 0
		// becomes -1, 1500 stays 1500, and -1 stays -1.
		return (lastBaselineResetTimestamp == defaultTimestamp) ? DEFAULT_TIMESTAMP : lastBaselineResetTimestamp;
	}

	private double encodeViolation(double violation, double defaultViolation) {
		// Uses an exact == match against HIDDEN's value. Both 0.0 and -0.0 match a HIDDEN value of
		// 0.0, while NaN never matches and is stored as NaN.
		return (violation == defaultViolation) ? DEFAULT_VIOLATION : violation;
	}

	private void putTimestampIfSet(MementoInterface memento, long timestamp, String key) {
		// Omitting the key, rather than writing -1, keeps the Memento free of default entries.
		// Reading it back still yields -1 through getLong's fallback.
		if (timestamp != DEFAULT_TIMESTAMP) {
			memento.putLong(key, timestamp);
		}
	}

	private void putViolationIfSet(MementoInterface memento, double violation, String key) {
		// Same omission rule as for the timestamp, applied to each violation field.
		if (violation != DEFAULT_VIOLATION) {
			memento.putDouble(key, violation);
		}
	}

	@Override
	public int hashCode() {
		// Hashes the decoded getter values rather than the raw fields, matching equals. An
		// instance holding the sentinel and one holding HIDDEN's explicit value therefore hash
		// alike.
		int hash = 1;
		hash = ObjectUtil.contributeHashCode(hash, this.getLastBaselineResetTimestamp());
		hash = ObjectUtil.contributeHashCode(hash, this.getBinomTestMinimumViolationAbsolute());
		hash = ObjectUtil.contributeHashCode(hash, this.getBinomTestMinimumViolationRelative());
		hash = ObjectUtil.contributeHashCode(hash, this.getKsTestMinimumViolationP50Absolute());
		hash = ObjectUtil.contributeHashCode(hash, this.getKsTestMinimumViolationP50Relative());
		hash = ObjectUtil.contributeHashCode(hash, this.getKsTestMinimumViolationP90Absolute());
		hash = ObjectUtil.contributeHashCode(hash, this.getKsTestMinimumViolationP90Relative());
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Uses an exact class check, so an instance of a subclass is never equal to a plain
		// BaseliningConfiguration.
		if (getClass() != obj.getClass()) {
			return false;
		}
		BaseliningConfiguration other = (BaseliningConfiguration) obj;
		// Compares resolved timestamps, so two unset instances are equal because both report -1.
		if (this.getLastBaselineResetTimestamp() != other.getLastBaselineResetTimestamp()) {
			return false;
		}
		// Comparing doubleToLongBits makes NaN equal to NaN and tells 0.0 apart from -0.0, unlike
		// a plain ==.
		if (Double.doubleToLongBits(this.getBinomTestMinimumViolationAbsolute()) !=
				Double.doubleToLongBits(other.getBinomTestMinimumViolationAbsolute())) {
			return false;
		}
		if (Double.doubleToLongBits(this.getBinomTestMinimumViolationRelative()) !=
				Double.doubleToLongBits(other.getBinomTestMinimumViolationRelative())) {
			return false;
		}
		if (Double.doubleToLongBits(this.getKsTestMinimumViolationP50Absolute()) !=
				Double.doubleToLongBits(other.getKsTestMinimumViolationP50Absolute())) {
			return false;
		}
		if (Double.doubleToLongBits(this.getKsTestMinimumViolationP50Relative()) !=
				Double.doubleToLongBits(other.getKsTestMinimumViolationP50Relative())) {
			return false;
		}
		if (Double.doubleToLongBits(this.getKsTestMinimumViolationP90Absolute()) !=
				Double.doubleToLongBits(other.getKsTestMinimumViolationP90Absolute())) {
			return false;
		}
		if (Double.doubleToLongBits(this.getKsTestMinimumViolationP90Relative()) !=
				Double.doubleToLongBits(other.getKsTestMinimumViolationP90Relative())) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the given non-null BaseliningConfigurationInterface, or the default one if it's null.
	 *
	 * @param baseliningConfiguration The input BaseliningConfigurationInterface (may be null).
	 * @return A non-null BaseliningConfigurationInterface object.
	 */
	public static final BaseliningConfigurationInterface nonNullConfiguration(final BaseliningConfigurationInterface baseliningConfiguration) {
		// A null argument yields the shared DEFAULT instance, whose violation getters report
		// HIDDEN's values and whose timestamp is -1. Any non-null argument is returned as is,
		// without copying.
		return baseliningConfiguration == null ? BaseliningConfiguration.DEFAULT : baseliningConfiguration;
	}
}
