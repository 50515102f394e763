package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Collection;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * Data Provider for {@link AgentInfo} objects.
 *
 *
 */
public abstract class AgentInfoProvider {

	/**
	 * @return All {@link AgentInfo}.
	 */
	public abstract Collection<AgentInfo> getAgentInfos();

	/**
	 * Get the {@link AgentInfo} for the agent id.
	 * 
	 * @param agentId UID for the agent.
	 * @return Found {@link AgentInfo} or <code>null</code> if not found.
	 */
	public AgentInfo getAgentInfo(final int agentId) {

		// Null from getAgentInfos is treated as no agents. It is called again below, so both calls
		// are expected to return the same agents.
		if (getAgentInfos() == null) {
			return null;
		}

		for (AgentInfo ai : getAgentInfos()) {
			// The first agent with a matching id wins.
			if (ai.getAgentId() == agentId) {
				return ai;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param agentIds Collection of agent ids.
	 * @return Filtered collection of {@link AgentInfo}.
	 */
	public Collection<AgentInfo> getAgentInfo(final Collection<Integer> agentIds) {
		return getAgentInfo(agentIds, "");
	}

	/**
	 * A filter is applied for the name of the agent. The search string must only be contained
	 * in the agent name without any wildcards.
	 * 
	 * 
	 * @param agentIds Collection of possible agent ids for the filtered collection.
	 * @param agentNameFilter Filter for the agent names.
	 * @return Filtered collection of {@link AgentInfo}.
	 */
	public Collection<AgentInfo> getAgentInfo(final Collection<Integer> agentIds,
			final String agentNameFilter) {

		return getAgentInfo(agentIds, new Predicate<AgentInfo>() {

			@Override
			public boolean eval(final AgentInfo value) {

				// A null or empty filter matches every agent. Otherwise the match is a
				// case-insensitive substring of the name.
				if (TextUtils.isNullOrEmpty(agentNameFilter)) {
					return true;
				}

				return StringUtils.containsIgnoreCase(value.getName(), agentNameFilter);
			}
		});
	}

	/**
	 * Apply a filter to the collection of all agent infos.
	 * 
	 * @param agentIds Collection of possible agent ids for the filtered collection.
	 * @param filter {@link Predicate} for filtering.
	 * @return Filtered collection of {@link AgentInfo}.
	 */
	public Collection<AgentInfo> getAgentInfo(final Collection<Integer> agentIds,
			final Predicate<AgentInfo> filter) {

		// Never returns null; the result keeps the order of getAgentInfos.
		Collection<AgentInfo> result = new Vector<AgentInfo>();

		if (getAgentInfos() == null) {
			return result;
		}

		for (AgentInfo ai : getAgentInfos()) {

			// agentIds must not be null. Agents whose id is not listed are left out before the
			// filter runs.
			if (agentIds.contains(ai.getAgentId())) {

				if (filter.eval(ai)) {
					result.add(ai);
				}
			}
		}

		return result;
	}
}
