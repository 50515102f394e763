/*
 * Declares a store of visits keyed by end user machine ID and client IP, supporting lookup,
 * removal, per-machine or full listing, iteration, clearing and size.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Collection;
import java.util.Iterator;

interface VisitStore2 {

	void put(VisitInterface egcVisit);

	VisitInterface lookupVisit(String euMachineId, String clientIp);

	Collection<VisitInterface> getAll(String euMachineId);

	Collection<VisitInterface> getAll();

	Iterator<VisitInterface> values();

	void clear();

	VisitInterface remove(String euMachineId, String clientIp);

	int size();
}
