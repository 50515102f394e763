/*
 * Checks that the active system profile has an agent group whose user-experience sensor is enabled
 * and capturing, and that a connected agent belongs to such a group. The first pass collects the
 * qualifying group names into a map. The second pass walks the provider's agents, matching each by
 * group id and gathering agents whose sub agent is not ok. The result is passed, a warning or
 * failed, and cancellation is polled between the steps.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * check for UEM - Agent
 * 
 *
 */
public class AgentCheck extends BasicCheck {

	/** UEM sensor key */
	public static final String UEM_SENSOR_KEY = "com.dynatrace.diagnostics.knowledgesensor.java.servletEndUserTagging";
	
	/** system profile */
	private final ApplicationConfig systemProfile;

	/** AgentInfoProvider */
	private final AgentInfoProvider agentInfoProvider;
	
	public AgentCheck(final ApplicationConfig systemProfile, 
			final AgentInfoProvider agentInfoProvider, final DocLinkProvider docLinkProvider,
			final ProgressChangeCallback callback){
		
		super(Messages.AgentCheck_NAME, Messages.AgentCheck_DESCRIPTION, docLinkProvider, callback);

		// Both dependencies are rejected here, so runInternal can use them without null checks.
		if (systemProfile == null) {
			throw new IllegalArgumentException("System profile must not be null!");
		}
		this.systemProfile = systemProfile;
		
		if (agentInfoProvider == null) {
			throw new IllegalArgumentException("AgentInfoProvider must not be null!");
		}
		this.agentInfoProvider = agentInfoProvider;
	}

	/** 
	 * @see com.dynatrace.diagnostics.server.shared.uemhealthcheck.AbstractCheck#runInternal()
	 */
	@Override
	public CheckStatus runInternal() {


		// Reports INPROGRESS to the callback before any work, so listeners see progress even when
		// the check ends early.
		fireInProgress();

		if(isCanceled()) return fireCanceled();

		// All group names and the number of connected agents of this group
		Map<String, Integer> groupIds = new HashMap<String, Integer>();
		// Loop over all defined groups
		for (AgentSettingsConfig agentSettingsConfig : ((ApplicationProfileConfig) systemProfile.getActiveProfileConfig()).getAgentSettingsConfigs()) {
			// Loop over all sensor configurations
			for (SensorConfig sensorConfig : agentSettingsConfig.getSensorConfigurations().getSensorConfigurations()) {
				// Only an enabled sensor with this key counts; its capture flag decides whether
				// the group qualifies or is only logged as inactive.
				if (UEM_SENSOR_KEY.equals(sensorConfig.getKey()) && sensorConfig.isEnabled()) {
					// Only count active sensors
					if (sensorConfig.isCapture()) {
						logMessage("Found active User Experience Sensor in agent group " + agentSettingsConfig.getAgentGroup().getDisplayName(), true);
						// Several matching sensor entries in one group still leave a single key
						// with a count of zero.
						groupIds.put(agentSettingsConfig.getAgentGroup().getDisplayName(), 0);
					} else {
						logMessage("User Experience Sensor is inactive in agent group " + agentSettingsConfig.getAgentGroup().getDisplayName(), true);
					}
				}
			}
		}

		// Fails before any agent is read when no group qualifies.
		if (groupIds.size() == 0) {
			return fireFailed(Messages.AgentCheck_MSG_NO_AGENT_GROUP_FOUND, "No agent group found, with placed and active User Experience sensor.", "cAgentCheckNoAgentGroup");
		}

		if(isCanceled()) return fireCanceled();

		boolean hasUEMAgent = false;

		final Collection<AgentInfo> subAgentBrokenCollection = new Vector<AgentInfo>();

		// Loop over all connected agents
		for (AgentInfo agentInfo : agentInfoProvider.getAgentInfos()) {

			String agentGroupId = agentInfo.getAgentGroupId();
			// Polled for each agent, so a long agent list stops soon after cancel().
			if(isCanceled()) return fireCanceled();

			// Is the agent of a group with an placed and active UEM sensor?
			if (groupIds.containsKey(agentGroupId)) {
				// Increase found agent
				groupIds.put(agentGroupId, groupIds.get(agentGroupId) + 1);

				hasUEMAgent = true;
			}

			// Collect agents whose sub agent is not ok
			if (!agentInfo.isSubAgentOk()) {
				// Every connected agent is checked here, whatever its group, so a broken sub agent
				// outside the sensor groups still turns a pass into a warning.
				subAgentBrokenCollection.add(agentInfo);
			}

		}

		if (hasUEMAgent && subAgentBrokenCollection.size() == 0) {

			return firePassed(Messages.AgentCheck_MSG_OK, "Connected agents are configured correctly for UEM.");

		} else if (hasUEMAgent && subAgentBrokenCollection.size() > 0) {

			// Appends "name, " for each agent, then trims the last separator; agents A and B end
			// the text with "A, B". The same text serves as both title and log message.
			String msg = Messages.AgentCheck_SUBAGENTS_BROKEN;
			for (AgentInfo agentInfo : subAgentBrokenCollection) {
				msg += agentInfo.getName() + ", ";
			}
			msg = StringUtils.removeEnd(msg, ", ");

			return fireWarning(msg, msg, "cAgentCheckSubagentBroken");
		}

		// Reached when no agent matched a qualifying group, whether or not any sub agent is
		// broken.
		return fireFailed(Messages.AgentCheck_MSG_NO_AGENT_CONNECTED, "No UEM enabled agent is connected.", "cAgentCheckNoAgentConnected");
	}

}
