/*
 * Holds an agent's properties as a mutable JAXB bean written as the "agentproperties" element.
 * Every property is a String, including counts, sizes, flags and dates, so the bean keeps exactly
 * the text it is given. It does no parsing, formatting or checking, and readers must parse the
 * values themselves. No accessor type is set, so each getter and setter pair becomes a child
 * element named after its property. A property left null is omitted from the XML rather than
 * written empty.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The properties an agent reports, as labelled text values (see AgentPropertyUtils.prepareAgentProperties); a property the agent does not report stays null.
 */
@XmlRootElement(name = "agentproperties")
public class AgentPropertiesInformation {

	private String agentHost;
	private String agentHostAddress;
	private String agentPlatform;
	/**
	 * The agent id here is text, unlike the int agentId of AgentInformation. Nothing links the
	 * two, so they can differ if the callers fill them differently.
	 */
	private String agentId;
	private String agentVersion;
	private String agentBootstrapVersion;
	/**
	 * The buffer values are kept as text, so a count such as "8" arrives as the string "8".
	 * Sorting or comparing them as strings gives text order, not numeric order.
	 */
	private String bufferCount;
	private String bufferSaturationThreshold;
	private String bufferSize;
	private String clockFrequency;
	/**
	 * The cloud, hypervisor and osHyperVFriendly values are independent strings, and setting one
	 * does not touch the others.
	 */
	private String cloud;
	private String hiResClock;
	/**
	 * Flags such as hotSensorPlaceable and recoveryEnabled are text, not boolean. A null here
	 * means the value was not set, which a boolean could not express.
	 */
	private String hotSensorPlaceable;
	private String hypervisor;
	private String osHyperVFriendly;
	private String instrumentationState;
	private String logFileLocation;
	/**
	 * The memory value keeps whatever text the caller passes, including any unit inside it,
	 * because the bean never converts it.
	 */
	private String maximumMemory;
	private String operatingSystem;
	private String osArchitecture;
	private String osEdition;
	private String osProductId;
	private String osVersion;
	/**
	 * The processor count is a string here, while AgentInformation holds a processorCount int. The
	 * two are filled separately and can disagree.
	 */
	private String processors;
	private String recoveryEnabled;
	/**
	 * The start date and startUp are separate strings in whatever text format the caller chose.
	 */
	private String startDate;
	private String startUp;
	private String timer;
	/**
	 * The detected application server and its version are set apart, so either can be present
	 * without the other.
	 */
	private String applicationServerVersionDetected;
	private String applicationServerDetected;
	private String cellNameDetected;
	/**
	 * The CLR vendor, CLR version and runtimeVersion are separate fields with no rule about which
	 * are set together.
	 */
	private String clrVendor;
	private String clrVersion;
	private String runtimeVersion;
	/**
	 * The command line travels next to hasCommandLine and commandLineMayBeTruncated, which are
	 * separate strings. The bean does not derive them from the command line, so each holds only
	 * what its setter received.
	 */
	private String commandLine;
	private String commandLineMayBeTruncated;
	private String hasCommandLine;
	/**
	 * hasWorkingDirectory is likewise kept apart from workingDirectory and is not computed from
	 * it.
	 */
	private String workingDirectory;
	private String hasWorkingDirectory;
	/**
	 * The fields from here on are plain strings like the rest. The bean does not check which of
	 * them an agent sets, and any left unset are simply omitted.
	 */
	private String ccsid;
	private String zosType;
	private String zosRelease;
	private String smfId;
	private String snaId;
	/**
	 * The asid, subsystem and jobname values are independent text values that share no validation.
	 */
	private String asid;
	private String subsystem;
	private String jobname;
	private String zosQueueType;
	/**
	 * regionId is the last property, and like every property here it is written only when it is
	 * not null.
	 */
	private String regionId;

	public String getAgentHost() {
		return agentHost;
	}

	public void setAgentHost(String agentHost) {
		this.agentHost = agentHost;
	}

	public String getAgentHostAddress() {
		return agentHostAddress;
	}

	public void setAgentHostAddress(String agentHostAddress) {
		this.agentHostAddress = agentHostAddress;
	}

	public String getAgentPlatform() {
		return agentPlatform;
	}

