/*
 * Describes one connection pool record as getter and setter pairs for its identity (agent, pool
 * name and user, URL, database type, name and host) and its statistics counters, on top of the
 * record, error-aware, analyzer-result and pool-info contracts it extends. Implementations also
 * expose per-agent pool records keyed by string and database records keyed by any object, and can
 * take their values either from a node attachment or from another record.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;

import java.util.Map;

public interface ConnectionPoolRecordInterface extends ErrorAwareRecord, Record, AnalyzerResultRecordInterface, ConnectionPoolInfoInterface {

	public String getAgentName();
	public void setAgentName(String agentName);

	public StatCounter getPoolOccupationCounter();
	public void setPoolOccupationCounter(StatCounter poolOccupationCounter);

	public StatCounter getExecutionsPerPPCounter();
	public void setExecutionsPerPPCounter(StatCounter executionsPerPPCounter);

	public StatCounter getResponseTimePerPPCounter();
	public void setResponseTimePerPPCounter(StatCounter responseTimePerPPCounter);

	public String getPoolUsername();
	public void setPoolUsername(String poolUsername);

	public String getUsername();
	public void setUsername(String username);

	public String getUrl();
	public void setUrl(String url);

	public int getPoolSize();
	public void setPoolSize(int poolSize);

	public String getPoolName();
	public void setPoolName(String poolName);

	public String getDbType();
	public void setDbType(String dbType);

	public String getDbName();
	public void setDbName(String dbName);

	public String getDbHost();
	public void setDbHost(String dbHost);

	public int getType();
	public void setType(int type);

	public StatCounter getExecCounter();
	public void setExecCounter(StatCounter execCounter);

	public StatCounter getExecCpuCounter();
	public void setExecCpuCounter(StatCounter execCpuCounter);

	public StatCounter getPrepareCounter();
	public void setPrepareCounter(StatCounter prepareCounter);

	public StatCounter getPrepareCpuCounter();
	public void setPrepareCpuCounter(StatCounter prepareCpuCounter);

	public String getPath();
	public void setPath(String value);

	public void initCounters();

	public boolean isNoPool();

	/**
	 * Takes any Record, not only pool records, so an implementation is handed other record types
	 * too.
	 */
	public int compareTo(Record other);

	public boolean matchesPool(ConnectionPoolRecordInterface other);

	/**
	 * Redeclaring hashCode here does not force implementations to override it, since Object
	 * already supplies one.
	 */
	public int hashCode();

	public void setTotalTransactionCount(long totalTransactionCount);

	public long getTotalTransactionCount();

	public void setTotalResponseTimeStatCounter(StatCounter totalResponseTimeCounter);

	public StatCounter getTotalResponseTimeStatCounter();

	public String getSource();

	public StatCounter getPoolSizeCounter();

	public void setPoolSizeCounter(StatCounter poolSizeCounter);

	/**
	 * The connection acquisition and execution counters, including their CPU variants, have only
	 * getters here, so callers cannot replace them through this interface.
	 */
	public StatCounter getConnectionAcquisitionCounter();

	public StatCounter getConnectionExecCounter();

	public StatCounter getConnectionAcquisitionCpuCounter();

	public StatCounter getConnectionExecCpuCounter();

	public Map<String, ConnectionPoolRecord> getAgentRecords();

	public Map<Object, DatabaseRecord> getDatabaseRecords();

	/**
	 * Two overloads fill this record: one from a ConnectionPoolNodeAttachment, one from another
	 * record of this interface.
	 */
	public void setConnectionPoolValues(ConnectionPoolNodeAttachment attachment);

	public void setConnectionPoolValues(ConnectionPoolRecordInterface connectionPool);
}
