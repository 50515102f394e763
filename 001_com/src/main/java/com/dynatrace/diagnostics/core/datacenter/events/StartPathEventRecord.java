/*
 * Start-of-path event holding its tag id, the previous and root agent/tag pairs, thread details,
 * sensor id, timestamp and optional custom tags. reset returns every field to its unset value for
 * reuse.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public class StartPathEventRecord extends EventRecord implements ExecPathIdentifyable {

	public int tagId = -1;
	public int prevAgentId = -1;
	public int prevTagId = -1;
	public int prevTagHopCount = -1;
	public int rootAgentId = -1;
	public int rootTagId = -1;
	public int threadId;
	public String threadName;
	public String tagInfo;
	public boolean startLinkedRootPath;
	public byte sensorId = -1; // ID of the Sensor which triggered this Method Execution
	public long timestamp = -1;
	public int foreignServerId = -1;

	public byte[] customTag = null;
	public byte[] prevCustomTag = null;

	@Override
	public int getTagId() {
		return tagId;
	}

	public boolean isRootNode() {
		// The record is the root only when its own agent and tag equal the root pair and neither
		// is -1; for example, agent 4 and tag 9 with root 4/9 is a root, while a -1/-1 pair never
		// is.
		return (rootAgentId == getAgentId() && rootTagId == tagId && rootAgentId != -1 && tagId != -1);
	}

	@Override
	public void reset() {
		super.reset();
		tagId = -1;
		prevAgentId = -1;
		prevTagId = -1;
		prevTagHopCount = -1;
		rootAgentId = -1;
		rootTagId = -1;
		// threadId resets to 0, unlike the other ids, which reset to -1.
		threadId = 0;
		threadName = null;
		tagInfo = null;
		startLinkedRootPath = false;
		sensorId = -1;
		timestamp = -1;
		foreignServerId = -1;
		customTag =null;
		prevCustomTag = null;
	}

}
