/*
 * Declares access to the dynamic measures under one parent measure, found either by measure
 * reference or by MeasureKey. It also covers sub-dynamic measures, addressed by a member id, a
 * member runtime id and a sub-key hash code.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.Collection;

/**
 * Provides access to current dynamic measures connected to one parent measure. 
 */
public interface MeasureLookupContainerInterface {

	public MeasureReferenceInterface<?> getParentMeasure();
	
	//~ Dynamic measure access

	public void fillDynamicMeasures(Collection<MeasureReferenceInterface<?>> measures);

	public void addDynamicMeasure(MeasureReferenceInterface<?> measure);

	public void removeDynamicMeasure(MeasureReferenceInterface<?> measure);
	
	public boolean containsDynamicMeasure(MeasureReferenceInterface<?> measure);

	/**
	 * MeasureKey equality covers every field, tags and optional id included, and also matches a
	 * MeasureKeyBuilder holding the same values.
	 */
	public MeasureReferenceInterface<?> getDynamicMeasureByMeasureKey(MeasureKey key);
	
	//~ Sub-dynamic measure access

	public MeasureReferenceInterface<?> getSubDynamicMeasure(int memberId, int memberRuntimeId, int subKeyHashCode);
	
	public void addSubDynamicMeasure(int memberId, int memberRuntimeId, int subKeyHashCode, MeasureReferenceInterface<?> subMeasure);

	public void removeSubDynamicMeasure(MeasureReferenceInterface<?> subMeasure);
	
	public void removeMatchingSubDynamicMeasure(int memberId, int memberRuntimeId);

}
