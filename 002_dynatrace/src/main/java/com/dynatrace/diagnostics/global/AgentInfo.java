/*
 * Carries the state of one agent as the client sees it: connection, licence, statistics and
 * settings. The fields are set one by one through setters and read back through getters, with no
 * checks between them. A few getters derive their answer instead of returning a field:
 * isAgentConfigured from the group id, getAgentVersion from the inherited properties, isSubAgentOk
 * from the sub agent status, and licenseFlagsToString from the licence flags. The class is
 * Serializable, so all of its state travels as one object.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.global.capabilities.AbstractCapabilities;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

import java.io.Serializable;
import java.util.Date;

/**
 * What the client is told about an agent: besides what {@link PersistedAgentInfo} holds, its id,
 * agent group and mapping, connection and licence state and statistics.
 * {@link AgentRecord#createAgentInfo(CollectorInfo)} fills it from an agent's record.
 */
public class AgentInfo extends PersistedAgentInfo implements Serializable, SourceInfoInterface {

	/**
	 * Java serialization compares this value on reading, so changing it makes data serialized with
	 * the old value unreadable; every non-transient field below, StatCounter and
	 * AbstractCapabilities included, is written, and a value that cannot be serialized makes
	 * writing fail.
	 */
	private static final long serialVersionUID = 1L;

	private int agentId;
	/**
	 * Null means the agent has no group; isAgentConfigured tests exactly this, so an empty string
	 * still counts as configured.
	 */
	private String agentGroupId;
	private long timestamp;
	/**
	 * Date is mutable and both getter and setter pass the same instance through, so a change made
	 * by a caller to that Date shows up here too.
	 */
	private Date virtualDate;
	private double totalExecutionTime;
	private double totalCpuTime;
	private long totalPurePathCount;
	private String configurationId;
	private String agentMappingId;
	/**
	 * The default 0 makes isSubAgentOk report true until a different status is set.
	 */
	private int subAgentStatus;
	private long counterSkipEvents;
	private long counterSkipExecPaths;
	private boolean startupCompleted;
	private boolean capture;
	private boolean licenseOk;
	/**
	 * Starts as UNKNOWN rather than null, so readers get an enum value until the setter is called;
	 * only an explicit setAgentDisconnectState(null) makes it null.
	 */
	private AgentDisconnectState agentDisconnectState = AgentDisconnectState.UNKNOWN;
	/**
	 * Starts at -1 instead of the int default 0, so a freshly built instance reads -1 until
	 * setInternalSystemSequenceNumber is called.
	 */
	private int internalSystemSequenceNumber = -1;
	private String sourceGroupId;
	private long eventCount;
	private int classLoadCount;
	private long totalClassLoadCount;
	private boolean hotUpdateable;
	private boolean hotUpdateCritical;
	private String licenseInformation;
	private int syncThreshold;
	private boolean captureCPUTimes;
	/**
	 * Kept as a raw int; licenseFlagsToString hands it to Agent.getLicenseText to build the
	 * readable text.
	 */
	private int licenseFlags;
	/**
	 * The setter stores the caller's StatCounter itself, not a copy, so later updates to that
	 * counter are visible through this object.
	 */
	private StatCounter instrumentorTimeMillis;
	private long instrumentationCacheHits;
	private long instrumentationCacheMisses;
	private AbstractCapabilities possessedCapabilities;

	public AgentInfo() {
		// Delegates with a null collector, the same as passing an unknown collector to the other
		// constructor.
		this(null);
	}

	/**
	 * @param collectorInfo the collector the agent is connected to, <code>null</code> if not known
	 */
	public AgentInfo(CollectorInfo collectorInfo) {
		super(collectorInfo);
	}

