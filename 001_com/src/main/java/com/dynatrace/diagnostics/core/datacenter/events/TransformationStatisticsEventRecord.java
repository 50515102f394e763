/*
 * Plain holder of count, sum, min and max for two kinds of wait, all defaulting to zero.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public class TransformationStatisticsEventRecord extends EventRecord {

	public int agentWaitCount;
	public long agentWaitSum;
	public long agentWaitMin;
	public long agentWaitMax;

	public int sudWaitCount;
	public long sudWaitSum;
	public long sudWaitMin;
	public long sudWaitMax;

}
