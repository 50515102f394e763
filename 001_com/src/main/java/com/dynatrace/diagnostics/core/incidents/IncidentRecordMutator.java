package com.dynatrace.diagnostics.core.incidents;

import java.util.Collection;

/**
 * Write operations on incident records. close identifies the incident by its key and a timestamp
 * instead of by record.
 */
public interface IncidentRecordMutator {

	/**
	 * deletes the specified incident records
	 * 
	 * @param incidentRecords
	 */
	void delete(Collection<IncidentRecord> incidentRecords);	
	
	
	/**
	 * sets the specified incident state to all incident records identified 
	 * 
	 * @param incidentRecords
	 * @param stateWrapper
	 */
	void setIncidentState(Collection<IncidentRecord> incidentRecords, IncidentStateWrapper stateWrapper);

	/**
	 * closes the incident with the specified incident key
	 * 
	 * @param key
	 * @param timestamp
	 */
	void close(IncidentKey key, long timestamp);
	
}
