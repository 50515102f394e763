/*
 * Holds one agent's reported state as a mutable bean that JAXB writes as the "agentinformation"
 * element. No accessor type is set, so JAXB binds each public getter and setter pair as a child
 * element named after the property, and renaming an accessor renames the element. Primitive
 * properties start at 0 or false and are always written. String and object properties stay null
 * until set, and JAXB leaves them out then. Each setter stores its argument unchecked.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The state of one agent as the REST interface reports it, filled from an AgentInfo by AgentInfoMapping; the agent properties are set only on request.
 */
@XmlRootElement(name = "agentinformation")
public class AgentInformation {

	/**
	 * This is a numeric id. AgentPropertiesInformation carries an agent id too, as text, and
	 * nothing here keeps the two in step.
	 */
	private int agentId;
	private String name;
	/**
	 * Like every long and int here, this stays 0 until set, and a written 0 cannot be told apart
	 * from a value the agent really reported.
	 */
	private long startupTimeUTC;
	private long processId;
	private String technologyType;
	private int technologyTypeId;
	private String host;
	/**
	 * The counters are plain snapshots: the bean never increments them, so each shows what its
	 * setter last received.
	 */
	private long eventCount;
	private int classLoadCount;
	/**
	 * The boolean flags start false, so an agent whose flags were never copied looks disconnected,
	 * unlicensed and not capturing.
	 */
	private boolean connected;
	private boolean supportsHotSensorPlacement;
	private String licenseInformation;
	private boolean capture;
	private long totalPurePathCount;
	/**
	 * The system profile, configuration and agent group each have a second field for a name or id.
	 * The setters fill each one separately and never derive one from its partner.
	 */
	private String systemProfile;
	private String configuration;
	private String agentGroup;
	private boolean licenseOk;
	/**
	 * This is written as a nested collectorInformation element named after the property, not after
	 * any root name of its type. It is omitted while null.
	 */
	private CollectorInformation collectorInformation;
	private long counterSkipEvents;
	private long counterSkipExecPaths;
	private String systemProfileName;
	private int processorCount;
	private boolean isvLicenseSupported;
	private String vmVersionString;
	private String vmVendor;
	private String configurationId;
	private String agentMappingId;
	private String agentGroupId;
	private String sourceGroupId;
	private String collectorName;
	private boolean agentConfigured;
	private String agentInstanceName;
	private String instanceName;
	private long syncThreshold;
	private boolean fromCmdb;
	private boolean required;
	private boolean hotUpdateable;
	private boolean hotUpdateCritical;
	/**
	 * The timestamp and the virtual time are independent longs, and the bean does not relate
	 * either of them to startupTimeUTC.
	 */
	private long timestamp;
	private long virtualTimeUTC;
	private boolean captureCPUTimes;
	/**
	 * This stays null unless set, and then the whole nested block is missing from the XML.
	 */
	private AgentPropertiesInformation agentProperties;

