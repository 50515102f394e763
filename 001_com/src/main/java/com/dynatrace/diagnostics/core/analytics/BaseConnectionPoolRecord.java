/*
 * Shared state and behaviour for connection pool records: eight StatCounters covering executions,
 * CPU, prepares, per-PurePath values, pool size and occupation, each behind a plain getter and
 * setter. Record identity is left to SqlEquivalentUtils: equals, hashCode and matchesPool all go
 * through its pool comparison and hashing, and matchesNode through poolMatchesNode. compareTo
 * sorts by database name, then host, then pool name.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentUtils;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Base for the various record variations for (database) connection pools.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
abstract class BaseConnectionPoolRecord extends ErrorAwareBaseRecord 
	implements ConnectionPoolRecordInterface {

	/**
	 * All counters stay null until initCounters or the setters assign them.
	 */
	protected StatCounter execCounter;
	protected StatCounter execCpuCounter;
	protected StatCounter prepareCounter;
	protected StatCounter prepareCpuCounter;
	protected StatCounter executionsPerPPCounter ;
	protected StatCounter responseTimePerPPCounter;
	protected StatCounter poolSizeCounter;
	protected StatCounter poolOccupationCounter;
	

	@Override
	public void initCounters() {
		// Replaces every counter with a fresh one, dropping any values gathered before.
		this.poolSizeCounter = new StatCounter();
		this.poolOccupationCounter = new StatCounter();
		this.execCounter = new StatCounter();
		this.execCpuCounter = new StatCounter();
		this.prepareCounter = new StatCounter();
		this.prepareCpuCounter = new StatCounter();
		this.executionsPerPPCounter = new StatCounter();
		this.responseTimePerPPCounter = new StatCounter();
	}

	
	@Override
	public StatCounter getPoolOccupationCounter() {
		return poolOccupationCounter;
	}


	@Override
	public void setPoolOccupationCounter(StatCounter occupationCounter) {
		this.poolOccupationCounter = occupationCounter;
	}


	@Override
	public StatCounter getPoolSizeCounter() {
		return poolSizeCounter;
	}


	@Override
	public void setPoolSizeCounter(StatCounter poolSizeCounter) {
		this.poolSizeCounter = poolSizeCounter;
	}


	@Override
	public StatCounter getExecutionsPerPPCounter() {
		return executionsPerPPCounter;
	}

	@Override
	public void setExecutionsPerPPCounter(StatCounter executionsPerPPCounter) {
		this.executionsPerPPCounter = executionsPerPPCounter;
	}

	@Override
	public StatCounter getResponseTimePerPPCounter() {
		return responseTimePerPPCounter;
	}

	@Override
	public void setResponseTimePerPPCounter(StatCounter responseTimePerPPCounter) {
		this.responseTimePerPPCounter = responseTimePerPPCounter;
	}

	@Override
	public StatCounter getExecCounter() {
		return execCounter;
	}

	@Override
	public void setExecCounter(StatCounter execCounter) {
		this.execCounter = execCounter;
	}

	@Override
	public StatCounter getExecCpuCounter() {
		return execCpuCounter;
	}

	@Override
	public void setExecCpuCounter(StatCounter execCpuCounter) {
		this.execCpuCounter = execCpuCounter;
	}

	@Override
	public StatCounter getPrepareCounter() {
		return prepareCounter;
	}

	@Override
	public void setPrepareCounter(StatCounter prepareCounter) {
		this.prepareCounter = prepareCounter;
	}

	@Override
	public StatCounter getPrepareCpuCounter() {
		return prepareCpuCounter;
	}

	@Override
	public void setPrepareCpuCounter(StatCounter prepareCpuCounter) {
		this.prepareCpuCounter = prepareCpuCounter;
	}

	@Override
	public boolean matchesNode(NodeInfoInterface execPathNode) {
		return SqlEquivalentUtils.poolMatchesNode(this, execPathNode, true);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The getClass check means two records of different concrete subclasses are never equal,
		// even for the same pool. matchesPool has no such check and accepts any
		// ConnectionPoolRecordInterface with equal pool fields.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		if(!super.equals(obj)) {
			return false;
		}
		// The cast cannot fail here, because the class check above guarantees the same concrete
		// type.
		return SqlEquivalentUtils.poolsEqual(this, (ConnectionPoolRecordInterface) obj);
	}
	
	@Override
	public boolean matchesPool(ConnectionPoolRecordInterface poolRecord) {
		return SqlEquivalentUtils.poolsEqual(this, poolRecord);
	}
	
	@Override
	public int hashCode() {
		// Seeds the pool hash with the superclass hash, in step with the super.equals check in
		// equals.
		return SqlEquivalentUtils.poolHashCode(this, super.hashCode());
	}
	
	/**
	 * Compares by db name, then host, then pool name. A null field sorts after a non-null one.
	 */
	@Override
	public int compareTo(Record other) {
		// Throws ClassCastException for records that are not connection pool records.
		final ConnectionPoolRecordInterface otherBPR = (ConnectionPoolRecordInterface) other;
		// The true flag sorts null after non-null. Example: equal db names, then host "db1"
		// against a null host gives a negative result, so the record with "db1" comes first.
		int result = ObjectUtils.compare(this.getDbName(), otherBPR.getDbName(), true);
		if(result != 0) {
			return result;
		}
		result = ObjectUtils.compare(this.getDbHost(), otherBPR.getDbHost(), true);
		if(result != 0) {
			return result;
		}
		return ObjectUtils.compare(this.getPoolName(), otherBPR.getPoolName(), true);
	}

}
