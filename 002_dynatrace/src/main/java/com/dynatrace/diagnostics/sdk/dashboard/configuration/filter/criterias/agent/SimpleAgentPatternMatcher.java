/*
 * Matches agents by exact name and host pairs taken from a collection of references. Entries are
 * indexed as host to set of names, so a lookup first finds the host and then checks the name. For
 * example, references (a,h1) and (b,h1) build {h1=[a,b]}, so agent b on h1 matches while b on h2
 * does not.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.sdk.analytics.AgentReferenceInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public final class SimpleAgentPatternMatcher extends AbstractAgentMatcher {

	/**
	 * Filled only in the constructor and never changed afterwards.
	 */
	private final HashMap<String, HashSet<String>> agentsByHost = new HashMap<String, HashSet<String>>();

	public SimpleAgentPatternMatcher(Collection<AgentReferenceInterface> agents) {
		for (AgentReferenceInterface agent : agents) {
			addAgent(agent.getName(), agent.getHost());
		}
	}

	/**
	 * Creates the name set lazily on the first name for a host. Repeated pairs collapse because
	 * the value is a set.
	 */
	private void addAgent(String name, String host) {
		HashSet<String> agentNames = agentsByHost.get(host);
		if (agentNames == null) {
			agentNames = new HashSet<String>();
			agentsByHost.put(host, agentNames);
		}

		agentNames.add(name);
	}

	@Override
	public boolean matches(AgentRecord agent) {
		if (agent == null) {
			return false;
		}

		HashSet<String> agentNames = agentsByHost.get(agent.getHostName());
		if (agentNames != null && agentNames.contains(agent.getName())) {
			return true;
		}

		return false;
	}

	@Override
	public boolean matches(AgentInfo agent) {
		if (agent == null) {
			return false;
		}

		// AgentInfo is looked up by getHost, which plays the same role as getHostName in the
		// record overload.
		HashSet<String> agentNames = agentsByHost.get(agent.getHost());
		if (agentNames != null && agentNames.contains(agent.getName())) {
			return true;
		}

		return false;
	}

}