	public int getAgentId() {
		return agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public String getAgentGroupId() {
		return agentGroupId;
	}

	public void setAgentGroupId(String agentGroupId) {
		this.agentGroupId = agentGroupId;
	}

	/**
	 * @return whether the agent was mapped into an agent group of its system profile
	 */
	public boolean isAgentConfigured() {
		// Only null gives false; for example an agentGroupId of "" gives true, because no
		// emptiness check is made.
		return agentGroupId != null;
	}

	/**
	 * @return the agent version its record put into the properties, <code>null</code> if not known
	 */
	public String getAgentVersion() {
		// Checks getProperties for null first, so an info without properties yields null instead
		// of throwing; otherwise the lookup's own result is returned, which is null when the
		// version key was never put.
		return getProperties() == null ? null : getProperties().getProperty(BaseConstants.PROPERTY_AGENT_VERSION);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * @return the agent's current time, corrected by its drift
	 */
	public Date getVirtualDate() {
		return virtualDate;
	}

	public void setVirtualDate(Date virtualDate) {
		this.virtualDate = virtualDate;
	}

	public double getTotalExecutionTime() {
		return totalExecutionTime;
	}

	public void setTotalExecutionTime(double totalExecutionTime) {
		this.totalExecutionTime = totalExecutionTime;
	}

	public double getTotalCpuTime() {
		return totalCpuTime;
	}

	public void setTotalCpuTime(double totalCpuTime) {
		this.totalCpuTime = totalCpuTime;
	}

	public long getTotalPurePathCount() {
		return totalPurePathCount;
	}

	public void setTotalPurePathCount(long totalPurePathCount) {
		this.totalPurePathCount = totalPurePathCount;
	}

	/**
	 * @return the name of the system profile configuration the agent was mapped with
	 */
	public String getConfigurationId() {
		return configurationId;
	}

	public void setConfigurationId(String configurationId) {
		this.configurationId = configurationId;
	}

	public String getAgentMappingId() {
		return agentMappingId;
	}

	public void setAgentMappingId(String agentMappingId) {
		this.agentMappingId = agentMappingId;
	}

	public int getSubAgentStatus() {
		return subAgentStatus;
	}

	public void setSubAgentStatus(int subAgentStatus) {
		this.subAgentStatus = subAgentStatus;
	}

	/** @return true unless a sub agent reported a status other than the default 0 */
	public boolean isSubAgentOk() {
		// Any status other than 0 counts as not ok: for example 2 or -1 both give false.
		return subAgentStatus == 0;
	}

	public long getCounterSkipEvents() {
		return counterSkipEvents;
	}

	public void setCounterSkipEvents(long counterSkipEvents) {
		this.counterSkipEvents = counterSkipEvents;
	}

	public long getCounterSkipExecPaths() {
		return counterSkipExecPaths;
	}

	public void setCounterSkipExecPaths(long counterSkipExecPaths) {
		this.counterSkipExecPaths = counterSkipExecPaths;
	}

	public boolean isStartupCompleted() {
		return startupCompleted;
	}

	public void setStartupCompleted(boolean startupCompleted) {
		this.startupCompleted = startupCompleted;
	}

	public boolean isCapture() {
		return capture;
	}

	public void setCapture(boolean capture) {
		this.capture = capture;
	}

	public boolean isLicenseOk() {
		return licenseOk;
	}

	public void setLicenseOk(boolean licenseOk) {
		this.licenseOk = licenseOk;
	}

	public AgentDisconnectState getAgentDisconnectState() {
		return agentDisconnectState;
	}

	public void setAgentDisconnectState(AgentDisconnectState agentDisconnectState) {
		this.agentDisconnectState = agentDisconnectState;
	}

	/**
	 * @return the key id of the agent group (source group) the agent belongs to
	 */
	public String getSourceGroupId() {
		return sourceGroupId;
	}

	public void setSourceGroupId(String sourceGroupId) {
		this.sourceGroupId = sourceGroupId;
	}

	public int getInternalSystemSequenceNumber() {
		return internalSystemSequenceNumber;
	}

	public void setInternalSystemSequenceNumber(int internalSystemSequenceNumber) {
		this.internalSystemSequenceNumber = internalSystemSequenceNumber;
	}

	public long getEventCount() {
		return eventCount;
	}

	public void setEventCount(long eventCount) {
		this.eventCount = eventCount;
	}

	public int getClassLoadCount() {
		return classLoadCount;
	}

	public void setClassLoadCount(int classLoadCount) {
		this.classLoadCount = classLoadCount;
	}

	public long getTotalClassLoadCount() {
		return totalClassLoadCount;
	}

	public void setTotalClassLoadCount(long totalClassLoadCount) {
		this.totalClassLoadCount = totalClassLoadCount;
	}

	public boolean isHotUpdateable() {
		return hotUpdateable;
	}

	public void setHotUpdateable(boolean hotUpdateable) {
		this.hotUpdateable = hotUpdateable;
	}

	public boolean isHotUpdateCritical() {
		return hotUpdateCritical;
	}

	public void setHotUpdateCritical(boolean hotUpdateCritical) {
		this.hotUpdateCritical = hotUpdateCritical;
	}

	public String getLicenseInformation() {
		return licenseInformation;
	}

	public void setLicenseInformation(String licenseInformation) {
		this.licenseInformation = licenseInformation;
	}

	public int getSyncThreshold() {
		return syncThreshold;
	}

	public void setSyncThreshold(int syncThreshold) {
		this.syncThreshold = syncThreshold;
	}

	public boolean isCaptureCPUTimes() {
		return captureCPUTimes;
	}

	public void setCaptureCPUTimes(boolean captureCPUTimes) {
		this.captureCPUTimes = captureCPUTimes;
	}

	public int getLicenseFlags() {
		return licenseFlags;
	}

	public void setLicenseFlags(int licenseFlags) {
		this.licenseFlags = licenseFlags;
	}

	/**
	 * @return the texts of the licence flags the agent was told, each ending in "; " (the agent's
	 *         own texts), empty if no flag is set
	 */
	public String licenseFlagsToString() {
		// The text is built anew from the current flags on every call, so it follows
		// setLicenseFlags without caching.
		return Agent.getLicenseText(licenseFlags);
	}

	public StatCounter getInstrumentorTimeMillis() {
		return instrumentorTimeMillis;
	}

	public void setInstrumentorTimeMillis(StatCounter instrumentorTimeMillis) {
		this.instrumentorTimeMillis = instrumentorTimeMillis;
	}

	public long getInstrumentationCacheHits() {
		return instrumentationCacheHits;
	}

	public void setInstrumentationCacheHits(long instrumentationCacheHits) {
		this.instrumentationCacheHits = instrumentationCacheHits;
	}

	public long getInstrumentationCacheMisses() {
		return instrumentationCacheMisses;
	}

	public void setInstrumentationCacheMisses(long instrumentationCacheMisses) {
		this.instrumentationCacheMisses = instrumentationCacheMisses;
	}

	public AbstractCapabilities getPossessedCapabilities() {
		return possessedCapabilities;
	}

	public void setPossessedCapabilities(AbstractCapabilities possessedCapabilities) {
		this.possessedCapabilities = possessedCapabilities;
	}

}
