/*
 * Holds the aggregated data of one database statement: its SQL text, bind keys and values,
 * preparation flag, returned rows and round trips, z/OS flags and the connection pool properties.
 * Pool properties are delegated to a pool object held in poolRef. That object is either created
 * lazily on first access or taken from another record through
 * setConnectionPoolValues(ConnectionPoolRecordInterface), after which the pool is read-only and
 * every pool setter throws IllegalStateException. Equality and hashing combine the superclass
 * result with the statement comparison in SqlEquivalentUtils, while compareTo orders records only
 * by their execution counter sum.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentZosUtils;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.util.Map;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DatabaseRecord extends BaseConnectionPoolRecord implements StatementInfoInterface, Serializable {

	private static final long serialVersionUID = 1313603943062295978L;

	@Confidential(Confidential.Kind.SQL)
	private String sql = null;

	/**
	 * Cache filled by getBindValuesString; null means it has not been built yet.
	 */
	@Confidential
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private String bindValuesString = null;

	private boolean preparation = false;
	@Confidential
	private String[] bindKeys;
	@Confidential
	private String[] bindValues;
	/**
	 * -1 marks that no row count has been recorded yet; addRowsReturned replaces it instead of
	 * adding to it.
	 */
	private int rowsReturned = -1;
	/**
	 * -1 marks that no round-trip count has been recorded yet, handled the same way by
	 * addRoundTrips.
	 */
	private int roundTrips = -1;
	private byte zOsFlags;
	private Map<String, String> agentPropertiesForExtensions;

	// pool properties, created lazily or shared with another pool record
	private ConnectionPoolRecordInterface poolRef;
	/**
	 * Set to true by setConnectionPoolValues(ConnectionPoolRecordInterface); while true,
	 * getWritablePool throws instead of returning poolRef.
	 */
	private boolean poolShared;

	public void initSql(String sql) {
		setSql(sql);
	}

	public void initSql(String sql, String[] bindKeys, String[] bindValues) {
		setSql(sql);
		setBindKeys(bindKeys);
		setBindValues(bindValues);
	}

	public boolean isPreparation() {
		return preparation;
	}

	public void setPreparation(boolean preparation) {
		this.preparation = preparation;
	}

	@Override
	public void setBindValues(String[] bindValues) {
		this.bindValues = bindValues;
	}

	@Override
	public void setBindKeys(String[] bindKeys) {
		this.bindKeys = bindKeys;
	}

	@Override
	public int compareTo(Record obj) {
		// The cast throws ClassCastException for any other Record type. Ordering looks only at
		// execCounter.sum, so two records that equals treats as different still compare as 0 when
		// their sums match.
		DatabaseRecord regObj = (DatabaseRecord) obj;

		if (this.execCounter.sum < regObj.execCounter.sum) {
			return -1;
		} else if (this.execCounter.sum == regObj.execCounter.sum) {
			return 0;
		} else {
			return 1;
		}
	}

	
	public String getSql() {
		return sql;
	}

	/**
	 * Built once and cached, so later changes to bindKeys, bindValues or zOsFlags are not
	 * reflected in the returned string.
	 */
	public String getBindValuesString() {
		if (bindValuesString == null) {
			// The CICS DB2 format is built from the values alone; every other case also passes the
			// keys.
			if (isCicsDB2()) {
				bindValuesString = SqlEquivalentZosUtils.createBindValuesString(bindValues);
			}
			else {
				bindValuesString = SqlEquivalentUtils.createBindValuesString(bindKeys, bindValues);
			}
		}
			
		return bindValuesString;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void addRowsReturned(int rowsReturned) {
		// Negative inputs are ignored. Starting from -1, adding 5 gives 5, adding 3 more gives 8,
		// and adding -1 leaves 8.
		if (rowsReturned >= 0) {
			this.rowsReturned = (this.rowsReturned >= 0) ? this.rowsReturned + rowsReturned : rowsReturned;
		}
	}

	public int getRowsReturned() {
		return this.rowsReturned;
	}

	public void setRowsReturned(int rowsReturned) {
		this.rowsReturned = rowsReturned;
	}

	public int getRoundTrips() {
		return this.roundTrips;
	}

	public void setRoundTrips(int roundTrips) {
		this.roundTrips = roundTrips;
	}

	public void addRoundTrips(int roundTrips) {
		// Same accumulation as addRowsReturned: a negative count is ignored, and the first
		// non-negative count replaces the -1 marker.
		if (roundTrips >= 0) {
			this.roundTrips = (this.roundTrips >= 0) ? this.roundTrips + roundTrips : roundTrips;
		}
	}

	@Override
	public boolean matchesNode(NodeInfoInterface nodeInfo) {
		// The node must match both the pool properties and the statement. The pool check runs
		// first and short-circuits the statement check.
		return SqlEquivalentUtils.poolMatchesNode(this, nodeInfo, false) &&
			   SqlEquivalentUtils.statementMatchesNode(this, nodeInfo);
	}

	@Override
	public RecordType getRecordType() {
		return RecordType.DatabaseRecord;
	}

	@Override
	public String[] getBindKeys() {
		return bindKeys;
	}

	@Override
	public String[] getBindValues() {
		return bindValues;
	}

	@Override
	public int hashCode() {
		// Seeds the statement hash with the superclass hash, which keeps it consistent with
		// equals, since equals also requires super.equals.
		return SqlEquivalentUtils.statementHashCode(this, super.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// The exact class check keeps a subclass instance from ever being equal to a plain
		// DatabaseRecord.
		if (getClass() != obj.getClass())
			return false;

		return SqlEquivalentUtils.statementsEqual(this, (DatabaseRecord) obj);
	}

	/**
	 * Even getters go through here, so reading any pool property on a fresh record allocates an
	 * empty ConnectionPoolRecord and returns its default values.
	 */
	private ConnectionPoolRecordInterface getOrCreatePool() {
		ConnectionPoolRecordInterface obj = null;

		if (poolRef == null) {
			poolRef = obj = new ConnectionPoolRecord();
		} else {
			obj = poolRef;
		}

		return obj;
	}

	private ConnectionPoolRecordInterface getWritablePool() {
		// Guards every setter below: a pool taken from another record must not be changed through
		// this record.
		if (poolShared) {
			throw new IllegalStateException("Can't modify pool properties of a shared pool object");
		}
		return getOrCreatePool();
	}

	@Override
	public String getPoolUsername() {
		// Reads delegate to poolRef, so for a shared pool they return the other record's current
		// values.
		return getOrCreatePool().getPoolUsername();
	}

	@Override
	public String getUsername() {
		return getOrCreatePool().getUsername();
	}

	@Override
	public String getUrl() {
		return getOrCreatePool().getUrl();
	}


	@Override
	public String getPoolName() {
		return getOrCreatePool().getPoolName();
	}

	@Override
	public String getDbType() {
		return getOrCreatePool().getDbType();
	}

	@Override
	public String getDbName() {
		return getOrCreatePool().getDbName();
	}

	@Override
	public String getDbHost() {
		return getOrCreatePool().getDbHost();
	}

	@Override
	public int getType() {
		return getOrCreatePool().getType();
	}

	@Override
	public String getPath() {
		return getOrCreatePool().getPath();
	}

	@Override
	public int getPoolSize() {
		return getOrCreatePool().getPoolSize();
	}

	@Override
	public long getTotalTransactionCount() {
		return getOrCreatePool().getTotalTransactionCount();
	}

	@Override
	public StatCounter getTotalResponseTimeStatCounter() {
		return getOrCreatePool().getTotalResponseTimeStatCounter();
	}

	@Override
	public boolean isNoPool() {
		return getOrCreatePool().isNoPool();
	}

	@Override
	public String getSource() {
		return getOrCreatePool().getSource();
	}
	
	@Override
	public String getAgentName() {
		return getOrCreatePool().getAgentName();
	}

	@Override // not supported by DatabaseRecord class
	public StatCounter getConnectionAcquisitionCounter() {
		return StatCounter.empty();
	}

	@Override // not supported by DatabaseRecord class
	public StatCounter getConnectionExecCounter() {
		return StatCounter.empty();
	}

	@Override // not supported by DatabaseRecord class
	public StatCounter getConnectionAcquisitionCpuCounter() {
		return StatCounter.empty();
	}

	@Override // not supported by DatabaseRecord class
	public StatCounter getConnectionExecCpuCounter() {
		return StatCounter.empty();
	}

	@Override // not supported by DatabaseRecord class
	public Map<String, ConnectionPoolRecord> getAgentRecords() {
		return null;
	}

	@Override // not supported by DatabaseRecord class
	public Map<Object, DatabaseRecord> getDatabaseRecords() {
		return null;
	}

	@Override
	public void setPoolUsername(String poolUsername) {
		// Writes go to this record's own pool and throw IllegalStateException once the pool is
		// shared.
		getWritablePool().setPoolUsername(poolUsername);
	}

	@Override
	public void setUsername(String userName) {
		getWritablePool().setUsername(userName);
	}

	@Override
	public void setUrl(String url) {
		getWritablePool().setUrl(url);
	}

	@Override
	public void setPoolName(String poolName) {
		getWritablePool().setPoolName(poolName);
	}

	@Override
	public void setDbType(String dbType) {
		getWritablePool().setDbType(dbType);
	}

	@Override
	public void setDbName(String dbName) {
		getWritablePool().setDbName(dbName);
	}

	@Override
	public void setDbHost(String dbHost) {
		getWritablePool().setDbHost(dbHost);
	}

	@Override
	public void setType(int type) {
		getWritablePool().setType(type);
	}

	@Override
	public void setPath(String path) {
		getWritablePool().setPath(path);
	}

	@Override
	public void setAgentName(String poolName) {
		getWritablePool().setAgentName(poolName);		
	}

	@Override
	public void setPoolSize(int poolSize) {
		getWritablePool().setPoolSize(poolSize);
	}

	@Override
	public void setConnectionPoolValues(ConnectionPoolNodeAttachment att) {
		// Copies the attachment values into this record's own pool, which is created if needed.
		// Unlike the overload below, it does not switch to sharing.
		getWritablePool().setConnectionPoolValues(att);
	}

	@Override
	public void setTotalResponseTimeStatCounter(StatCounter counter) {
		getWritablePool().setTotalResponseTimeStatCounter(counter);
	}

	@Override
	public void setTotalTransactionCount(long totalTransactionCount) {
		getWritablePool().setTotalTransactionCount(totalTransactionCount);
	}

	@Override
	public void setConnectionPoolValues(ConnectionPoolRecordInterface other) {
		// set as the pool reference to the other object and mark it as read-only
		poolRef = other;
		poolShared = true;
	}

	public boolean isZos() {
		// Both z/OS predicates are derived from the zOsFlags byte and are not stored separately.
		return SqlEquivalentZosUtils.isZos(zOsFlags);
	}

	public boolean isCicsDB2() {
		return SqlEquivalentZosUtils.isCicsDB2(zOsFlags);
	}
	
	public byte getZosFlags() {
		return zOsFlags;
	}

	public void setZosFlags(byte zOsFlags) {
		this.zOsFlags = zOsFlags;
	}

	public Map<String, String> getAgentPropertiesForExtensions() {
		return agentPropertiesForExtensions;
	}

	public void setAgentPropertiesForExtensions(Map<String, String> agentPropertiesForExtensions) {
		this.agentPropertiesForExtensions = agentPropertiesForExtensions;
	}

	@Override
	public String getInternalDatabaseStatement() {
		return getSql();
	}

	@Override
	public ConnectionPoolInfoInterface getConnectionPoolInfo() {
		// The record itself serves as the pool info, because its pool getters delegate to poolRef.
		return this;
	}

}