	public void setAgentPlatform(String agentPlatform) {
		this.agentPlatform = agentPlatform;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getAgentVersion() {
		return agentVersion;
	}

	public void setAgentVersion(String agentVersion) {
		this.agentVersion = agentVersion;
	}

	public String getAgentBootstrapVersion() {
		return agentBootstrapVersion;
	}

	public void setAgentBootstrapVersion(String agentBootstrapVersion) {
		this.agentBootstrapVersion = agentBootstrapVersion;
	}

	public String getBufferCount() {
		return bufferCount;
	}

	public void setBufferCount(String bufferCount) {
		this.bufferCount = bufferCount;
	}

	public String getBufferSaturationThreshold() {
		return bufferSaturationThreshold;
	}

	public void setBufferSaturationThreshold(String bufferSaturationThreshold) {
		this.bufferSaturationThreshold = bufferSaturationThreshold;
	}

	public String getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(String bufferSize) {
		this.bufferSize = bufferSize;
	}

	public String getClockFrequency() {
		return clockFrequency;
	}

	public void setClockFrequency(String clockFrequency) {
		this.clockFrequency = clockFrequency;
	}

	public String getCloud() {
		return cloud;
	}

	public void setCloud(String cloud) {
		this.cloud = cloud;
	}

	public String getHiResClock() {
		return hiResClock;
	}

	public void setHiResClock(String hiResClock) {
		this.hiResClock = hiResClock;
	}

	public String getHotSensorPlaceable() {
		return hotSensorPlaceable;
	}

	public void setHotSensorPlaceable(String hotSensorPlaceable) {
		this.hotSensorPlaceable = hotSensorPlaceable;
	}

	public String getHypervisor() {
		return hypervisor;
	}

	public void setHypervisor(String hypervisor) {
		this.hypervisor = hypervisor;
	}

	/**
	 * The getter suffix HyperVFriendly keeps its capitals, so the element is named
	 * osHyperVFriendly.
	 */
	public String getOsHyperVFriendly() {
		return osHyperVFriendly;
	}

	public void setOsHyperVFriendly(String osHyperVFriendly) {
		this.osHyperVFriendly = osHyperVFriendly;
	}

	public String getInstrumentationState() {
		return instrumentationState;
	}

	public void setInstrumentationState(String instrumentationState) {
		this.instrumentationState = instrumentationState;
	}

	public String getLogFileLocation() {
		return logFileLocation;
	}

	public void setLogFileLocation(String logFileLocation) {
		this.logFileLocation = logFileLocation;
	}

	public String getMaximumMemory() {
		return maximumMemory;
	}

	public void setMaximumMemory(String maximumMemory) {
		this.maximumMemory = maximumMemory;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public String getOsArchitecture() {
		return osArchitecture;
	}

	public void setOsArchitecture(String osArchitecture) {
		this.osArchitecture = osArchitecture;
	}

	public String getOsEdition() {
		return osEdition;
	}

	public void setOsEdition(String osEdition) {
		this.osEdition = osEdition;
	}

	public String getOsProductId() {
		return osProductId;
	}

	public void setOsProductId(String osProductId) {
		this.osProductId = osProductId;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getProcessors() {
		return processors;
	}

	public void setProcessors(String processors) {
		this.processors = processors;
	}

	public String getRecoveryEnabled() {
		return recoveryEnabled;
	}

	public void setRecoveryEnabled(String recoveryEnabled) {
		this.recoveryEnabled = recoveryEnabled;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartUp() {
		return startUp;
	}

	public void setStartUp(String startUp) {
		this.startUp = startUp;
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	public String getApplicationServerVersionDetected() {
		return applicationServerVersionDetected;
	}

	public void setApplicationServerVersionDetected(String applicationServerVersionDetected) {
		this.applicationServerVersionDetected = applicationServerVersionDetected;
	}

	public String getApplicationServerDetected() {
		return applicationServerDetected;
	}

	public void setApplicationServerDetected(String applicationServerDetected) {
		this.applicationServerDetected = applicationServerDetected;
	}

	public String getCellNameDetected() {
		return cellNameDetected;
	}

	public void setCellNameDetected(String cellNameDetected) {
		this.cellNameDetected = cellNameDetected;
	}

	public String getClrVendor() {
		return clrVendor;
	}

	public void setClrVendor(String clrVendor) {
		this.clrVendor = clrVendor;
	}

	public String getClrVersion() {
		return clrVersion;
	}

	public void setClrVersion(String clrVersion) {
		this.clrVersion = clrVersion;
	}

	public String getRuntimeVersion() {
		return runtimeVersion;
	}

	public void setRuntimeVersion(String runtimeVersion) {
		this.runtimeVersion = runtimeVersion;
	}

	public String getCommandLine() {
		return commandLine;
	}

	public void setCommandLine(String commandLine) {
		this.commandLine = commandLine;
	}

	/**
	 * Despite its wording this getter returns text, and the bean never sets this value from
	 * commandLine.
	 */
	public String getCommandLineMayBeTruncated() {
		return commandLineMayBeTruncated;
	}

	public void setCommandLineMayBeTruncated(String commandLineMayBeTruncated) {
		this.commandLineMayBeTruncated = commandLineMayBeTruncated;
	}

	public String getHasCommandLine() {
		return hasCommandLine;
	}

	public void setHasCommandLine(String hasCommandLine) {
		this.hasCommandLine = hasCommandLine;
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public void setWorkingDirectory(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}

	public String getHasWorkingDirectory() {
		return hasWorkingDirectory;
	}

	public void setHasWorkingDirectory(String hasWorkingDirectory) {
		this.hasWorkingDirectory = hasWorkingDirectory;
	}

	public String getCcsid() {
		return ccsid;
	}

	public void setCcsid(String ccsid) {
		this.ccsid = ccsid;
	}

	public String getZosType() {
		return zosType;
	}

	public void setZosType(String zosType) {
		this.zosType = zosType;
	}

	public String getZosRelease() {
		return zosRelease;
	}

	public void setZosRelease(String zosRelease) {
		this.zosRelease = zosRelease;
	}

	public String getSmfId() {
		return smfId;
	}

	public void setSmfId(String smfId) {
		this.smfId = smfId;
	}

	public String getSnaId() {
		return snaId;
	}

	public void setSnaId(String snaId) {
		this.snaId = snaId;
	}

	public String getAsid() {
		return asid;
	}

	public void setAsid(String asid) {
		this.asid = asid;
	}

	public String getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}

	public String getJobname() {
		return jobname;
	}

	public void setJobname(String jobname) {
		this.jobname = jobname;
	}

	public String getZosQueueType() {
		return zosQueueType;
	}

	public void setZosQueueType(String zosQueueType) {
		this.zosQueueType = zosQueueType;
	}

	public String getRegionId() {
		return regionId;
	}

	/**
	 * A later call overwrites the value, and passing null removes the regionId element from the
	 * XML.
	 */
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
}
