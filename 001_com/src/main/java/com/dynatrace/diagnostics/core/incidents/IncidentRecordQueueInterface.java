/*
 * Package-private incident queue contract: add reports a QueueState, getAll and getFiltered drain
 * queued records, and unblock wakes readers waiting in them.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.common.QueueState;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.List;

/**
 * interface for the incidentRecordQueue
 */
interface IncidentRecordQueueInterface {
	public QueueState add(IncidentRecord record);
	public List<IncidentRecord> getAll(boolean lock);
	public List<IncidentRecord> getFiltered(boolean lock, Predicate<IncidentRecord> predicate);
	public void unblock();	
}
