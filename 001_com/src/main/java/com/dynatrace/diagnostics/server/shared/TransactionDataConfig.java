/*
 * Describes one data condition of a transaction: the measure it refers to, how values are
 * aggregated, which function applies, and a concatenator saved under the logical operator key. The
 * measure is kept as a reference and resolved on demand by getMeasure, which reads the reference's
 * read-only data object. saveState writes the reference's identifying strings and the two enums to
 * a memento. restoreState rebuilds a lookup key from those strings and asks a measure subscription
 * found in the object cache for the live reference. Equality and hashing use only the function and
 * the measure reference.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupUtils;
import com.dynatrace.diagnostics.global.AggregatorType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.purepath.ConcatenatorType;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.logging.Logger;

/** Implementation of {@link TransactionDataConfigInterface}
 *
 */
@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class TransactionDataConfig implements
		TransactionDataConfigInterface {
	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger(TransactionDataConfig.class.getName());

	public static final String MEMENTO_TYPE_ID = "measureref";
	private static final String AGGREGATE_KEY = "aggregate";
	private static final String LOGICAL_OPERATOR_KEY = "logicaloperator";


	// These defaults are last-value aggregation, the filter function and the and concatenator.
	// restoreState keeps the aggregation and concatenator values when the memento lacks their
	// keys.
	private AggregatorType aggregation = AggregatorType.last;
	private FunctionType function = FunctionType.filter;
	private ConcatenatorType concatenator = ConcatenatorType.and;
	// May be null before a restore, or after a subscription lookup that finds no match.
	// getMeasure, toString, saveState, hashCode and equals all check for null.
	private MeasureReferenceInterface<?> measureReference;

	@Override
	public AggregatorType getAggregation() {
		return aggregation;
	}

	/**
	 * Sets the aggregation.
	 *
	 * @param aggregation the new aggregation type
	 */
	public void setAggregation(AggregatorType aggregation) {
		this.aggregation = aggregation;
	}

	@Override
	public FunctionType getFunction() {
		return function;
	}

	/**
	 * Sets the function type.
	 *
	 * @param function the new function type
	 */
	public void setFunction(FunctionType function) {
		this.function = function;
	}

	@Override
	public ConcatenatorType getConcatenator() {
		return concatenator;
	}

	@Override
	public void setConcatenator(ConcatenatorType concatenator) {
		this.concatenator = concatenator;
	}



	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface#getMeasureReference()
	 */
	@Override
	public MeasureReferenceInterface<?> getMeasureReference() {
		return measureReference;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface#setMeasureReference(com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface)
	 */
	@Override
	public void setMeasureReference(MeasureReferenceInterface<?> measureReference) {
		this.measureReference = measureReference;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		String id = null;

		// Prefers the full id when the measure resolves and falls back to the key id otherwise.
		// With no reference the text starts with null, for example "null; [FUNC: filter; AGGR:
		// last]". The concatenator is not shown.
		if (measureReference != null) {
			if (getMeasure() != null)
				id = measureReference.getId();
			else
				id = measureReference.getKeyId();
		}

		sb.append(id).append("; [FUNC: ").append(function).append(
				"; AGGR: ").append(aggregation).append("]");

		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface#getMeasure()
	 */
	@Override
	public MeasureInterface<?> getMeasure() {
		// Returns a measure only when both the reference and its data object exist. The cast
		// throws ClassCastException if that data object is not a MeasureInterface.
		if (measureReference != null && measureReference.getDataObjectReadOnly() != null)
			return (MeasureInterface<?>) measureReference.getDataObjectReadOnly();
		else
			return null;
	}


	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface sc) throws IllegalArgumentException {
		// Builds a fresh MeasureReference as a lookup key. Passing each getter as the default
		// means a missing memento key leaves that field at the new object's initial value.
		MeasureReference refToMeasure = new MeasureReference();
		refToMeasure.setKeyId(memento.getString("refmeasure", refToMeasure.getKeyId()));
		refToMeasure.setParentKeyId(memento.getString("refparent", refToMeasure.getParentKeyId()));
		refToMeasure.setMetricGroupKeyId(memento.getString("refmetricgroup", refToMeasure.getMetricGroupKeyId()));
		refToMeasure.setMetricKeyId(memento.getString("refmetric", refToMeasure.getMetricKeyId()));
		refToMeasure.setAgentHost(memento.getString("refhost", refToMeasure.getAgentHost()));
		refToMeasure.setAgentName(memento.getString("refagent", refToMeasure.getAgentName()));
		refToMeasure.setCollectorId(memento.getString("refcollector", refToMeasure.getCollectorId()));

		// Runs after all setters because both steps read the restored fields. The parent key id is
		// synced, then the metric group key id is replaced by what MetricGroupUtils returns for it
		// together with the metric key id.
		refToMeasure.syncParentKeyId();
		refToMeasure.setMetricGroupKeyId(MetricGroupUtils.checkMetricGroupKeyId(refToMeasure.getMetricGroupKeyId(), refToMeasure.getMetricKeyId()));

		// Without a subscription in the cache, measureReference keeps its previous value. A lookup
		// that finds nothing sets it to null and logs a warning instead of failing the restore.
		ProcessibleMeasureSubscription pims = sc.getAttribute(ProcessibleMeasureSubscription.class);
		if ( pims != null ){
			measureReference = pims.getMeasureByReference(refToMeasure);
			if(measureReference == null){
				LOGGER.warning("transaction data condition has no related measure: " + refToMeasure);
			}
		}
		
		// Only aggregation and concatenator are read back here. Function is not written by
		// saveState either, so it keeps its current value.
		aggregation = memento.getEnum(AGGREGATE_KEY, aggregation);
		concatenator = memento.getEnum(LOGICAL_OPERATOR_KEY, concatenator);
	}

	public void saveState(MementoInterface memento, MementoCacheInterface mc) {
		// With no reference, only the two enums are written, so a later restore builds its lookup
		// key entirely from defaults.
		if (measureReference != null) {
			memento.putString("refmeasure", measureReference.getKeyId());
			// The parent key is written only when it is non-empty and differs from the key id. For
			// example, with parent "A" and key "A" it is omitted, and restoreState keeps the
			// default parent before syncParentKeyId runs.
			if (measureReference.getParentKeyId() != null && !"".equals(measureReference.getParentKeyId()) && !measureReference.getParentKeyId().equals(measureReference.getKeyId())){
				memento.putString("refparent", measureReference.getParentKeyId());
			}
			memento.putString("refmetricgroup", measureReference.getMetricGroupKeyId());
			memento.putString("refmetric", measureReference.getMetricKeyId());
			// Host, agent and collector are skipped when null or empty, so on restore they come
			// back as MeasureReference defaults.
			if (measureReference.getAgentHost() != null && !"".equals(measureReference.getAgentHost())) {
				memento.putString("refhost", measureReference.getAgentHost());
            }
			if (measureReference.getAgentName() != null && !"".equals(measureReference.getAgentName())){
				memento.putString("refagent", measureReference.getAgentName());
            }

			if (measureReference.getCollectorId() != null && !"".equals(measureReference.getCollectorId())) {
				memento.putString("refcollector", measureReference.getCollectorId());
			}
		}

		memento.putEnum(AGGREGATE_KEY, aggregation);
		memento.putEnum(LOGICAL_OPERATOR_KEY, concatenator);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public TransactionDataConfig clone() {
		try {
			// Object.clone copies the fields one by one, so the clone shares the same measure
			// reference instance.
			return (TransactionDataConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal objects get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((function == null) ? 0 : function.hashCode());
		result = prime * result
				+ ((measureReference == null) ? 0 : measureReference.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TransactionDataConfig other = (TransactionDataConfig) obj;
		// Objects are equal when both the function and the measure reference match, with nulls
		// matching nulls. Aggregation and concatenator are ignored, so configs that differ only in
		// aggregation compare equal.
		if (function == null) {
			if (other.function != null)
				return false;
		} else if (!function.equals(other.function))
			return false;
		if (measureReference == null) {
			if (other.measureReference != null)
				return false;
		} else if (!measureReference.equals(other.measureReference))
			return false;
		return true;
	}
}
