/*
 * Result row for one database statement within one connection pool. It accumulates execution time
 * in a StatCounter and carries z/OS flags, bind values and agent properties for extensions.
 * Equality and hashing combine the base record with pool and statement comparisons from
 * SqlEquivalentUtils. The pool source string is derived once at construction.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.StatementInfoInterface;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentZosUtils;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Map;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DatabaseStatementsTableRecord extends BaseRecord implements
		StatementInfoInterface {

	private String databaseStatement;

	/**
	 * Starts equal to the displayed statement; the two can differ only when a setter changes one
	 * of them.
	 */
	private String internalDatabaseStatement;

	/**
	 * Each record starts with its own empty counter; getCount reads its count.
	 */
	private StatCounter totalExecTime = new StatCounter();

	private ConnectionPoolInfo connectionPoolInfo;

	/**
	 * Computed from the pool info in the constructor only; setConnectionPoolInfo does not
	 * recompute it.
	 */
	private String internalConnectionPoolSource;

	private String[] bindValues;

	private Map<String, String> agentPropertiesForExtensions;
	
	/**
	 * Interpreted only through SqlEquivalentZosUtils by isZos and isCicsDB2.
	 */
	private byte zosFlags;

	/**
	 * Leaves every reference field null and zosFlags zero, apart from the fresh counter.
	 */
	public DatabaseStatementsTableRecord() {

	}

	public DatabaseStatementsTableRecord(final String statement,
			final ConnectionPoolInfo connectionPoolInfo) {
		this.databaseStatement = statement;
		this.internalDatabaseStatement = statement;
		this.connectionPoolInfo = connectionPoolInfo;
		if (connectionPoolInfo != null) {
			this.internalConnectionPoolSource = connectionPoolInfo.getSource();
		} else {
			this.internalConnectionPoolSource = null;
		}
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.DatabaseStatementsTableRecord;
	}

	@Override
	public int compareTo(Record o) {
		// Returns 0 for every argument, so any ordering of these records treats them as equal.
		return 0;
	}

	@Override
	public boolean matchesNode(NodeInfoInterface rootNode) {
		// A node matches only when both the pool and the statement match. The false argument is
		// passed to the pool comparison.
		return SqlEquivalentUtils.poolMatchesNode(getConnectionPoolInfo(),
				rootNode, false)
				&& SqlEquivalentUtils.statementMatchesNode(this, rootNode);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// The base record's equality is checked first, then exact class, then pool and statement.
		if (!super.equals(other)) {
			return false;
		}
		if (getClass() != other.getClass()) {
			return false;
		}

		final DatabaseStatementsTableRecord o = (DatabaseStatementsTableRecord) other;
		return SqlEquivalentUtils.poolsEqual(getConnectionPoolInfo(),
				o.getConnectionPoolInfo())
				&& SqlEquivalentUtils.statementsEqual(this, o);
	}

	@Override
	public int hashCode() {
		// The base hash seeds the pool hash, which in turn seeds the statement hash, mirroring the
		// three parts compared in equals.
		return SqlEquivalentUtils.statementHashCode(this,
				SqlEquivalentUtils.poolHashCode(getConnectionPoolInfo(),
						super.hashCode()));
	}

	public String getDatabaseStatement() {
		return databaseStatement;
	}

	public void setDatabaseStatement(String statement) {
		this.databaseStatement = statement;
	}

	/**
	 * Equals the number of executions added to totalExecTime, which can exceed the number of nodes
	 * when counts are passed with times.
	 */
	public int getCount() {
		return getTotalExecTime().getCount();
	}

	@Override
	public ConnectionPoolInfo getConnectionPoolInfo() {
		return connectionPoolInfo;
	}

	public void setConnectionPoolInfo(ConnectionPoolInfo connectionPoolInfo) {
		this.connectionPoolInfo = connectionPoolInfo;
	}

	@Override
	public String getInternalDatabaseStatement() {
		return internalDatabaseStatement;
	}

	public void setInternalDatabaseStatement(String internalDatabaseStatement) {
		this.internalDatabaseStatement = internalDatabaseStatement;
	}

	public Map<String, String> getAgentPropertiesForExtensions() {
		return agentPropertiesForExtensions;
	}

	public void setAgentPropertiesForExtensions(
			Map<String, String> agentPropertiesForExtensions) {
		this.agentPropertiesForExtensions = agentPropertiesForExtensions;
	}

	@Override
	public String[] getBindKeys() {
		// Keys are never stored; the matching setter ignores its argument, so only bind values are
		// kept.
		return null;
	}

	@Override
	public String[] getBindValues() {
		return bindValues;
	}

	@Override
	public void setBindKeys(final String[] bindKeys) {
		// Not implemented
	}

	@Override
	public void setBindValues(final String[] bindValues) {
		this.bindValues = bindValues;
	}

	public String getInternalConnectionPoolSource() {
		return internalConnectionPoolSource;
	}

	public void setInternalConnectionPoolSource(
			String internalConnectionPoolSource) {
		this.internalConnectionPoolSource = internalConnectionPoolSource;
	}

	public byte getZosFlags() {
		return zosFlags;
	}

	public void setZosFlags(final byte zosFlags) {
		this.zosFlags = zosFlags;
	}

	public boolean isZos() {
		return SqlEquivalentZosUtils.isZos(zosFlags);
	}

	public boolean isCicsDB2() {
		return SqlEquivalentZosUtils.isCicsDB2(zosFlags);
	}

	public StatCounter getTotalExecTime() {
		return totalExecTime;
	}

	public void setTotalExecTime(StatCounter totalExecTime) {
		this.totalExecTime = totalExecTime;
	}
}
