/*
 * Holds one agent instance's breakdown record, identified by agent name plus host and tagged with
 * an agent group and a transaction flow subtype. The record can be built from explicit values,
 * with or without a set of StatCounters handed to the superclass, or from an
 * AnalyzableAgentRecord, which supplies the name, host, resolved group and the "mainframe.type"
 * property. Sorting uses the combined instance name from CommonFormatter, while equality and
 * hashing add group, host, name and subtype to the superclass result. The string constants are
 * database type names and host fragments offered to other code.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.sdk.analytics.AgentReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Properties;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AgentBreakdownRecord extends TierBreakdownRecord implements AgentReferenceInterface {

	public static final String HSQLDB = "HSQLDB";
	public static final String PROGRESS = "Progress";
	public static final String MAX_DB = "MaxDB";
	public static final String INGRES = "Ingres";
	public static final String FIRST_SQL = "FirstSQL";
	public static final String ENTERPRISE_DB = "EnterpriseDB";
	public static final String CACHE = "Cache";
	public static final String ADABAS = "Adabas";
	public static final String FIREBIRD = "FireBird";
	public static final String CLOUDSCAPE = "Cloudscape";
	public static final String DB2 = "DB2";
	public static final String DLI = "DL/I";
	public static final String DERBY_CLIENT = "Derby Client";
	public static final String DERBY_EMBEDDED = "Derby Embedded";
	public static final String INFORMIX = "Informix";
	public static final String MY_SQL = "MySQL";
	public static final String ORACLE = "Oracle";
	public static final String POINTBASE = "Pointbase";
	public static final String POSTGRESQL = "PostgreSQL";
	public static final String SQL_SERVER = "SQL Server";
	public static final String SYBASE = "Sybase";
	public static final String CASSANDRA = "Cassandra";
	public static final String MONGODB = "MongoDB";
	public static final String HBASE = "HBase";
	public static final String MARIA_DB = "MariaDB";
	public static final String H2 = "H2";
	public static final String TERADATA = "Teradata";
	public static final String SQL_SERVER_CE = "SQL Server CE";
	public static final String DB_TYPE_OLE = "OLEDB";
	public static final String DB_TYPE_ODBC = "ODBC";
	
	
	public static final String SQL_SERVER_AZURE = "SQL Azure";
	public static final String HOSTNAME_SQL_AZURE = "database.windows.net";
	
	
	/**
	 * Special Constant to be set as agent group for agents running on external servers.
	 */
	public static final String UNKNOWN_AGENT_GROUP = "External Agents";
	
	final String hostName;
	protected String agentGroup; 
	
	/**
	 * Starts as "", but the AnalyzableAgentRecord constructor can overwrite it with null when the
	 * "mainframe.type" property is absent, which is why equals and hashCode check for null.
	 */
	protected String transactionFlowSubType = "";
	
	static final boolean $assertionsDisabled$$ = !AgentBreakdownRecord.class.desiredAssertionStatus();

	public AgentBreakdownRecord(String name, String hostName, String agentGroupName) {
		super(name);
		this.hostName = hostName;
		this.agentGroup =  agentGroupName;
	}
	
	public AgentBreakdownRecord(AnalyzableAgentRecord agentInfo) {
		// resolveAgentGroupID is static because no instance method may be called while building
		// the arguments of this(...).
		this(agentInfo.getName(), agentInfo.getHostName(), resolveAgentGroupID(agentInfo));
		
		Properties props = agentInfo.getProperties();
		// Without properties the subtype keeps its "" default.
		if (props != null) {
			transactionFlowSubType = props.getProperty("mainframe.type");
		}	
	}
	
	/**
	 * Resolve the agentGroup name from the passed agentInfo.
	 * @param agentInfo
	 * @return agent group name
	 */
	protected static String resolveAgentGroupID(AnalyzableAgentRecord agentInfo) {
		AgentGroupReference tagAgentGroup = agentInfo.getAgentGroup();
		// An agent with no group reference is filed under "External Agents" rather than a null
		// group.
		if (tagAgentGroup == null) return UNKNOWN_AGENT_GROUP;
		return tagAgentGroup.getKeyId();
	}
	
	public AgentBreakdownRecord(String name, String hostName, String agentGroupName, StatCounter execTimeCnt,
			StatCounter cpuTimeCnt, StatCounter waitTimeCnt, StatCounter exceptionCnt,
            StatCounter thrownExceptionCnt, StatCounter synchronizationTimeCnt, StatCounter suspensionTimeCnt) {
        super(name, execTimeCnt, cpuTimeCnt, waitTimeCnt, exceptionCnt, thrownExceptionCnt, synchronizationTimeCnt, suspensionTimeCnt);
        this.hostName = hostName;
        this.agentGroup = agentGroupName;
	}

	@Override
	public RecordType getRecordType() {
		return RecordType.AgentBreakdownRecord;
	}
	
	
	public String getAgentInstanceName() {
		// The long name and the sort order both come from this value.
		return CommonFormatter.getAgentInstanceName(name, hostName);
	}
	
	public String getAgentGroup() {
		return agentGroup;
	}

	@Override
	public String getHost() {
		return hostName;
	}

	@Override
	public int compareTo(Record compareRecord) {
		// The assert runs only when assertions are enabled. Otherwise, a record of another type
		// fails with a ClassCastException on the cast below.
		assert (compareRecord instanceof AgentBreakdownRecord);
		
		// Only name and host, via the instance name, decide the order. Two records that differ
		// only in group or subtype compare as 0 even though equals treats them as different.
		return getAgentInstanceName().compareTo(((AgentBreakdownRecord) compareRecord).getAgentInstanceName());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds the four fields into the superclass hash in the same order that equals checks
		// them, so equal records get equal hashes.
		int result = super.hashCode();
		result = prime * result + ((agentGroup == null) ? 0 : agentGroup.hashCode());
		result = prime * result + ((hostName == null) ? 0 : hostName.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((transactionFlowSubType == null) ? 0 : transactionFlowSubType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass comparison comes first, then exact class identity, so an instance of a
		// subclass is never equal to a plain AgentBreakdownRecord.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		AgentBreakdownRecord other = (AgentBreakdownRecord) obj;
		if (agentGroup == null) {
			if (other.agentGroup != null)
				return false;
		} else if (!agentGroup.equals(other.agentGroup))
			return false;
		if (hostName == null) {
			if (other.hostName != null)
				return false;
		} else if (!hostName.equals(other.hostName))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
        if (transactionFlowSubType == null) {
            if (other.transactionFlowSubType != null)
                return false;
        } else if (!transactionFlowSubType.equals(other.transactionFlowSubType))
            return false;
		return true;
	}
	
	@Override
	public String getLongName() {
		return getAgentInstanceName();
	}

	
	/**
	 * @param mainFrameType The transactionFlowSubType to set.
	 */
	public void setTransactionFlowSubType(String mainFrameType) {
		this.transactionFlowSubType = mainFrameType;
	}
	
	public String getTransactionFlowSubType() {
		return transactionFlowSubType;
	}
	
	/*
	 * Replaces the name and agent group of this record by UEM specific IDs.
	 */
	public void setTransactionFlowUEMData(String dcPageId, String agentGroupId) {
		// This changes name and group, which feed equals, hashCode and compareTo. A record used as
		// a key in a hash or sorted collection must be removed before calling this and reinserted
		// afterwards.
		this.name = dcPageId;
		this.agentGroup = agentGroupId;	
	}	
	
	
}
