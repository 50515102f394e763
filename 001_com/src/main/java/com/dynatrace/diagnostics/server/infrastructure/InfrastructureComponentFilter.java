package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.server.shared.availability.SUD;

import java.util.Collection;

/**
 * Looks up SUDs and host names for agent and host name patterns. Each implementation decides how a
 * name matches; OfflineInfrastructureComponentFilter ignores the name altogether.
 */
public interface InfrastructureComponentFilter {

	/**
	 * Calculates all SUDs matching the given agentName
	 *
	 * @param agentName
	 * @return Collection of all matching SUD instances whose agent names match the given pattern
	 */
	Collection<SUD> getMatchingProcessSUDs(String agentName);

	/**
	 * Calculates all SUDs matching the given agentName + hostname
	 *
	 * @param agentName
	 * @param hostName
	 * @return collection of all matching SUD instances whose agent names and host names match the given pattern
	 */
	Collection<SUD> getMatchingProcessSUDs(String agentName, String hostName);

	/**
	 * Calculates all hosts matching the given agent name and hostname patterns
	 *
	 * @param agentName
	 * @param hostName
	 * @return collection of all matching hosts
	 */
	Collection<String> getMatchingHosts(String agentName, String hostName);

	/**
	 * Provides a collection of all available agent SUDs
	 *
	 * @return all agents known by the server
	 */
	Collection<SUD> getAllProcessSUDs();

}
