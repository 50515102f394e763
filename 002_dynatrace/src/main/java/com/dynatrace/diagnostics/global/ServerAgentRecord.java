package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.global.apimapping.ApiPriorityMap;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiRuleSet;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Objects;

/**
 * The server's record of an agent: the agent record with the API names of its paths, the
 * priorities of those APIs, the map of its methods to APIs and the custom API rules of its system
 * profile.
 */
public class ServerAgentRecord extends AgentRecord implements AnalyzableAgentRecord {

	private final ApiStringMap apiStringMap = new ApiStringMap();
	private final MethodApiMap methodApiMap = new MethodApiMap();
	private volatile ApiPriorityMap apiPriorityMap;
	private volatile ApiRuleSet customApiRules;

	public ServerAgentRecord(Version agentVersion, int id, String name, String hostName, int pid, int techtype, long timestamp,
			long syncTimeMillis, long syncOffsetTickcount, double ticks2ms, DriftProviderInterface driftProvider) {
		super(agentVersion, id, name, hostName, pid, techtype, timestamp, syncTimeMillis, syncOffsetTickcount, ticks2ms, driftProvider);
	}

	/**
	 * @return the given agent record as the server's record it is
	 * @throws ClassCastException if it is another kind of record
	 */
	public static ServerAgentRecord cast(Object agentRecord) {
		return (ServerAgentRecord) agentRecord;
	}

	@Override
	public ApiStringMap getApiStringMap() {
		return apiStringMap;
	}

	public MethodApiMap getMethodApiMap() {
		return methodApiMap;
	}

	@Override
	public ApiPriorityMap getApiPriorityMap() {
		return apiPriorityMap;
	}

	/**
	 * Starts an empty priority map.
	 */
	public void initApiPriorityMap() {
		apiPriorityMap = new ApiPriorityMap();
	}

	/**
	 * Starts an empty priority map if there is none or if forced.
	 */
	public void updateApiPriorityMap(boolean force) {
		if (force || apiPriorityMap == null) {
			initApiPriorityMap();
		}
	}

	/**
	 * @return the custom API rules of the sensor groups of the agent's system profile, taken when
	 *         first asked for; <code>null</code> while the agent has no system profile
	 */
	public ApiRuleSet getCustomApiRules() {
		if (customApiRules == null) {
			CoreApplicationConfig<? extends CoreApplicationProfileConfig> systemProfile = getSystemProfile();
			if (systemProfile != null) {
				customApiRules = ApiRuleSet.extractCustomApiRules(systemProfile.getSensorGroupConfigs());
			}
		}
		return customApiRules;
	}

	/**
	 * Applies the custom API rules for the record's technology to the record in the given map.
	 */
	public void applyCustomApiRulesWithApiMap(MethodRecord record, MethodApiMap map) {
		ApiRuleSet rules = getCustomApiRules();
		if (rules != null && map != null) {
			map.applyCustomApiRules(rules.getApiRules(record.getTechType()), record);
		}
	}

	@Override
	protected void systemProfileChanged0() {
		customApiRules = null;
	}

	@Override
	public boolean equalsForAggregation(AnalyzableAgentRecord other) {
		return other != null && getPid() == other.getPid() && Objects.equals(getName(), other.getName())
				&& Objects.equals(getHostName(), other.getHostName());
	}
}
