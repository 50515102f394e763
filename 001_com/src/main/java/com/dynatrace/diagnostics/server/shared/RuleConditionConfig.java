package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupUtils;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.logging.Logger;

/**
 * Condition of an incident rule: one measure reference plus how the condition joins the next one,
 * its threshold severity and its aggregation.
 */
@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class RuleConditionConfig implements StatefulObjectInterface, Serializable, Cloneable {

	// Only decides whether an unresolved measure is logged during restoreState; it never changes
	// what is restored.
	private static final transient DebugFlag debugServerIncidents = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugServerIncidents", false);
	private static final long serialVersionUID = 1L;
	private static transient Logger logger = Logger.getLogger(RuleConditionConfig.class.getName());

	public static final String MEMENTO_TYPE_ID = "condition";
	private static final String LOGICAL_OPERATOR_KEY = "logicaloperator";
	private static final String THRESHOLD_SEVERITY_KEY = "thresholdseverity";
	private static final String AGGREGATE_KEY = "aggregate";

	private MeasureReferenceInterface<?> measureReference;

	/**
	 * <pre>
	 * Threshold severity type of a rule condition. By default it is "no-threshold".
	 * 
	 * Other options are "warning" and "severe".
	 * </pre>
	 **/
	public static enum ThresholdSeverityType {
		/** no threshold */
		noThreshold(Messages.RuleConditionConfig_THRESHOLD_SEVERITY_TYPE_NO_THRESHOLD), /** warning severity modification type */
		warning(Messages.RuleConditionConfig_THRESHOLD_SEVERITY_TYPE_WARNING), /** severe severity modification type */
		severe(Messages.RuleConditionConfig_THRESHOLD_SEVERITY_TYPE_SEVERE);

		private final String displayName;

		ThresholdSeverityType(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * <pre>
		 * Returns the enum constant of this type with the specified ordinal (position) value.
		 * </pre>
		 * 
		 * @param i
		 *            ordinal (position of enum constant); must not be negative and less than total number (length of) enum constants
		 * @return ThresholdSeverityType enum constant at particular ordinal (if parameter is valid)
		 * @throws IndexOutOfBoundsException
		 *             if parameter is invalid
		 */
		public static ThresholdSeverityType fromOrd(int i) {
			// Maps by declaration position, so reordering or inserting constants changes which
			// constant a stored ordinal yields.
			if (i < 0 || i >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal: " + i);
			}
			return values()[i];
		}

		/**
		 * 
		 * <pre>
		 * Returns displayed name.
		 * </pre>
		 * 
		 * @return displayed name as string
		 * */
		public String getDisplayName() {
			return displayName;
		}

	}

	// These initial values are also the fallbacks restoreState keeps when a memento lacks the
	// matching key.
	private ConcatenatorType concatenator = ConcatenatorType.and;
	private ThresholdSeverityType thresholdSeverity = ThresholdSeverityType.noThreshold;

	private AggregatorType aggregation = AggregatorType.last;

	/**
	 * <pre>
	 * Returns concatenator type for this rule condition; 
	 * concatenator type defines how the conditions will be combined to the final/resulting boolean expression (or for example "user_action_duration > 100 or session_visits > 10"):
	 * <i>and</i> - for <i>"and"</i> concatenation
	 * <i>none</i> - for none
	 * <i>or</i> - for <i>"or"</i> concatenation.
	 * </pre>
	 * 
	 * @return concatenator type of this rule condition
	 * */
	public ConcatenatorType getConcatenator() {
		return concatenator;
	}

	/**
	 * <pre>
	 * Defines how the conditions will be combined to the final/resulting boolean expression (for example "user_action_duration > 100 or session_visits > 10").
	 * </pre>
	 * 
	 * @param concatenator
	 *            type of target rule condition
	 * */
	public void setConcatenator(ConcatenatorType concatenator) {
		this.concatenator = concatenator;
	}

	/**
	 * <pre>
	 * Returns measure reference of this RuleConditionConfig.
	 * </pre>
	 * 
	 * @return {@link MeasureReferenceInterface} object
	 * */
	public MeasureReferenceInterface<?> getMeasureReference() {
		return measureReference;
	}

	// Equality and hash use only the measure reference, so conditions differing just in
	// concatenator, severity or aggregation are equal.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((measureReference == null) ? 0 : measureReference.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof RuleConditionConfig))
			return false;
		RuleConditionConfig other = (RuleConditionConfig) obj;
		if (measureReference == null) {
			if (other.measureReference != null)
				return false;
		} else if (!measureReference.equals(other.measureReference))
			return false;
		return true;
	}

	/**
	 * <pre>
	 * Returns the measure from the referenced {@link MeasureReferenceInterface}.
	 * <i>null</i> is returned if there is no valid measure reference.
	 * </pre>
	 * 
	 * @return a {@link Measure} object
	 * */
	public Measure<?> getMeasure() {
		// Null when no reference is set or it has no data object; RuleConfig.restoreState drops
		// conditions for which this is null.
		if (measureReference == null || measureReference.getDataObjectReadOnly() == null) {
			return null;
		} else {
			return (Measure<?>) measureReference.getDataObjectReadOnly();
		}
	}

	/**
	 * <pre>
	 * Sets the measure reference.
	 * </pre>
	 * 
	 * @param measureReference
	 *            object which implements {@link MeasureReferenceInterface}
	 * */
	public void setMeasureReference(MeasureReferenceInterface<?> measureReference) {
		this.measureReference = measureReference;
	}

	/**
	 * <pre>
	 * Returns current used {@link ThresholdSeverityType} of this {@link RuleConditionConfig}.
	 * </pre>
	 * 
	 * @return {@link ThresholdSeverityType} enum
	 * */
	public ThresholdSeverityType getThresholdSeverity() {
		return thresholdSeverity;
	}

	/**
	 * <pre>
	 * Sets the current used {@link ThresholdSeverityType} for this {@link RuleConditionConfig}.
	 * </pre>
	 * 
	 * @param thresholdSeverity
	 *            {@link ThresholdSeverityType} enum
	 * */
	public void setThresholdSeverity(ThresholdSeverityType thresholdSeverity) {
		this.thresholdSeverity = thresholdSeverity;
	}
	
	/**
	 * <pre>
	 * Returns current used {@link AggregatorType} of this {@link RuleConditionConfig}.
	 * </pre>
	 * 
	 * @return {@link AggregatorType} enum
	 * */
	public AggregatorType getAggregation() {
		return aggregation;
	}
	
	/**
	 * <pre>
	 * Sets the current used {@link AggregatorType} for this {@link RuleConditionConfig}.
	 * </pre>
	 * 
	 * @param aggregation 
	 * 			{@link AggregatorType} enum
	 * */
	public void setAggregation(AggregatorType aggregation) {
		this.aggregation = aggregation;
	}

	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	// Builds a lookup-only reference from the stored keys; a missing key keeps the value a new
	// MeasureReference starts with.
	public void restoreState(MementoInterface mi, StatefulObjectCacheInterface soci) throws IllegalArgumentException {
		MeasureReference mrdummy = new MeasureReference<Measure<?>>();
		mrdummy.setKeyId(mi.getString("refmeasure", mrdummy.getKeyId()));
		mrdummy.setParentKeyId(mi.getString("refparent", mrdummy.getParentKeyId()));
		mrdummy.setMetricGroupKeyId(mi.getString("refmetricgroup", mrdummy.getMetricGroupKeyId()));
		mrdummy.setMetricKeyId(mi.getString("refmetric", mrdummy.getMetricKeyId()));
		mrdummy.setAgentHost(mi.getString("refhost", mrdummy.getAgentHost()));
		mrdummy.setAgentName(mi.getString("refagent", mrdummy.getAgentName()));
		mrdummy.setCollectorId(mi.getString("refcollector", mrdummy.getCollectorId()));
		// Runs after every key is read so that it and the metric group check below work on the
		// complete set of stored ids.
		mrdummy.syncParentKeyId();
		mrdummy.setMetricGroupKeyId(MetricGroupUtils.checkMetricGroupKeyId(mrdummy.getMetricGroupKeyId(), mrdummy.getMetricKeyId()));

		// Without a subscription in the cache the field is left untouched; with one, an unmatched
		// lookup sets it to null.
		ProcessibleMeasureSubscription subscription = soci.getAttribute(ProcessibleMeasureSubscription.class);
		if (subscription != null) {
			measureReference = subscription.getMeasureByReference(mrdummy);

			if (measureReference == null && debugServerIncidents.getValue()) {
				logger.warning("incident rule condition has no related measure for measure: " + mrdummy);
			}
		}

		// A missing key keeps the current field value, so older mementos without these keys
		// restore the defaults.
		concatenator = mi.getEnum(LOGICAL_OPERATOR_KEY, concatenator);
		thresholdSeverity = mi.getEnum(THRESHOLD_SEVERITY_KEY, thresholdSeverity);
		aggregation = mi.getEnum(AGGREGATE_KEY, aggregation);
	}

	// Optional keys are written only when non-null and non-empty; on restore they fall back to the
	// MeasureReference defaults.
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		// With no reference, no ref keys are written, and a later restore looks up a reference
		// built only from defaults.
		if (measureReference != null) {
			mi.putString("refmeasure", measureReference.getKeyId());
			// The parent id is left out when it equals the measure key.
			if (measureReference.getParentKeyId() != null && !"".equals(measureReference.getParentKeyId()) && !measureReference.getParentKeyId().equals(measureReference.getKeyId()))
				mi.putString("refparent", measureReference.getParentKeyId());
			mi.putString("refmetricgroup", measureReference.getMetricGroupKeyId());
			mi.putString("refmetric", measureReference.getMetricKeyId());
			if (measureReference.getAgentHost() != null && !"".equals(measureReference.getAgentHost()))
				mi.putString("refhost", measureReference.getAgentHost());
			if (measureReference.getAgentName() != null && !"".equals(measureReference.getAgentName()))
				mi.putString("refagent", measureReference.getAgentName());
			if (measureReference.getCollectorId() != null && !"".equals(measureReference.getCollectorId()))
				mi.putString("refcollector", measureReference.getCollectorId());
		}

		mi.putEnum(LOGICAL_OPERATOR_KEY, concatenator);
		mi.putEnum(THRESHOLD_SEVERITY_KEY, thresholdSeverity);
		mi.putEnum(AGGREGATE_KEY, aggregation);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RuleConditionConfig clone() {
		// Shallow copy: the clone shares the same measure reference object.
		try {
		    return (RuleConditionConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "RuleConditionConfig [measureReference=" + measureReference + ", aggregation=" + aggregation + ", thresholdSeverity=" + thresholdSeverity + ", concatenator=" + concatenator + "]";
	}

}
