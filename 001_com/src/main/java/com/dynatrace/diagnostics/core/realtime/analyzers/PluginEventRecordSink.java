package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;

/*
 * Receives EventRecords that are submitted to a plugin for processing.
 */
public interface PluginEventRecordSink {
	
	/**
	 * There is no return value, so an implementation can only signal failure by throwing.
	 */
	public void processPluginEventRecord(EventRecord eventRecord);
	
}
