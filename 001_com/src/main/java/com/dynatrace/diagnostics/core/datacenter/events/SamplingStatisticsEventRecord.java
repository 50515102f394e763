/*
 * Decodes sampling statistics from an input stream and then adds them to an agent record. Call
 * fill before updateAgentRecord, because the five counter fields are null until fill assigns them.
 * fill reads the CPU time first and then five counters, each encoded the same way.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

import java.io.IOException;

public class SamplingStatisticsEventRecord extends EventRecord {

	public StatCounter transactionSamplingTime;
	public StatCounter transactionSamplingThreads;
	public StatCounter ambientSamplingTime;
	public StatCounter stackDepth;
	public StatCounter threadSuspendTime;

	public long currentCpuTime;
	
	public void fill(DataInputInterface in) throws IOException {
		// The read order is fixed by the stream: ambient sampling time comes before transaction
		// sampling threads, which differs from the order of the field declarations.
		currentCpuTime = DataIOUtil.readVarLong(in);
		transactionSamplingTime = readStatCounter(in);
		ambientSamplingTime = readStatCounter(in);
		transactionSamplingThreads = readStatCounter(in);
		stackDepth = readStatCounter(in);
		threadSuspendTime = readStatCounter(in);
	}

	/**
	 * Each counter is four varlongs in the order count, min, max, sum, and the average is derived
	 * from them.
	 */
	private static StatCounter readStatCounter(DataInputInterface in) throws IOException {
		final StatCounter stat = new StatCounter();

		int count = (int) DataIOUtil.readVarLong(in);
		double min = DataIOUtil.readVarLong(in);
		double max = DataIOUtil.readVarLong(in);
		double sum = DataIOUtil.readVarLong(in);

		// For example, count 4 and sum 10 give an average of 2.5. With count 0 the average is set
		// to 0 instead of dividing by zero, which in double arithmetic would give NaN or Infinity.
		double avg = count == 0 ? 0 : sum / count;

		stat.update(avg, sum, min, max, count);

		return stat;		
	}
	
	/**
	 * Adds each decoded counter to the matching statistic held by the agent record.
	 */
	public void updateAgentRecord(AgentRecord agentRecord) {
		agentRecord.getTransactionSamplingTimeStatistics().add(transactionSamplingTime);
		agentRecord.getAmbientSamplingTimeStatistics().add(ambientSamplingTime);
		agentRecord.getTransactionSamplingThreadsStatistics().add(transactionSamplingThreads);
		agentRecord.getSamplingStackDepthsStatistics().add(stackDepth);
		agentRecord.getSamplingThreadSuspendTimeStatistics().add(threadSuspendTime);
	}
}