	public int getAgentId() {
		return agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getStartupTimeUTC() {
		return startupTimeUTC;
	}

	public void setStartupTimeUTC(long startupTimeUTC) {
		this.startupTimeUTC = startupTimeUTC;
	}

	public long getProcessId() {
		return processId;
	}

	public void setProcessId(long processId) {
		this.processId = processId;
	}

	public String getTechnologyType() {
		return technologyType;
	}

	public void setTechnologyType(String technologyType) {
		this.technologyType = technologyType;
	}

	public int getTechnologyTypeId() {
		return technologyTypeId;
	}

	public void setTechnologyTypeId(int technologyTypeId) {
		this.technologyTypeId = technologyTypeId;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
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

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * The getter uses the "is" prefix on a boolean, so the property, and with it the element, is
	 * named supportsHotSensorPlacement.
	 */
	public boolean isSupportsHotSensorPlacement() {
		return supportsHotSensorPlacement;
	}

	public void setSupportsHotSensorPlacement(boolean supportsHotSensorPlacement) {
		this.supportsHotSensorPlacement = supportsHotSensorPlacement;
	}

	public String getLicenseInformation() {
		return licenseInformation;
	}

	public void setLicenseInformation(String licenseInformation) {
		this.licenseInformation = licenseInformation;
	}

	public boolean isCapture() {
		return capture;
	}

	public void setCapture(boolean capture) {
		this.capture = capture;
	}

	public long getTotalPurePathCount() {
		return totalPurePathCount;
	}

	public void setTotalPurePathCount(long totalPurePathCount) {
		this.totalPurePathCount = totalPurePathCount;
	}

	public String getSystemProfile() {
		return systemProfile;
	}

	public void setSystemProfile(String systemProfile) {
		this.systemProfile = systemProfile;
	}

	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	public String getAgentGroup() {
		return agentGroup;
	}

	public void setAgentGroup(String agentGroup) {
		this.agentGroup = agentGroup;
	}

	public boolean isLicenseOk() {
		return licenseOk;
	}

	public void setLicenseOk(boolean licenseOk) {
		this.licenseOk = licenseOk;
	}

	public CollectorInformation getCollectorInformation() {
		return collectorInformation;
	}

	public void setCollectorInformation(CollectorInformation collectorInformation) {
		this.collectorInformation = collectorInformation;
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

	public String getSystemProfileName() {
		return systemProfileName;
	}

	public void setSystemProfileName(String systemProfileName) {
		this.systemProfileName = systemProfileName;
	}

	public int getProcessorCount() {
		return processorCount;
	}

	public void setProcessorCount(int processorCount) {
		this.processorCount = processorCount;
	}

	/**
	 * The element is named isvLicenseSupported, the property name JAXB takes from this getter
	 * after dropping "is".
	 */
	public boolean isIsvLicenseSupported() {
		return isvLicenseSupported;
	}

	public void setIsvLicenseSupported(boolean isvLicenseSupported) {
		this.isvLicenseSupported = isvLicenseSupported;
	}

	public String getVmVersionString() {
		return vmVersionString;
	}

	public void setVmVersionString(String vmVersionString) {
		this.vmVersionString = vmVersionString;
	}

	public String getVmVendor() {
		return vmVendor;
	}

	public void setVmVendor(String vmVendor) {
		this.vmVendor = vmVendor;
	}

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

	public String getAgentGroupId() {
		return agentGroupId;
	}

	public void setAgentGroupId(String agentGroupId) {
		this.agentGroupId = agentGroupId;
	}

	public String getSourceGroupId() {
		return sourceGroupId;
	}

	public void setSourceGroupId(String sourceGroupId) {
		this.sourceGroupId = sourceGroupId;
	}

	public String getCollectorName() {
		return collectorName;
	}

	public void setCollectorName(String collectorName) {
		this.collectorName = collectorName;
	}

	public boolean isAgentConfigured() {
		return agentConfigured;
	}

	public void setAgentConfigured(boolean agentConfigured) {
		this.agentConfigured = agentConfigured;
	}

	public String getAgentInstanceName() {
		return agentInstanceName;
	}

	public void setAgentInstanceName(String agentInstanceName) {
		this.agentInstanceName = agentInstanceName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public long getSyncThreshold() {
		return syncThreshold;
	}

	public void setSyncThreshold(long syncThreshold) {
		this.syncThreshold = syncThreshold;
	}

	public boolean isFromCmdb() {
		return fromCmdb;
	}

	public void setFromCmdb(boolean fromCmdb) {
		this.fromCmdb = fromCmdb;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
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

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * JAXB lowercases only the first letter of the property name, so the element is written as
	 * virtualTimeUTC with the capitals kept.
	 */
	public long getVirtualTimeUTC() {
		return virtualTimeUTC;
	}

	public void setVirtualTimeUTC(long virtualTimeUTC) {
		this.virtualTimeUTC = virtualTimeUTC;
	}

	/**
	 * The element becomes captureCPUTimes by the same rule that applies to virtualTimeUTC.
	 */
	public boolean isCaptureCPUTimes() {
		return captureCPUTimes;
	}

	public void setCaptureCPUTimes(boolean captureCPUTimes) {
		this.captureCPUTimes = captureCPUTimes;
	}

	public AgentPropertiesInformation getAgentProperties() {
		return agentProperties;
	}

	/**
	 * Passing null removes the agentProperties element from the next serialization, and a later
	 * call replaces the whole nested object.
	 */
	public void setAgentProperties(AgentPropertiesInformation agentProperties) {
		this.agentProperties = agentProperties;
	}
}
