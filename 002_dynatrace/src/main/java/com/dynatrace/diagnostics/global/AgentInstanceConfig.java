package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.global.capabilities.AbstractCapabilities.CapabilityType;
import com.dynatrace.diagnostics.global.capabilities.CapabilitiesConfig;
import com.dynatrace.diagnostics.global.transactionsampling.TransactionSamplingConfig;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

/**
 * An agent mapping: which agents (by instance name and, optionally, host name) belong to an agent
 * group, and settings of those agents.
 */
public class AgentInstanceConfig implements AgentMatcher, DataObjectInterface, StatefulObjectInterface {

	public static final String MEMENTO_TYPE_ID = "agentmapping";

	private static final String AGENT_NAME_KEY = "agentname";
	private static final String AGENT_NAME_MATCH_KEY = "agentnamematch";
	private static final String HOST_NAME_KEY = "hostname";
	private static final String HOST_NAME_MATCH_KEY = "hostnamematch";
	private static final String CAPTURE_KEY = "capture";
	private static final String AUTOMATIC_TECH_TYPE_KEY = "automaticagentmatchingtechtype";
	private static final String TRANSACTION_SAMPLING_KEY = "transactionsampling";
	private static final String TYPE_KEY = "type";
	private static final String SYMBOL_KEY = "symbol";
	private static final String BLOCKING_TIME_KEY = "blockingtime";
	private static final String BUFFER_SATURATION_THRESHOLD_KEY = "buffersaturationthreshold";
	private static final String BUFFER_SIZE_KEY = "buffersize";
	private static final String BUFFER_COUNT_KEY = "buffercount";
	private static final String OVERRIDE_LOGLEVEL_KEY = "overrideagentloglevel";
	private static final String CONSOLE_LOGLEVEL_KEY = "consoleloglevel";
	private static final String LOGFILE_LOGLEVEL_KEY = "logfileloglevel";

