package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.global.transactionsampling.TransactionSamplingConfig;
import com.dynatrace.diagnostics.sdk.core.Copyable;
import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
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

	private String agentName;
	private AgentGroupConfig.Match agentNameMatch = AgentGroupConfig.Match.equals;
	private String hostName;
	private AgentGroupConfig.Match hostNameMatch = AgentGroupConfig.Match.equals;
	private boolean capture = true;
	private int detectedApplicationServerId;
	private int automaticAgentMatchingTechType;
	private TransactionSamplingConfig samplingConfig = new TransactionSamplingConfig();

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

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(AGENT_NAME_KEY, agentName);
		memento.putEnum(AGENT_NAME_MATCH_KEY, agentNameMatch);
		memento.putString(HOST_NAME_KEY, hostName);
		memento.putEnum(HOST_NAME_MATCH_KEY, hostNameMatch);
		memento.putBoolean(CAPTURE_KEY, capture);
		memento.putInteger(AUTOMATIC_TECH_TYPE_KEY, automaticAgentMatchingTechType);
		memento.putBoolean(TRANSACTION_SAMPLING_KEY, samplingConfig.isTransactionSampling());
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		agentName = memento.getString(AGENT_NAME_KEY, agentName);
		agentNameMatch = memento.getEnum(AGENT_NAME_MATCH_KEY, AgentGroupConfig.Match.class, agentNameMatch);
		hostName = memento.getString(HOST_NAME_KEY, hostName);
		hostNameMatch = memento.getEnum(HOST_NAME_MATCH_KEY, AgentGroupConfig.Match.class, hostNameMatch);
		capture = memento.getBoolean(CAPTURE_KEY, capture);
		automaticAgentMatchingTechType = memento.getInteger(AUTOMATIC_TECH_TYPE_KEY, automaticAgentMatchingTechType);
		samplingConfig.setTransactionSampling(memento.getBoolean(TRANSACTION_SAMPLING_KEY,
				samplingConfig.isTransactionSampling()));
	}

	@Override
	public AgentInstanceConfig clone() {
		try {
			AgentInstanceConfig clone = (AgentInstanceConfig) super.clone();
			clone.samplingConfig = new TransactionSamplingConfig();
			clone.samplingConfig.setTransactionSampling(samplingConfig.isTransactionSampling());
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
