package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.Collection;

/**
 * Implemented by objects that hold measure references. The mutating methods must only be called
 * while synchronized on the owning profile. The returned collection is not synchronized either.
 */
public interface MeasureReferenceReferrer {
	
	/**
	 * Unsynchronized collection of all measure references to process for a certain class.
	 * @return Unsynchronized collection of all measure references.
	 */
	public Collection<MeasureReferenceInterface<?>> getReferredMeasureReferences();
	
	/**
	 * Removes a measure reference. Only to be called during synchronization on the profile object itself.
	 * @param mrtr MeasureReferenceInterface to remove from your internal structure.
	 * @return True, if something was changed ; false otherwise
	 */
	public boolean removeInvalidMeasureReference(MeasureReferenceInterface<?> mrtr);
	
	/**
	 * Synchronizes internal measure reference collection with the given references. Only to be called during synchronization on the profile object itself.
	 * @param c Measure references to synchronize with.
	 */
	public void synchronizeMeasureReferences(Collection<MeasureReferenceInterface<?>> c);
}
