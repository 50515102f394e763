package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.types.visit.VisitInterface;

/**
 * <p>
 * A class implementing this interface can react to {@link Visit} changes via
 * {@link #visitChanged(VisitInterface, Visit.VisitUpdate, Visit.VisitUpdate)}. For restored
 * visits there is a separate method:
 * {@link #visitRestored(VisitInterface)}
 * </p>
 */
public interface VisitStoreStatisticsListener extends VisitStoreListener {

	/**
	 * Called for a restored visit. The statistics implementation counts it like a newly created
	 * visit.
	 */
	public void visitRestored(VisitInterface vi);
	
	/**
	 * Receives the visit state before and after an update. Implementers compare the two to move
	 * counts.
	 */
	public void visitChanged(VisitInterface vi, Visit.VisitUpdate fromUpdate,
			Visit.VisitUpdate toUpdate);

}
