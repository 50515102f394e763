/*
 * Ping event carrying a tick count, skip counters and a lazily created list of skipped end-path
 * events, each built with 0 as its third argument.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PingEventRecord extends EventRecord {

	public long tickCount = -1;
	public int counterSkipEvents = 0;
	public int counterSkipExecPaths = 0;

	public ArrayList<EndPathEventRecord> skippedEndPathEvents;

	public PingEventRecord() {
		skippedEndPathEvents = null;
	}

	public void addSkippedEndPathEvent(int tagId, int endPathInfo) {
		if (skippedEndPathEvents == null) {
			skippedEndPathEvents = new ArrayList<EndPathEventRecord>();
		}
		skippedEndPathEvents.add(new EndPathEventRecord(tagId, endPathInfo, 0));
	}

	public List<EndPathEventRecord> getSkippedEndPathEvents() {
		if (skippedEndPathEvents == null) {
			// While nothing has been added, this returns the shared immutable empty list, so
			// callers must not add to the result.
			return Collections.emptyList();
		} 
		return skippedEndPathEvents;
	}
}
