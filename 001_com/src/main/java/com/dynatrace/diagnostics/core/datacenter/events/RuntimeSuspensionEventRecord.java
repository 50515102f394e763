package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * Record for a runtime suspension event.
 */
public class RuntimeSuspensionEventRecord extends EventRecord {

	/**
	 * One suspension interval, stored as its suspend and resume times. The reason is kept as a raw
	 * byte.
	 */
	public long suspendTimeStamp;
	public long resumeTimeStamp;

	public byte reason;
}
