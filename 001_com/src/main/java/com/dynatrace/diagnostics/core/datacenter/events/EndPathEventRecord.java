/*
 * Marks the end of a tagged path, carrying the tag ID, a skipped-event count and flag bits. reset
 * restores the same defaults that the no-argument constructor leaves.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.util.modern.FlagUtils;

public class EndPathEventRecord extends EventRecord implements ExecPathIdentifyable {
	
	// ----- const -----
	
	public static final int FLAG_FORCE_ASYNC = 0;

	
	// ----- variables -----
	
	public int tagId = -1;
	public int skippedEvents = -1;
	public int flags = 0;

	
	// ----- constructor -----
	
	public EndPathEventRecord() {
		super();
	}
	
	public EndPathEventRecord(int tagId, int skippedEvents, int flags) {
		this.tagId = tagId;
		this.skippedEvents = skippedEvents;
		this.flags = flags;
	}

	
	// ----- public methods -----
	
	@Override
	public int getTagId() {
		return tagId;
	}

	/**
	 * @return true if tracing session is marked as forcefully async
	 */
	public boolean isForceAsync() {
		return FlagUtils.isFlagSet(flags, FLAG_FORCE_ASYNC);
	}
	
	@Override
	public void reset() {
		// Clears the type, agent record and attachments in EventRecord first, then restores -1, -1
		// and 0 here.
		super.reset();
		tagId = -1;
		skippedEvents = -1;
		flags = 0;
	}

}
