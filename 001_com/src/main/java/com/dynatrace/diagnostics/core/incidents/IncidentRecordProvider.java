/*
 * Defines a source of incident records that can be read in two ways: as changes gathered for a
 * queue id, or as the records passing a filter predicate, with cancellation state.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.common.QueueId;
import com.dynatrace.diagnostics.core.common.QueueProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collection;
import java.util.Set;

/**
 * queryable source for Incident records
 */
public interface IncidentRecordProvider extends QueueProvider, BaseIncidentRecordProvider {
	
	Set<IncidentRecord> getQueueChanges(QueueId qid, boolean dropQueue);
	
	/**
	 * The predicate selects which records are returned; the CancelableState accompanies
	 * long-running queries.
	 */
	Collection<IncidentRecord> getIncidentRecords(CancelableState state, Predicate<IncidentRecord> filterPredicate);
}
