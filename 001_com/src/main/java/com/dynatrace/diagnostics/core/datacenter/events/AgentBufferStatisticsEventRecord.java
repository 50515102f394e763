package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * Agent-side and collector-side statistics are kept apart; each side's min, max and sum pair with
 * its own count, agentCount or collectorCount.
 */
public class AgentBufferStatisticsEventRecord extends EventRecord {
	public long agentSum;			//the sum of all timestamp+offsets for the current interval (up to 60 seconds)
	public long agentCount;	//the number of samples for this interval
	public long agentMin;			//the minimum value of offsets in this interval (samples without offsets don't count)
	public long agentMax;			//the maximum value of offsets in this interval

	public double collectorMin;	 //the min value by the time of collector (in this time 'round')
	public double collectorMax;	 //the max value by the time of collector (in this time 'round')
	public double collectorSum;	 //the sum of agent timestamps by the time of collector
	public int collectorCount;	 //the number of samples by the time of collector
	public int agentBytesSent; //the agent's buffer size when getting the update command's data from the collector
}
