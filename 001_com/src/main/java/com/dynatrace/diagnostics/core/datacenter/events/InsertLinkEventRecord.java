package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * Event to insert custom PurePath links directly at
 * arbitrary execution or sensor paths.
 */
public class InsertLinkEventRecord extends EventRecord implements ExecPathIdentifyable, TickCountProvider {
	
	// ---- variables ----
	
	/**
	 * The ID of the path which is tagged
	 */
	public int tagId = -1;		
	
	
	/**
	 * The number of HOPs since the start of the path
	 */
	public int tagHopCount = -1;
	
	/**
	 * The number of HOPs since the end of the path
	 */
	public int exitTagHopCount = -1;
	
	
	/**
	 * The sensorId of the tagging sensor, -1 if not set
	 */
	public byte taggingSensorId = -1;
	
	/**
	 * Timestamp in ticks
	 */
	public long timestamp = -1;
	
	/**
	 * The tag which will be inserted into the execution path
	 */
	public byte[] customTag = null;
	/**
	 * Both tags stay null until assigned, so readers must check them before use.
	 */
	public byte[] prevCustomTag = null;

	
	// ----- public methods -----
	
	@Override
	public int getTagId() {
		return tagId;
	}
	
	/**
	 * Exposes the timestamp field as the tick count, so both use the same tick units.
	 */
	@Override
	public long getTickCount() {
		return timestamp;
	}

}
