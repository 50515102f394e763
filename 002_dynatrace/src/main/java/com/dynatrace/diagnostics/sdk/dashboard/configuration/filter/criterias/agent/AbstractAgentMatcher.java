/*
 * Defines the array and Iterable overloads in terms of the single-record matches. They return true
 * at the first matching element and false for an empty input, so subclasses implement only
 * per-agent checks.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent;

import com.dynatrace.diagnostics.global.AgentRecord;

public abstract class AbstractAgentMatcher implements AgentMatcherInterface {

	@Override
	public abstract boolean matches(AgentRecord agent);

	@Override
	public boolean matches(AgentRecord[] agents) {
		for (AgentRecord agent : agents) {
			if (matches(agent)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean matches(Iterable<AgentRecord> agents) {
		for (AgentRecord agent : agents) {
			if (matches(agent)) {
				return true;
			}
		}

		return false;
	}


}
