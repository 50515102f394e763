/*
 * Keeps one pool's identity values, its counters and two maps of sub-records, all in mutable
 * fields. The counters and maps start as null, so initCounters and initSubRecords must run before
 * any code reads them. Both replace what was there, so calling either again drops the collected
 * data. The identity values arrive in bulk through setConnectionPoolValues, from a node attachment
 * or another pool record, and getSource and isNoPool are worked out from them. Each agentRecords
 * entry is itself a ConnectionPoolRecord, so per-agent data uses the same fields and methods as
 * the whole pool.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentUtils;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Record of one (database) connection pool: the pool's identity, its counters, the statements run
 * over it (by statement key) and one record per agent (by agent name) that used it.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ConnectionPoolRecord extends BaseConnectionPoolRecord implements Serializable {

	/**
	 * Java serialization compares this value when reading; changing it makes instances written
	 * before the change unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Protected so subclasses can fill the identity values directly; setConnectionPoolValues
	 * overwrites all of them except agentName.
	 */
	protected String agentName;
	protected String poolUsername;
	protected String username;
	protected String url;
	protected int poolSize;
	protected String poolName;
	protected String dbType;
	protected String dbName;
	protected String dbHost;
	protected int type;
	protected String path;

	private long totalTransactionCount;
	/**
	 * Not created by initCounters below, and the super call cannot reach this private field, so it
	 * stays null until setTotalResponseTimeStatCounter is called.
	 */
	private StatCounter totalResponseTimeStatCounter;
	private StatCounter connectionAcquisitionCounter;
	private StatCounter connectionAcquisitionCpuCounter;
	private StatCounter connectionExecCounter;
	private StatCounter connectionExecCpuCounter;

	private Map<Object, DatabaseRecord> databaseRecords;
	private Map<String, ConnectionPoolRecord> agentRecords;

	/**
	 * The source of a pool: its non-null identifying values joined in the order given.
	 */
	public static String getSource(int type, String poolUsername, String dbName, String dbHost, String poolName, String url) {
		// Joins the kept parts with a comma and a space, skipping null and empty strings alike;
		// the separator is written only before a part that follows an already kept one. Example:
		// poolUsername "app", dbName null, dbHost "", poolName "main", url "jdbc:x" gives "app,
		// main, jdbc:x". If all parts are null or empty, the result is an empty string.
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { poolUsername, dbName, dbHost, poolName, url }) {
			if (part != null && part.length() > 0) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	/**
	 * Creates fresh empty maps, dropping any sub-records gathered before; getDatabaseRecords and
	 * getAgentRecords return null until this has run.
	 */
	public void initSubRecords() {
		databaseRecords = new HashMap<Object, DatabaseRecord>();
		agentRecords = new HashMap<String, ConnectionPoolRecord>();
	}

	@Override
	public void initCounters() {
		// The base counters are created first; the four counters below are then replaced with new
		// ones, so a second call resets them.
		super.initCounters();
		connectionAcquisitionCounter = new StatCounter();
		connectionAcquisitionCpuCounter = new StatCounter();
		connectionExecCounter = new StatCounter();
		connectionExecCpuCounter = new StatCounter();
	}

	@Override
	public RecordType getRecordType() {
		return RecordType.ConnectionPoolRecord;
	}

	@Override
	public String getAgentName() {
		return agentName;
	}

	@Override
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	@Override
	public String getPoolUsername() {
		return poolUsername;
	}

	@Override
	public void setPoolUsername(String poolUsername) {
		this.poolUsername = poolUsername;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int getPoolSize() {
		return poolSize;
	}

	@Override
	public void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	@Override
	public String getPoolName() {
		return poolName;
	}

	@Override
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	@Override
	public String getDbType() {
		return dbType;
	}

	@Override
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	@Override
	public String getDbName() {
		return dbName;
	}

	@Override
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	@Override
	public String getDbHost() {
		return dbHost;
	}

	@Override
	public void setDbHost(String dbHost) {
		this.dbHost = dbHost;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public boolean isNoPool() {
		// Computed from the current identity values on each call, so the answer can change after
		// setConnectionPoolValues.
		return !SqlEquivalentUtils.isPoolSignificant(this);
	}

	@Override
	public String getSource() {
		return getSource(type, poolUsername, dbName, dbHost, poolName, url);
	}

	@Override
	public long getTotalTransactionCount() {
		return totalTransactionCount;
	}

	@Override
	public void setTotalTransactionCount(long totalTransactionCount) {
		this.totalTransactionCount = totalTransactionCount;
	}

	@Override
	public StatCounter getTotalResponseTimeStatCounter() {
		return totalResponseTimeStatCounter;
	}

	@Override
	public void setTotalResponseTimeStatCounter(StatCounter totalResponseTimeStatCounter) {
		this.totalResponseTimeStatCounter = totalResponseTimeStatCounter;
	}

	@Override
	public StatCounter getConnectionAcquisitionCounter() {
		return connectionAcquisitionCounter;
	}

	/**
	 * Unlike the getter above, this setter overrides nothing, so code that holds the record only
	 * through its base or interface type cannot replace the counter.
	 */
	public void setConnectionAcquisitionCounter(StatCounter connectionAcquisitionCounter) {
		this.connectionAcquisitionCounter = connectionAcquisitionCounter;
	}

	@Override
	public StatCounter getConnectionAcquisitionCpuCounter() {
		return connectionAcquisitionCpuCounter;
	}

	public void setConnectionAcquisitionCpuCounter(StatCounter connectionAcquisitionCpuCounter) {
		this.connectionAcquisitionCpuCounter = connectionAcquisitionCpuCounter;
	}

	@Override
	public StatCounter getConnectionExecCounter() {
		return connectionExecCounter;
	}

	public void setConnectionExecCounter(StatCounter connectionExecCounter) {
		this.connectionExecCounter = connectionExecCounter;
	}

	@Override
	public StatCounter getConnectionExecCpuCounter() {
		return connectionExecCpuCounter;
	}

	public void setConnectionExecCpuCounter(StatCounter connectionExecCpuCounter) {
		this.connectionExecCpuCounter = connectionExecCpuCounter;
	}

	@Override
	public Map<String, ConnectionPoolRecord> getAgentRecords() {
		// Returns the live map, not a copy: entries the caller adds become part of this record.
		return agentRecords;
	}

	@Override
	public Map<Object, DatabaseRecord> getDatabaseRecords() {
		return databaseRecords;
	}

	@Override
	public void setConnectionPoolValues(ConnectionPoolNodeAttachment attachment) {
		// Copies the ten identity values; agentName, the counters and the sub-record maps are left
		// as they were.
		this.username = attachment.getUsername();
		this.url = attachment.getUrl();
		this.poolSize = attachment.getPoolSize();
		this.poolName = attachment.getPoolName();
		this.poolUsername = attachment.getPoolUsername();
		this.dbType = attachment.getDbType();
		this.dbName = attachment.getDbName();
		this.dbHost = attachment.getDbHost();
		this.path = attachment.getPath();
		this.type = attachment.getType();
	}

	@Override
	public void setConnectionPoolValues(ConnectionPoolRecordInterface other) {
		// Copies the same ten values as from an attachment. Since agentName is not copied, a
		// per-agent record filled from the pool record keeps its own agent name.
		this.username = other.getUsername();
		this.url = other.getUrl();
		this.poolSize = other.getPoolSize();
		this.poolName = other.getPoolName();
		this.poolUsername = other.getPoolUsername();
		this.dbType = other.getDbType();
		this.dbName = other.getDbName();
		this.dbHost = other.getDbHost();
		this.path = other.getPath();
		this.type = other.getType();
	}
}
