package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.util.Date;
import java.util.UUID;

/**
 * Holds all necessary information regarding an incident which occurred in the system.
 * 
 * <p>The IncidentRecord contains all necessary information to be already instantiated and held in main memory.
 * 
 * @deprecated
 */
@Deprecated
@IgnoredBySerializers(value = {"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class IncidentRecord extends BaseRecord {
    // Marked transient, so default Java serialization skips these three fields and they come back
    // as defaults (0 and false).
    private transient int databaseId;
    private transient boolean isPersistentDiagRepo = false;
    private transient boolean isPersistentSession = false;

    public static enum MessageSource {
        License,
        Threshold,
        Protocol,
        Server,
        AgentsAvailable,
        AgentVersion,
        AgentShutdown
    }

    /**
     * the short message which is shown to the user; over systemprofile.incidentAction.message possible 
     * use of parameters in this string
     * 
     * <b>The message is typically formatted as follows:</b>
     * <code>"这个领域.表现程序.规则代码.指标类型.名称 关键值: 特定消息"</code>
     * <p>
     *  Example:
     *  <code>"Frontend.Transactions.PurePaths.Frontend01.Frontend.Foo () MEDIUM value: 2000"</code>
     */
    protected String shortMessage = null;
    /**
     * A more detailed description of this message (also used in UI)
     */
    protected String description = null;
    /**
     * the message source
     */
    protected MessageSource messageSource = null;
    protected ClientServerConstants.Severity severity = null;
    /**
     * the timestamp of occurrence
     */
    protected long timestamp = -1;
    // The -1 and null defaults here mean "not available". toPurePathKeyString tests the -1 values.
    private PathInfo pathInfo = null; // set only if available
    private int pathTagId = -1; // set only if available
    private int pathTagAgentId = -1; // set only if available
    private String sessionId = null; // set only if available
    private int profileconfighistoryId = -1; // set only if available
    private int repositoryDiagnositcSessionId = -1; // set only if available
    private RuleConfig ruleConfig = null; // set and not serialized (on client side) only if available for server side realtime handling of raised incidents in autoHandleConfigChanges
    // Stays none unless set. IncidentRecordComparator only uses raised and ended to break ties.
    private IncidentAction incidentAction = IncidentAction.none; // defines if this incident was raised or ended

    private String ruleConfigId = null;   // is used in agentincidents
    private String incidentKey = null;    // useful in auto incident end

    private long endTimestamp = -1;

	private UUID  uuid  = null;
	
	// Tokens that split a short message into key and message. They are case-sensitive and are
	// tried in this order.
	private static final String SPLIT_TOKEN_UPPER = "upper";
	private static final String SPLIT_TOKEN_LOWER = "lower";
	private static final String SPLIT_TOKEN_NO = "noincident";	//see com.dynatrace.diagnostics.core.realtime.measures.thresholds.ThresholdTransgressionMessages


    // An endTimestamp of -1 means no end time has been recorded yet.
    public IncidentRecord(String mShortMessage, String mDescription, MessageSource mMessageSource, ClientServerConstants.Severity mSeverity, long mTimestamp) {
        shortMessage = mShortMessage;
        description = mDescription;
        messageSource = mMessageSource;
        severity = mSeverity;
        timestamp = mTimestamp;
        endTimestamp = -1;
    }

    // Orders incidents by start timestamp only, so different incidents with the same timestamp
    // compare as 0. The argument must be an IncidentRecord, or the cast throws ClassCastException.
    @Override
    public int compareTo(Record o) {
        IncidentRecord record = (IncidentRecord) o;
        if (this.timestamp < record.timestamp) {
            return -1;
        } else if (this.timestamp > record.timestamp) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getDescription() {
        return description;
    }

    public MessageSource getMessageSource() {
        return messageSource;
    }

    public ClientServerConstants.Severity getSeverity() {
        return severity;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * get the record ID in the database
     * 
     * @return - the database ID
     */
    public int getUniqueId() {
        return databaseId;
    }

    /**
     * sets the record ID in the database
     * 
     * @param mDatabaseId The ID number in the database. This must be unique.
     */
    public void setUniqueId(int mDatabaseId) {
        databaseId = mDatabaseId;
    }

    public boolean isPersistentDiagRepo() {
        return isPersistentDiagRepo;
    }

    public void setPersistentDiagRepo(boolean isPersistentDiagRepo) {
        this.isPersistentDiagRepo = isPersistentDiagRepo;
    }

    public boolean isPersistentSession() {
        return isPersistentSession;
    }

    public void setPersistentSession(boolean isPersistentSession) {
        this.isPersistentSession = isPersistentSession;
    }

    /**
     * Not Implemented
     */
    @Override
    public boolean matchesNode(NodeInfoInterface nodeInfo) {
        return false;
    }

    public void setPathInfo(PathInfo pathInfo) {
        this.pathInfo = pathInfo;
    }

    public PathInfo getExecPath() {
        return pathInfo;
    }

    public int getPathTagAgentId() {
        return pathTagAgentId;
    }

    public int getPathTagId() {
        return pathTagId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setPathTagAgentId(int pathTagAgentId) {
        this.pathTagAgentId = pathTagAgentId;
    }

    public void setPathTagId(int pathTagId) {
        this.pathTagId = pathTagId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getRepositoryDiagnositcSessionId() {
        return repositoryDiagnositcSessionId;
    }

    public void setRepositoryDiagnositcSessionId(int repositorySessionId) {
        this.repositoryDiagnositcSessionId = repositorySessionId;
    }

    public int getProfileconfighistoryId() {
        return profileconfighistoryId;
    }

    public void setProfileconfighistoryId(int profileconfighistoryId) {
        this.profileconfighistoryId = profileconfighistoryId;
    }

    // Returns null unless both the path tag id and the agent id are set. With sessionId "s1",
    // pathTagId 5 and agent id 7 the result is "RS=s1;PT=5;PA=7". Without a session it is
    // "PT=5;PA=7".
    public String toPurePathKeyString() {
        StringBuilder buf = new StringBuilder();
        if (this.pathTagAgentId == -1 || this.pathTagId == -1) {
            return null;
        }
        if (this.sessionId != null) {
            buf.append("RS=" + this.sessionId + ";");
        }
        buf.append("PT=" + this.pathTagId + ";");
        buf.append("PA=" + this.pathTagAgentId);
        return buf.toString();
    }

    /**
     * @return the ruleConfig
     */
    public RuleConfig getRuleConfig() {
        return ruleConfig;
    }

    /**
     * @param ruleConfig the ruleConfig to set
     */
    public void setRuleConfig(RuleConfig ruleConfig) {
        this.ruleConfig = ruleConfig;
        if (this.ruleConfig != null) {
        }
    }

    public IncidentAction getIncidentAction() {
        return this.incidentAction;
    }

    public void setIncidentAction(IncidentAction incidentAction) {
        this.incidentAction = incidentAction;
    }

    public void setRuleConfigId(String ruleConfigId) {
        this.ruleConfigId = ruleConfigId;
    }

    public String getRuleConfigId() {
        return ruleConfigId;
    }

    /**
     * Gets the key of the incident.
     */
    public String getKey() {
        // An explicit non-empty incidentKey takes precedence. Otherwise the key is parsed from the
        // short message, which may give null.
        if (incidentKey != null && incidentKey.length() > 0) {
            return incidentKey;
        }
        return getMessageKeyFromShortMessage(shortMessage);
    }

    /**
     * @return the incidentKey
     */
    public String getIncidentKey() {
        return incidentKey;
    }

    /**
     * Gets the message part of the short message.
     */
    public String getMessage() {
        return getMessageFromShortMessage(shortMessage);
    }

    // Finds the first occurrence of "upper" anywhere in the string. Only if there is none does it
    // look for "lower", then "noincident". Returns -1 when no token is present.
    private int getShortMessageSplitIndex(String shortMessage) {
        int idx = shortMessage.indexOf(SPLIT_TOKEN_UPPER);
        if (idx == -1)
            idx = shortMessage.indexOf(SPLIT_TOKEN_LOWER);
        if (idx == -1)
            idx = shortMessage.indexOf(SPLIT_TOKEN_NO);
        return idx;
    }

    private String getMessageKeyFromShortMessage(String shortMessage) {
        if (shortMessage == null) {
            return null;
        }
        int idx = getShortMessageSplitIndex(shortMessage);
        if (idx == -1) {
            return null;
        }
        // Drops the character just before the token as well, then trims. For "App.Rule : upper 5"
        // the token is at 11, this gives "App.Rule :", and the trailing ":" and spaces are then cut
        // to leave "App.Rule".
        String buf = shortMessage.substring(0, Math.max(0, idx - 1)).trim();
        if (buf.endsWith(":") && buf.length() > 1) {
            buf = buf.substring(0, buf.length() - 1).trim();
        }
        return buf.length() == 0 ? null : buf;
    }

    // A message without a split token is returned whole. Otherwise the text from the token on is
    // returned, e.g. "upper 5".
    private String getMessageFromShortMessage(String shortMessage) {
        if (shortMessage == null) {
            return null;
        }
        int idx = getShortMessageSplitIndex(shortMessage);
        if (idx == -1) {
            return shortMessage;
        }
        String buf = shortMessage.substring(idx).trim();
        return buf.length() == 0 ? null : buf;
    }

    /**
     * @return the endTimestamp
     */
    public long getEndTimestamp() {
        return endTimestamp;
    }

    /**
     * @param endTimestamp the endTimestamp to set
     */
    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    /**
     * Gets the unique id of the incident.
     * @return unique id of the incident
     */
    public UUID getUuid() {
    	return uuid;
    }
    
    /**
     * Sets the unique id of the incident.
     * @param uuid unique id of the incident
     */
    public void setUuid(UUID uuid) {
    	this.uuid = uuid;
    }

    /**
     * Gets the UUID as String.
     * @return String UUID of the incident or NULL if the UUID is NULL
     */
    public String getUuidString() {
    	return (uuid == null ? null : uuid.toString());
    }

    /**
     * Sets the UUID from its String form.
     */
    public void setUuidString(String stringUuid) {
    	// UUID.fromString throws IllegalArgumentException for a string that is not in UUID form.
    	if (stringUuid == null)
    		uuid = null;
    	else
    		uuid = UUID.fromString(stringUuid);
    }

    /**
     * Auto create a new UUID and set it.
     */
    public void createAndSetUuid() {
    	uuid = UUID.randomUUID();
    }

    /**
     * Gets an overall information about the Incident (for debug).
     */
    public String toDumpString() {
    	StringBuilder buf = new StringBuilder();
    	buf.append("Source: " + this.messageSource);
    	buf.append(" Incident: " + this.uuid);
    	// An unset start timestamp of -1 is printed as one millisecond before the epoch.
    	buf.append(" start: " + this.timestamp + " [" + new Date(this.timestamp) + "]");
    	buf.append(" end: " + this.endTimestamp);
    	buf.append(" key: " + getKey());
    	buf.append(" message: " + getMessage());
    	buf.append(" description: " + getDescription());
    	buf.append(" action: " + this.incidentAction);
    	return buf.toString();
    }	

    /**
     * Incidents raised by this method should not have an execution path or a Session-ID.
     * 
     * @return true for License, Protocol and Server message sources
     */
	public boolean isGlobal() {
		// Threshold, AgentsAvailable, AgentVersion, AgentShutdown and a null source all give
		// false.
		return messageSource == MessageSource.License || messageSource == MessageSource.Protocol || messageSource == MessageSource.Server;
	}

	/**
	 * Set incidentKey
	 */
	public void setIncidentKey(String incidentKey) {
		this.incidentKey = incidentKey;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord#getRecordType()
	 */
	@Override
	public RecordType getRecordType() {
		return RecordType.IncidentRecord;
	}
}
