/*
 * Matches an agent only when both the name pattern and the host pattern accept it. A null agent
 * fails, and both patterns must be non-null because each check dereferences them.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;

public final class AgentPatternMatcher extends AbstractAgentMatcher {

	private TextPattern namePattern, hostPattern;

	public AgentPatternMatcher(TextPattern namePattern, TextPattern hostPattern) {
		this.namePattern = namePattern;
		this.hostPattern = hostPattern;
	}

	@Override
	public boolean matches(AgentRecord agent) {
		if (agent == null) {
			return false;
		}

		// The checks short-circuit, so the host pattern is evaluated only after the name has
		// matched.
		if (!namePattern.matches(agent.getName())) {
			return false;
		}

		if (!hostPattern.matches(agent.getHostName())) {
			return false;
		}

		return true;
	}

	@Override
	public boolean matches(AgentInfo agent) {
		if (agent == null) {
			return false;
		}

		if (!namePattern.matches(agent.getName())) {
			return false;
		}

		if (!hostPattern.matches(agent.getHost())) {
			return false;
		}

		return true;
	}

}
