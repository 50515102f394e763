package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.CollectorServerConstants;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;

import java.util.Collection;

/**
 * Stateless checks on agent groups, mappings and profile names. Each boolean check returns false
 * for null input instead of throwing.
 */
public class DefaultProfileChecker {

	public DefaultProfileChecker() {
		super();
	}

	/**
	 * Checks if the given agent group has at least one automatic mapping
	 * configured.<br>
	 * Enabled or disabled state is ignored.
	 * 
	 * @return whether agent group has at least one automatic mapping configured
	 */
	public boolean areAutoMappingsConfigured(AgentGroupReference agentGroup) {
		if (agentGroup == null) {
			return false;
		}
		AgentGroupConfig conf = agentGroup.getDataObjectReadOnly();
		if (conf == null) {
			return false;
		}

		Collection<AgentMappingReference> agentMappings = conf.getAgentMappings();
		// Null entries in the collection do no harm here, because isAutoMapping returns false for
		// them.
		if ((agentMappings != null) && (!agentMappings.isEmpty())) {
			for (AgentMappingReference agentMapping : agentMappings) {
				if (isAutoMapping(agentMapping)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks if the given agent groups have at least one custom mapping
	 * configured.<br>
	 * Enabled or disabled state is ignored.
	 * 
	 * @return whether agent groups have at least one custom mapping configured
	 */
	public boolean areCustomMappingsConfigured(Collection<AgentGroupReference> agentGroupRefs) {
		if (agentGroupRefs == null) {
			return false;
		}

		for (AgentGroupReference agentGroupRef : agentGroupRefs) {
			if (areCustomMappingsConfigured(agentGroupRef)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the given agent group has at least one custom mapping
	 * configured.<br>
	 * Enabled or disabled state is ignored.
	 * 
	 * @return whether agent group has at least one custom mapping configured
	 */
	public boolean areCustomMappingsConfigured(AgentGroupReference agentGroup) {
		if (agentGroup == null) {
			return false;
		}
		AgentGroupConfig conf = agentGroup.getDataObjectReadOnly();
		if (conf == null) {
			return false;
		}

		Collection<AgentMappingReference> agentMappings = conf.getAgentMappings();
		if (agentMappings == null) {
			return false;
		}

		for (AgentMappingReference agentMapping : agentMappings) {
			if (agentMapping == null) {
				// skip null agent mappings
				continue;
			}
			// Every non-null mapping that is not automatic counts as custom. This includes one
			// whose data object is null, since isAutoMapping returns false for it.
			if (isAutoMapping(agentMapping)) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * Checks if the agent mapping is an automatic one.
	 */
	public boolean isAutoMapping(AgentMappingReference agentMapping) {
		if (agentMapping == null) {
			return false;
		}
		AgentInstanceConfig agentInstanceConf = agentMapping.getDataObjectReadOnly();
		if (agentInstanceConf == null) {
			return false;
		}
		// Any non-zero tech type counts as automatic. 0 is treated as not automatic.
		return agentInstanceConf.getAutomaticAgentMatchingTechType() != 0;
	}

	/**
	 * Checks if the specified agent group is a default agent group.<br>
	 * It should be noted, that the name given for the agent group may be
	 * different from the actual name of the agent group, in case the name has
	 * been edited.
	 * 
	 * @param agentGroup
	 *            The agent group reference to be checked
	 * @return true, if the name of the given agent group is a default agent
	 *         group name, otherwise false
	 */
	public boolean isDefaultAgentGroup(AgentGroupReference agentGroup) {
		// Only the display name is checked.
		return agentGroup != null && isDefaultAgentGroupName(agentGroup.getDisplayName());
	}

	/**
	 * 
	 * @param agentGroupName
	 *            The agent group name to check
	 * @return true, if the name is a default agent group name, otherwise false
	 */
	public boolean isDefaultAgentGroupName(String agentGroupName) {
		return agentGroupName != null && CollectorServerConstants.DEFAULT_AGENT_GROUP_NAMES.contains(agentGroupName);
	}

	/**
	 * Checks if the specified session is a default live session and the given
	 * agent group is a default agent group. Note that the name of the given
	 * agent group must correspond with one of the default agent group names to
	 * be recognized as a default agent group.
	 * 
	 * @param session
	 *            The session reference to check
	 * @param agentGroup
	 *            The agent group reference to check
	 * @return true, if the session is a default live session and the given
	 *         agent group is default agent group, otherwise false
	 */
	public boolean isDefaultAgentGroup(SessionReference session, AgentGroupReference agentGroup) {
		if (isDefaultLiveSession(session)) {
			return isDefaultAgentGroup(agentGroup);
		}
		return false;
	}

	/**
	 * Checks if the specified agent group is default live session and the
	 * default agent group.
	 * 
	 * @param profileName
	 *            Live session name to check whether is a default one
	 * @param agentGroup
	 *            Agent group to check whether is a default one
	 * @return true, if the agent group is a default agent group and it resides
	 *         in the specified default live session
	 */
	public boolean isDefaultAgentGroup(String profileName, AgentGroupReference agentGroup) {
		return isDefaultProfileName(profileName) && isDefaultAgentGroup(agentGroup);
	}

	/**
	 * Checks if the specified agent group is default live session and the
	 * default agent group.
	 * 
	 * @param liveSessionName
	 *            Live session name to check whether is a default one
	 * @param agentGroupName
	 *            Agent group name to check whether is a default one
	 * @return true, if the agent group name is the default agent group name and
	 *         it resides in the specified default live session
	 */
	public boolean isDefaultAgentGroup(String liveSessionName, String agentGroupName) {
		return isDefaultProfileName(liveSessionName) && isDefaultAgentGroupName(agentGroupName);
	}

	/**
	 * Checks whether the specified session is a live session or not and
	 * whether it represents a default live session or not.
	 * 
	 * @param session
	 *            The session to be checked
	 * @return true, if the specified session is a default live session
	 */
	public boolean isDefaultLiveSession(SessionReference session) {
		// The unique session id is compared with the default profile name. A live session is
		// therefore default only when its id is exactly "Monitoring".
		return session != null && session.getType() == SessionType.live
				&& isDefaultProfileName(session.getUniqueSessionId());
	}

	/**
	 * Checks whether the given live session name represents a default live
	 * session or not.
	 * 
	 * @param profileName
	 *            Live Session name
	 * @return true, if the specified live session name represents default live
	 *         profile, otherwise false
	 */
	public boolean isDefaultProfileName(String profileName) {
		// The match is exact and case-sensitive, so "monitoring" does not qualify.
		return profileName != null && "Monitoring".equals(profileName); //$NON-NLS-1$
	}

	public AutoMappingInfo createAutoMappingInfo(String liveSessionName, AgentGroupReference agentGroup) {
		boolean isDefaultAgentGroup = isDefaultAgentGroup(liveSessionName, agentGroup);
		boolean hasAutoMapping = areAutoMappingsConfigured(agentGroup);
		// True only when the group is a default group in the default profile and has at least one
		// automatic mapping.
		boolean isDefaultAgentGroupWithAutoMapping = isDefaultAgentGroup && hasAutoMapping;
		return new AutoMappingInfo(isDefaultAgentGroup, //
				isDefaultAgentGroupWithAutoMapping);
	}
}
