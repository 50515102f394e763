/*
 * Holds one rule's interval and sensitivity settings: a sensitivity type, a minimum duration, a
 * suppression value and a minimum non-violated period. The interval type is never saved, and every
 * restore resets it to transaction. Mementos older than SENSITIVITY_MIGRATION_VERSION are migrated
 * on restore into the newer sensitivity types. clone makes a field-by-field copy.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

/**
 * Stores the interval and sensitivity settings of a rule.
 * 
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class RuleIntervalConfig implements StatefulObjectInterface, Serializable {

	/** version since when sensitivity was mapped to the new SensitivityType and MinNonViolated Period */
	private static final Version SENSITIVITY_MIGRATION_VERSION = new Version(3,1,0, 1770);
	private static final long serialVersionUID = 2L;

	public static final String MEMENTO_TYPE_ID = "sensitivity";

	private static final String ID_KEY = "id";
	private static final String DURATION_KEY = "duration";
	private static final String DELAY_KEY = "delay";
	private static final String MIN_NON_VIOLATED_PERIOD_KEY = "minNonViolatedPeriod";

	/**
	 * Default triples of minimum duration, suppression and minimum non-violated period for each
	 * sensitivity type. Only some of them are used by the field initializers below.
	 */
	public static final int DEFAULT_PER_VIOLATION_MIN_DURATION = 0;
	public static final int DEFAULT_PER_VIOLATION_SUPPRESSION = 0;
	public static final int DEFAULT_PER_VIOLATION_MIN_NON_VIOLATED_PERIOD = 0;
	public static final int DEFAULT_AFTER_60S_MIN_DURATION = 60;
	public static final int DEFAULT_AFTER_60S_SUPPRESSION = 0;
	public static final int DEFAULT_AFTER_60S_MIN_NON_VIOLATED_PERIOD = 60;
	public static final int DEFAULT_IMMEDIATE_MIN_DURATION = 0;
	public static final int DEFAULT_IMMEDIATE_SUPPRESSION = 0;
	public static final int DEFAULT_IMMEDIATE_MIN_NON_VIOLATED_PERIOD = 60;
	public static final int DEFAULT_USERDEFINED_MIN_DURATION = 0;
	public static final int DEFAULT_USERDEFINED_SUPPRESSION = 0;
	public static final int DEFAULT_USERDEFINED_MIN_NON_VIOLATED_PERIOD = 0;

	public static enum IntervalType {
		transaction;
		/**
		 * Maps an ordinal back to its constant. 0 gives transaction, and any other value throws
		 * IndexOutOfBoundsException.
		 */
		public static IntervalType fromOrd(int ord) {
			if (ord < 0 || ord >= values().length) throw new IndexOutOfBoundsException("Invalid ordinal");
			return values()[ord];
		}
	};

	public static enum SensitivityType {
		immediate,
		medium,
		low,
		userdefined,
		perViolation,
		after60s;
		/**
		 * Ordinals follow declaration order: 0 is immediate, 4 is perViolation, and 6 or a
		 * negative value throws. Reordering the constants changes what a given ordinal maps to.
		 */
		public static SensitivityType fromOrd(int ord) {
			if (ord < 0 || ord >= values().length) throw new IndexOutOfBoundsException("Invalid ordinal");
			return values()[ord];
		}
	}

	private IntervalType intervalType = IntervalType.transaction;
	private SensitivityType sensitivityType = SensitivityType.immediate;
	/**
	 * Together with the next two fields, this starts the object at 0, 0, 60, which equals the
	 * immediate triple that matches the initial sensitivity type.
	 */
	private int minDuration = DEFAULT_PER_VIOLATION_MIN_DURATION;
	private int suppression = DEFAULT_PER_VIOLATION_SUPPRESSION;
	private int minNonViolatedPeriod = DEFAULT_IMMEDIATE_MIN_NON_VIOLATED_PERIOD;

	public IntervalType getIntervalType() {
		return intervalType;
	}

	public void setIntervalType(IntervalType intervalType) {
		this.intervalType = intervalType;
	}

	public SensitivityType getSensitivityType() {
		return sensitivityType;
	}

	public void setSensitivityType(SensitivityType sensitivityType) {
		this.sensitivityType = sensitivityType;
	}

	public int getMinDuration() {
		return minDuration;
	}

	public int getSuppression() {
		return suppression;
	}
	public void setMinDuration(int dValue) {
		this.minDuration = dValue;
	}

	public void setSuppression(int dValue) {
		this.suppression = dValue;
	}

	public void setMinNonViolatedPeriod(int dValue) {
		this.minNonViolatedPeriod = dValue;

	}

	public int getMinNonViolatedPeriod() {
		return minNonViolatedPeriod;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// The interval type has no key in the memento, so it is forced to transaction.
		this.intervalType = IntervalType.transaction;
		// The sensitivity type is stored under the "id" key. This value and the integers below
		// fall back to their current values when a key is missing.
		this.sensitivityType = memento.getEnum(ID_KEY, this.sensitivityType); // immediate is default
		this.minDuration = memento.getInteger(DURATION_KEY, this.minDuration);
		this.suppression = memento.getInteger(DELAY_KEY, this.suppression);
		this.minNonViolatedPeriod = memento.getInteger(MIN_NON_VIOLATED_PERIOD_KEY, this.minNonViolatedPeriod);

		// For older mementos, the minimum non-violated period is copied from the minimum duration,
		// and immediate becomes perViolation. For example, an old memento with medium and a
		// duration of 30 restores as userdefined with a minimum duration of 30 and a minimum
		// non-violated period of 30.
		if (memento.getVersion().isVersionLess(SENSITIVITY_MIGRATION_VERSION)) {
			this.minNonViolatedPeriod = this.minDuration;
			switch (this.sensitivityType) {
			case immediate:
				this.sensitivityType = SensitivityType.perViolation;
				break;
			case medium:
			case low:
			// Besides medium and low, the default branch also turns userdefined, perViolation or
			// after60s from an old memento into userdefined.
			default:
				this.sensitivityType = SensitivityType.userdefined;
			}
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// The interval type is not written, which matches the reset in restoreState.
		memento.putEnum(ID_KEY, this.sensitivityType);
		memento.putInteger(DURATION_KEY, this.minDuration);
		memento.putInteger(DELAY_KEY, this.suppression);
		memento.putInteger(MIN_NON_VIOLATED_PERIOD_KEY, this.minNonViolatedPeriod);
	}

	@Override
	public RuleIntervalConfig clone() {
		try {
			// All fields are enums or ints, so the shallow copy is independent of the original. A
			// CloneNotSupportedException is rethrown as InternalError.
			return (RuleIntervalConfig) super.clone();
		} catch (CloneNotSupportedException exception) {
			throw new InternalError(exception.getMessage());
		}
	}
}
