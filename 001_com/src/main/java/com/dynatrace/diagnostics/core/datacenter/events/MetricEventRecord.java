/*
 * Metric events prefer an agent tick count for their timestamp, converting it through the agent
 * record, and fall back to the inherited calculation otherwise.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public abstract class MetricEventRecord extends EventRecord {

	public long agentTickCount = -1;

	@Override
	public void calculateTimestampForRta() {
		if (agentTickCount != -1) {
			timestampForRta = getAgentRecord().ticksToTimeMillis(agentTickCount);
		} else {
			super.calculateTimestampForRta();
		}
	}

}
