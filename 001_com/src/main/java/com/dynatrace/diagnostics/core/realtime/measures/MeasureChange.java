/*
 * Represents one recorded change of a measure as a cache operation tagged with a sequence number,
 * whose key is the measure and whose value is always null.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.cache.BaseCacheOperation;
import com.dynatrace.diagnostics.core.cache.CacheOperation;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

/*
 * trivial subclass of CacheOperation - effectively implements
 * CacheOperation<UniqueMeasureIdentifierInterface, Void>
 */
public class MeasureChange extends BaseCacheOperation<UniqueMeasureIdentifierInterface, Void>
		implements CacheOperation<UniqueMeasureIdentifierInterface, Void>{

	/**
	 * Same as
	 * <code>super(seq,op,umii,null)</code>
	 */
	public MeasureChange(CacheOperation.OperationType op, UniqueMeasureIdentifierInterface umii, long seq) {
		super(seq, op, umii, null);
	}
	
	public UniqueMeasureIdentifierInterface getMeasure() {
		return getKey();
	}
	
	@Override
	public String toString() {
		return "MeasureChange [changeSeq=" + getChangeSeq() + 
				", changeType=" + getOperationType() +
				", measure=" + getKey().toPrintableDescription() + "]";
	}

	/**
	 * Identity is the measure alone: two changes of the same measure with different sequence
	 * numbers or operation types hash alike and compare equal, so a hash-based set keeps only one
	 * of them.
	 */
	@Override
	public int hashCode() {
		// just use the measure as key
		return getMeasure().hashCode();
	}

	/**
	 * Exact class comparison, then measure equality; the sequence number and operation type are
	 * not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		else if (obj == null)
			return false;
		else if (getClass() != obj.getClass())
			return false;
		// use the measure to compare
		return getMeasure().equals(((MeasureChange)obj).getMeasure());
	} 
	
	
}
