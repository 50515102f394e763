package com.dynatrace.diagnostics.infrastructure;

import java.util.Collection;

/**
 * The monitored infrastructure: its hosts, the processes running on them and the labels, host
 * groups and sites the hosts belong to.
 *
 * @param <HOST_TYPE> the type of the hosts
 */
public interface Infrastructure<HOST_TYPE extends Host> {

	Collection<? extends HOST_TYPE> getHosts();

	/**
	 * @return the processes of the given agent
	 */
	Collection<? extends Process> getProcesses(String agentName);

	/**
	 * @return the processes of the given agent on the given host
	 */
	Collection<? extends Process> getProcesses(String agentName, String hostName);

	Collection<? extends Process> getAllProcesses();

	/**
	 * @return the label with the given id
	 */
	HostLabel getLabelForId(String labelId);

	/**
	 * @return the host group with the given id
	 */
	HostGroup getHostGroupForId(String hostGroupId);

	/**
	 * @return the site with the given id
	 */
	Site getSiteForId(String siteId);

	/**
	 * Puts the label on the hosts of the given addresses.
	 */
	void addLabelToHosts(String labelId, Iterable<String> hostAddresses);
}
