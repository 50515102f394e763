package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

import java.util.HashSet;
import java.util.Set;

import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;

/**
 * Matches host names (or host group ids) against the hosts of a host filter; without hosts
 * everything matches.
 */
public class HostMatcher {

	private final Set<String> addresses = new HashSet<String>();
	private final boolean matchAll;

	public HostMatcher(Iterable<HostRef> hosts, boolean matchAll) {
		this.matchAll = matchAll;
		if (hosts != null) {
			for (HostRef host : hosts) {
				if (host != null && host.getAddress() != null) {
					addresses.add(host.getAddress());
				}
			}
		}
	}

	public boolean matches(String hostNameOrGroupId) {
		return matchAll || (hostNameOrGroupId != null && addresses.contains(hostNameOrGroupId));
	}

	/** Whether one of the agents runs on one of the hosts. */
	public boolean matches(AnalyzableAgentRecord[] agents) {
		if (matchAll) {
			return true;
		}
		for (AnalyzableAgentRecord agent : agents) {
			if (agent != null && matches(agent.getHostName())) {
				return true;
			}
		}
		return false;
	}
}
