package com.dynatrace.diagnostics.core.incidents;

/**
 * Get/Set interface for incident records.
 */
public interface IncidentRecordAccessor extends IncidentRecordMutator, IncidentRecordProvider {
	// no methods here
}
