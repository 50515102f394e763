package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.global.capabilities.AbstractCapabilities;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

/**
 * What the client is told about an agent: its name, host, process, id, technology, collector,
 * system profile, agent group and mapping, system properties, connection state and statistics.
 * {@link AgentRecord#createAgentInfo(CollectorInfo)} fills it from an agent's record.
 */
public class AgentInfo implements Serializable, SourceInfoInterface {

	private static final long serialVersionUID = 1L;

	private String name;
	private String host;
	private long processId;
	private int agentId;
	private int agentTechnology;
	private String agentGroupId;
	private String systemProfileName;
	private Properties properties;
	private Date startupDate;
	private final CollectorInfo collectorInfo;
	private long timestamp;
	private Date virtualDate;
	private int masterAgentId;
	private double totalExecutionTime;
	private double totalCpuTime;
	private long totalPurePathCount;
	private String configurationId;
	private String agentMappingId;
	private int subAgentStatus;
	private long counterSkipEvents;
	private long counterSkipExecPaths;
	private boolean connected;
	private boolean startupCompleted;
	private boolean capture;
	private boolean licenseOk;
	private AgentDisconnectState agentDisconnectState = AgentDisconnectState.UNKNOWN;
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
	private int licenseFlags;
	private StatCounter instrumentorTimeMillis;
	private long instrumentationCacheHits;
	private long instrumentationCacheMisses;
	private AbstractCapabilities possessedCapabilities;

	public AgentInfo() {
		this(null);
	}

	/**
	 * @param collectorInfo the collector the agent is connected to, <code>null</code> if not known
	 */
	public AgentInfo(CollectorInfo collectorInfo) {
		this.collectorInfo = collectorInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public long getProcessId() {
		return processId;
	}

	public void setProcessId(long processId) {
		this.processId = processId;
	}

	public int getAgentId() {
		return agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	/**
	 * @return the technology type of the agent (0 unknown, 1 Java, 2 .NET ...)
	 */
	public int getAgentTechnology() {
		return agentTechnology;
	}

	public void setAgentTechnology(int agentTechnology) {
		this.agentTechnology = agentTechnology;
	}

	public String getAgentGroupId() {
		return agentGroupId;
	}

	public void setAgentGroupId(String agentGroupId) {
		this.agentGroupId = agentGroupId;
	}

	public String getSystemProfileName() {
		return systemProfileName;
	}

	public void setSystemProfileName(String systemProfileName) {
		this.systemProfileName = systemProfileName;
	}

	/**
	 * @return the system properties of the agent's process, <code>null</code> if not known
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * @return the agent version its record put into the properties, <code>null</code> if not known
	 */
	public String getAgentVersion() {
		return properties == null ? null : properties.getProperty(BaseConstants.PROPERTY_AGENT_VERSION);
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * @return when the agent started, <code>null</code> if not known
	 */
	public Date getStartupDate() {
		return startupDate;
	}

	public void setStartupDate(Date startupDate) {
		this.startupDate = startupDate;
	}

	public CollectorInfo getCollectorInfo() {
		return collectorInfo;
	}

	/**
	 * @return the name of the collector the agent is connected to, <code>null</code> if not known
	 */
	public String getCollectorName() {
		return collectorInfo != null ? collectorInfo.getName() : null;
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

	public int getMasterAgentId() {
		return masterAgentId;
	}

	public void setMasterAgentId(int masterAgentId) {
		this.masterAgentId = masterAgentId;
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

	public boolean getConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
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

	/**
	 * @return name@host:pid
	 */
	public String getInstanceName() {
		return getInstanceName(true);
	}

	/**
	 * @param withProcessId <code>true</code> for name@host:pid, <code>false</code> for name@host
	 */
	public String getInstanceName(boolean withProcessId) {
		return withProcessId ? CommonFormatter.getAgentInstanceName(name, host, (int) processId) : getAgentInstanceName();
	}

	/**
	 * @return name@host, or the name alone if the host is not known
	 */
	public String getAgentInstanceName() {
		return CommonFormatter.getAgentInstanceName(name, host);
	}

}
