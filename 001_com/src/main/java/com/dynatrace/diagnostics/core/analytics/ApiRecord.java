/*
 * Holds one API's aggregated timing counters: own exec, CPU, sync, wait and suspension time, plus
 * optional totals that include called nodes. The five-counter constructor fills own times and
 * suspension; the nine-counter one fills own times and totals but leaves suspension null. init
 * stores the given counters by reference, so later add calls on them change this record. Equality
 * and hashing use the API name and base state, while compareTo ranks by exec time sum only; clone
 * and addMetrics merge counters and execution paths.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ApiRecord extends BaseRecord implements Serializable {

	private static final long serialVersionUID = 6L;

	// basic
	private String	mostSignificantApi	= null;
	// rest
	private StatCounter	counterExeTime			= null;
	private StatCounter	counterExeCpuTime		= null;
	private StatCounter	counterSyncTime			= null;
	private StatCounter	counterWaitTime			= null;
	private StatCounter counterSuspensionTime	= null;
	// totals: the node times including the times of the called nodes
	private StatCounter	counterTotalTime		= null;
	private StatCounter	counterTotalCPUTime		= null;
	private StatCounter	counterTotalSyncTime	= null;
	private StatCounter	counterTotalWaitTime	= null;

	/**
	 * Leaves every counter null; init must run before addMetrics or the getters are used for
	 * adding, as clone does.
	 */
	public ApiRecord() {
	}

	/**
	 * Counters are stored as given, not copied, and the total counters are left untouched.
	 */
	public final void init(String mostSignificantApi, StatCounter counterExeTime,
			StatCounter counterExeCpuTime, StatCounter counterSyncTime, StatCounter counterWaitTime, StatCounter counterSuspensionTime) {
		this.mostSignificantApi = mostSignificantApi;
		this.counterExeTime = counterExeTime;
		this.counterExeCpuTime = counterExeCpuTime;
		this.counterSyncTime = counterSyncTime;
		this.counterWaitTime = counterWaitTime;
		this.counterSuspensionTime = counterSuspensionTime;
	}

	public ApiRecord(String mostSignificantApi, StatCounter counterExeTime,
			StatCounter counterExeCpuTime, StatCounter counterSyncTime, StatCounter counterWaitTime, StatCounter counterSuspensionTime) {
		this.init(mostSignificantApi, counterExeTime,
				counterExeCpuTime, counterSyncTime, counterWaitTime, counterSuspensionTime);
	}

	/**
	 * A record of own (cached) and total node times; it has no suspension time.
	 */
	public ApiRecord(String mostSignificantApi, StatCounter counterExeTime,
			StatCounter counterExeCpuTime, StatCounter counterSyncTime, StatCounter counterWaitTime,
			StatCounter counterTotalTime, StatCounter counterTotalCPUTime, StatCounter counterTotalSyncTime, StatCounter counterTotalWaitTime) {
		// Suspension is null here, so addMetrics skips suspension for these records.
		this.init(mostSignificantApi, counterExeTime,
				counterExeCpuTime, counterSyncTime, counterWaitTime, null);
		this.counterTotalTime = counterTotalTime;
		this.counterTotalCPUTime = counterTotalCPUTime;
		this.counterTotalSyncTime = counterTotalSyncTime;
		this.counterTotalWaitTime = counterTotalWaitTime;
	}

	/**
	 * Compare and rank records.
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Record record) {
		// The argument is cast to ApiRecord, so comparing with another record type throws
		// ClassCastException; exec sums of 5 and 8 give -1, and equal sums give 0 even for
		// different APIs.
		if (this.counterExeTime.sum < ((ApiRecord)record).counterExeTime.sum) {
			return -1;
		}
		else if (this.counterExeTime.sum == ((ApiRecord)record).counterExeTime.sum) {
			return 0;
		}
		else {
			return 1;
		}
	}

	public String getMostSignificantApi() {
		return mostSignificantApi;
	}

	/**
	 * @return the API of the record, as {@link #getMostSignificantApi()}
	 */
	public String getApi() {
		return mostSignificantApi;
	}

	public StatCounter getCounterExeTime() {
		return counterExeTime;
	}

	public StatCounter getCounterSyncTime() {
		return counterSyncTime;
	}

	public StatCounter getCounterWaitTime() {
		return counterWaitTime;
	}

	public StatCounter getCounterSuspensionTime() {
		return counterSuspensionTime;
	}

	public StatCounter getCounterExeCpuTime() {
		return counterExeCpuTime;
	}

	public StatCounter getCounterTotalTime() {
		return counterTotalTime;
	}

	public StatCounter getCounterTotalCPUTime() {
		return counterTotalCPUTime;
	}

	public StatCounter getCounterTotalSyncTime() {
		return counterTotalSyncTime;
	}

	public StatCounter getCounterTotalWaitTime() {
		return counterTotalWaitTime;
	}
	
	@Override
	public boolean matchesNode(NodeInfoInterface nodeInfo) {
		// Returns false for every node.
		return false;
	}

	@Override
	public RecordType getRecordType() {
		return RecordType.ApiRecord;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Base state is compared first, then the exact runtime class, then the API name with null
		// equal to null; the time counters play no part.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ApiRecord other = (ApiRecord) obj;
		if (mostSignificantApi == null) {
			if (other.mostSignificantApi != null) {
				return false;
			}
		} else if (!mostSignificantApi.equals(other.mostSignificantApi)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Built from the same parts as equals, with 0 standing in for a null API name.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((mostSignificantApi == null) ? 0 : mostSignificantApi.hashCode());
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord#clone()
	 */
	@Override
	public ApiRecord clone() {
		// Fresh counters receive the source's values through addMetrics; the clone's suspension
		// counter is always non-null, and it stays empty when the source's suspension is null.
		final ApiRecord clone = new ApiRecord();
		clone.setTechType(this.getTechType());
		clone.init(this.mostSignificantApi, new StatCounter(), new StatCounter(), new StatCounter(), new StatCounter(), new StatCounter());
		clone.addMetrics(this);
		// Totals are copied with copyOf, so a null total stays null in the clone.
		clone.counterTotalTime = copyOf(this.counterTotalTime);
		clone.counterTotalCPUTime = copyOf(this.counterTotalCPUTime);
		clone.counterTotalSyncTime = copyOf(this.counterTotalSyncTime);
		clone.counterTotalWaitTime = copyOf(this.counterTotalWaitTime);
		return clone;
	}

	/**
	 * Yields an independent counter holding the values of the given one, or null for null.
	 */
	private static StatCounter copyOf(StatCounter counter) {
		if (counter == null) {
			return null;
		}
		final StatCounter copy = new StatCounter();
		copy.add(counter);
		return copy;
	}
	
	/**
	 * Requires this record's exec, CPU, sync and wait counters to be non-null; execution paths are
	 * merged along with the times.
	 */
	public void addMetrics(ApiRecord other) {
		this.addExecPaths(other.getExecPathInfos());
		this.counterExeCpuTime.add(other.counterExeCpuTime);
		this.counterExeTime.add(other.counterExeTime);
		this.counterSyncTime.add(other.counterSyncTime);
		this.counterWaitTime.add(other.counterWaitTime);
		// Suspension is merged only when both records have it, since the totals constructor leaves
		// it null.
		if (this.counterSuspensionTime != null && other.counterSuspensionTime != null) {
			this.counterSuspensionTime.add(other.counterSuspensionTime);
		}
	}

}
