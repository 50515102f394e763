/*
 * Callback contract for receiving event records one at a time.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;

public interface EventRecordListener {
	
	public void onEventRecord (EventRecord eventRecord);

}
