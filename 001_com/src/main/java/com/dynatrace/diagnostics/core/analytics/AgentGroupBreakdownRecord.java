/*
 * Holds the breakdown record for one agent group, where the record's name is the group name and
 * the long name is the same. Built either empty or with StatCounters passed straight to the
 * superclass, it reports its record type as AgentGroupBreakdownRecord.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.counter.StatCounter;

public class AgentGroupBreakdownRecord extends TierBreakdownRecord {

	public AgentGroupBreakdownRecord(String agentGroupName) {
		super(agentGroupName);
	}

    public AgentGroupBreakdownRecord(String agentGroupName, StatCounter execTimeCnt, StatCounter cpuTimeCnt, StatCounter waitTimeCnt,
            StatCounter exceptionCnt, StatCounter thrownExceptionCnt, StatCounter synchronizationTimeCnt, StatCounter suspensionTimeCnt) {
        super(agentGroupName, execTimeCnt, cpuTimeCnt, waitTimeCnt, exceptionCnt, thrownExceptionCnt, synchronizationTimeCnt, suspensionTimeCnt);
	}

	@Override
	public RecordType getRecordType() {
		return RecordType.AgentGroupBreakdownRecord;
	}
	
	@Override
	public String getLongName() {
		return this.getName();
	}


}