	private String agentName = "";
	private AgentGroupConfig.Match agentNameMatch = AgentGroupConfig.Match.equals;
	private String hostName = "";
	private AgentGroupConfig.Match hostNameMatch = AgentGroupConfig.Match.equals;
	private boolean capture = true;
	private int detectedApplicationServerId;
	private int automaticAgentMatchingTechType;
	private TransactionSamplingConfig samplingConfig = new TransactionSamplingConfig();
	private String type;
	private String symbol;
	// communication of the agents: 0 ms blocking time with 80 % saturation is non-blocking
	private int blockingTime = 0;
	private int bufferSaturationThreshold = 80;
	private int buffersize = 512;
	private int buffercount = 5;
	// log levels of the agents, indexes into agent.shared.Constants.LOGLEVELS (3 = info)
	private boolean overrideAgentLoglevel;
	private int consoleLoglevel = 3;
	private int logfileLoglevel = 3;
	// how the agents use their capabilities (set in the debug agent settings)
	private CapabilitiesConfig jvmtiCapabilities = new CapabilitiesConfig(CapabilityType.jvmti);
	private CapabilitiesConfig jvmpiCapabilities = new CapabilitiesConfig(CapabilityType.jvmpi);
	private CapabilitiesConfig jvmtiEventCapabilities = new CapabilitiesConfig(CapabilityType.jvmtiEventNotifications);
	private CapabilitiesConfig dotnetCapabilities = new CapabilitiesConfig(CapabilityType.dotnet);

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public void setAgentNameMatch(AgentGroupConfig.Match agentNameMatch) {
		this.agentNameMatch = agentNameMatch;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setHostNameMatch(AgentGroupConfig.Match hostNameMatch) {
		this.hostNameMatch = hostNameMatch;
	}

	/** @return the agent name and host the mapping matches */
	public AgentMatching getAgentMatching() {
		return new AgentMatching(agentName, hostName);
	}

	/** @return the agent type shown for the mapping (one of the client's agent types) */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** @return the mapping's own symbol as base64 image data, empty or null for the type's default */
	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/** @return the name the mapping is shown by: its agent name pattern, with the host pattern if one is set */
	public String getSymbolicName() {
		return hostName == null || hostName.length() == 0 ? agentName : agentName + "@" + hostName;
	}

	public AgentGroupConfig.Match getAgentNameMatch() {
		return agentNameMatch;
	}

	public AgentGroupConfig.Match getHostNameMatch() {
		return hostNameMatch;
	}

	public void setCapture(boolean capture) {
		this.capture = capture;
	}

	/** @return how long an agent blocks when its buffers are saturated, 0 for non-blocking */
	public int getBlockingTime() {
		return blockingTime;
	}

	public void setBlockingTime(int blockingTime) {
		this.blockingTime = blockingTime;
	}

	/** @return the buffer fill level in percent at which an agent starts blocking */
	public int getBufferSaturationThreshold() {
		return bufferSaturationThreshold;
	}

	public void setBufferSaturationThreshold(int bufferSaturationThreshold) {
		this.bufferSaturationThreshold = bufferSaturationThreshold;
	}

	/** @return the size of each event buffer of an agent in kb */
	public int getBuffersize() {
		return buffersize;
	}

	public void setBuffersize(int buffersize) {
		this.buffersize = buffersize;
	}

	public int getBuffercount() {
		return buffercount;
	}

	public void setBuffercount(int buffercount) {
		this.buffercount = buffercount;
	}

	/** @return whether the log levels below replace the agents' own */
	public boolean isOverrideAgentLoglevel() {
		return overrideAgentLoglevel;
	}

	public void setOverrideAgentLoglevel(boolean overrideAgentLoglevel) {
		this.overrideAgentLoglevel = overrideAgentLoglevel;
	}

	public int getConsoleLoglevel() {
		return consoleLoglevel;
	}

	public void setConsoleLoglevel(int consoleLoglevel) {
		this.consoleLoglevel = consoleLoglevel;
	}

	public int getLogfileLoglevel() {
		return logfileLoglevel;
	}

	public void setLogfileLoglevel(int logfileLoglevel) {
		this.logfileLoglevel = logfileLoglevel;
	}

	public boolean isCapture() {
		return capture;
	}

	public int getDetectedApplicationServerId() {
		return detectedApplicationServerId;
	}

	public void setDetectedApplicationServerId(int detectedApplicationServerId) {
		this.detectedApplicationServerId = detectedApplicationServerId;
	}

	/**
	 * @return the technology type of an automatically created mapping, 0 for a configured one
	 */
	public int getAutomaticAgentMatchingTechType() {
		return automaticAgentMatchingTechType;
	}

	public TransactionSamplingConfig getSamplingConfig() {
		return samplingConfig;
	}

	/**
	 * An agent fits by instance name if the name matches; by instance name and host if this
	 * mapping also names a host and that matches too. A mapping naming a host no other host fits.
	 */
	@Override
	public MatchLevel match(String agentName, String hostName) {
		if (!matches(this.agentName, agentNameMatch, agentName)) {
			return MatchLevel.none;
		}
		if (this.hostName == null || this.hostName.length() == 0) {
			return MatchLevel.instancename;
		}
		return matches(this.hostName, hostNameMatch, hostName) ? MatchLevel.instancenamehost : MatchLevel.none;
	}

	/**
	 * @return whether the agent name fits the mapping's agent name pattern
	 */
	public boolean matchesAgentName(String agentName) {
		return matches(this.agentName, agentNameMatch, agentName);
	}

	/**
	 * @return whether the host fits the mapping's host pattern; a mapping without host pattern
	 *         takes every host
	 */
	public boolean matchesHost(String hostName) {
		return this.hostName == null || this.hostName.length() == 0 || matches(this.hostName, hostNameMatch, hostName);
	}

	private static boolean matches(String pattern, AgentGroupConfig.Match match, String value) {
		if (pattern == null || value == null) {
			return false;
		}
		return match == AgentGroupConfig.Match.starts ? value.startsWith(pattern) : value.equals(pattern);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public CapabilitiesConfig getJvmtiCapabilities() {
		return jvmtiCapabilities;
	}

	public void setJvmtiCapabilities(CapabilitiesConfig jvmtiCapabilities) {
		this.jvmtiCapabilities = jvmtiCapabilities;
	}

	public CapabilitiesConfig getJvmpiCapabilities() {
		return jvmpiCapabilities;
	}

	public void setJvmpiCapabilities(CapabilitiesConfig jvmpiCapabilities) {
		this.jvmpiCapabilities = jvmpiCapabilities;
	}

	public CapabilitiesConfig getJvmtiEventNotifications() {
		return jvmtiEventCapabilities;
	}

	public void setJvmtiEventCapabilities(CapabilitiesConfig jvmtiEventCapabilities) {
		this.jvmtiEventCapabilities = jvmtiEventCapabilities;
	}

	public CapabilitiesConfig getDotnetCapabilities() {
		return dotnetCapabilities;
	}

	public void setDotnetCapabilities(CapabilitiesConfig dotnetCapabilities) {
		this.dotnetCapabilities = dotnetCapabilities;
	}

	/** @return the capability settings of the four types, each saved in a child of its type's name */
	private CapabilitiesConfig[] getCapabilitiesConfigs() {
		return new CapabilitiesConfig[] { jvmtiCapabilities, jvmpiCapabilities, jvmtiEventCapabilities, dotnetCapabilities };
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(AGENT_NAME_KEY, agentName);
		memento.putEnum(AGENT_NAME_MATCH_KEY, agentNameMatch);
		memento.putString(HOST_NAME_KEY, hostName);
		memento.putEnum(HOST_NAME_MATCH_KEY, hostNameMatch);
		memento.putBoolean(CAPTURE_KEY, capture);
		memento.putInteger(AUTOMATIC_TECH_TYPE_KEY, automaticAgentMatchingTechType);
		memento.putBoolean(TRANSACTION_SAMPLING_KEY, samplingConfig.isTransactionSampling());
		memento.putString(TYPE_KEY, type);
		memento.putString(SYMBOL_KEY, symbol);
		memento.putInteger(BLOCKING_TIME_KEY, blockingTime);
		memento.putInteger(BUFFER_SATURATION_THRESHOLD_KEY, bufferSaturationThreshold);
		memento.putInteger(BUFFER_SIZE_KEY, buffersize);
		memento.putInteger(BUFFER_COUNT_KEY, buffercount);
		memento.putBoolean(OVERRIDE_LOGLEVEL_KEY, overrideAgentLoglevel);
		memento.putInteger(CONSOLE_LOGLEVEL_KEY, consoleLoglevel);
		memento.putInteger(LOGFILE_LOGLEVEL_KEY, logfileLoglevel);
		for (CapabilitiesConfig capabilities : getCapabilitiesConfigs()) {
			MementoInterface child = new GenericMemento(capabilities.getMementoTypeId());
			capabilities.saveState(child, cache);
			memento.addChild(child);
		}
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		agentName = memento.getString(AGENT_NAME_KEY, "");
		agentNameMatch = memento.getEnum(AGENT_NAME_MATCH_KEY, AgentGroupConfig.Match.class, agentNameMatch);
		hostName = memento.getString(HOST_NAME_KEY, "");
		hostNameMatch = memento.getEnum(HOST_NAME_MATCH_KEY, AgentGroupConfig.Match.class, hostNameMatch);
		capture = memento.getBoolean(CAPTURE_KEY, capture);
		automaticAgentMatchingTechType = memento.getInteger(AUTOMATIC_TECH_TYPE_KEY, automaticAgentMatchingTechType);
		samplingConfig.setTransactionSampling(memento.getBoolean(TRANSACTION_SAMPLING_KEY,
				samplingConfig.isTransactionSampling()));
		type = memento.getString(TYPE_KEY, type);
		symbol = memento.getString(SYMBOL_KEY, symbol);
		blockingTime = memento.getInteger(BLOCKING_TIME_KEY, blockingTime);
		bufferSaturationThreshold = memento.getInteger(BUFFER_SATURATION_THRESHOLD_KEY, bufferSaturationThreshold);
		buffersize = memento.getInteger(BUFFER_SIZE_KEY, buffersize);
		buffercount = memento.getInteger(BUFFER_COUNT_KEY, buffercount);
		overrideAgentLoglevel = memento.getBoolean(OVERRIDE_LOGLEVEL_KEY, overrideAgentLoglevel);
		consoleLoglevel = memento.getInteger(CONSOLE_LOGLEVEL_KEY, consoleLoglevel);
		logfileLoglevel = memento.getInteger(LOGFILE_LOGLEVEL_KEY, logfileLoglevel);
		for (CapabilitiesConfig capabilities : getCapabilitiesConfigs()) {
			MementoInterface child = memento.getChild(capabilities.getMementoTypeId());
			if (child != null) {
				capabilities.restoreState(child, cache);
			}
		}
	}

	@Override
	public AgentInstanceConfig clone() {
		try {
			AgentInstanceConfig clone = (AgentInstanceConfig) super.clone();
			clone.samplingConfig = new TransactionSamplingConfig();
			clone.samplingConfig.setTransactionSampling(samplingConfig.isTransactionSampling());
			clone.jvmtiCapabilities = jvmtiCapabilities.clone();
			clone.jvmpiCapabilities = jvmpiCapabilities.clone();
			clone.jvmtiEventCapabilities = jvmtiEventCapabilities.clone();
			clone.dotnetCapabilities = dotnetCapabilities.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Copyable deepCopy() {
		return clone();
	}

	@Override
	public Copyable shallowCopy() {
		return clone();
	}
}
