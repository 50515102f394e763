/*
 * Supplies fixed variable names for the first five sources of each source type, each type's names
 * held in a static array. Position i holds the name ending in i+1, so a caller walking its sources
 * can pair the n-th source with the n-th name. Agents, monitors and collectors have name, host and
 * IP-address arrays, servers have names and IP addresses only, and agent groups have names only.
 */
package com.dynatrace.diagnostics.plugin.actionhelper;

/**
 * Names of the variables for the first five sources of each source type.
 *
 */
public class SourceTypeVariables {

	/**
	 * Agent groups get only a name array; there are no host or IP-address variables for them.
	 */
	private final static String[] agentGroupNames = { "AGENT_GROUP_NAME_1", "AGENT_GROUP_NAME_2",
		"AGENT_GROUP_NAME_3", "AGENT_GROUP_NAME_4", "AGENT_GROUP_NAME_5" };

	/**
	 * Index 0 holds "AGENT_NAME_1", so the agent at list position i maps to agentNames[i]; the
	 * same offset holds for every array here.
	 */
	private final static String[] agentNames = { "AGENT_NAME_1", "AGENT_NAME_2", "AGENT_NAME_3", "AGENT_NAME_4",
		"AGENT_NAME_5" };
	/**
	 * Hosts and IP addresses line up with agentNames by index, so the third agent's name, host and
	 * address all come from index 2.
	 */
	private final static String[] agentHosts = { "AGENT_HOST_1", "AGENT_HOST_2", "AGENT_HOST_3", "AGENT_HOST_4",
		"AGENT_HOST_5" };
	private final static String[] agentHostsIpAddresses = { "AGENT_HOST_IP_ADDRESS_1", "AGENT_HOST_IP_ADDRESS_2",
		"AGENT_HOST_IP_ADDRESS_3", "AGENT_HOST_IP_ADDRESS_4", "AGENT_HOST_IP_ADDRESS_5" };

	private final static String[] monitorNames = { "MONITOR_NAME_1", "MONITOR_NAME_2", "MONITOR_NAME_3",
		"MONITOR_NAME_4", "MONITOR_NAME_5" };
	private final static String[] monitorHosts = { "MONITOR_HOST_1", "MONITOR_HOST_2", "MONITOR_HOST_3",
		"MONITOR_HOST_4", "MONITOR_HOST_5" };
	private final static String[] monitorHostsIpAddresses = { "MONITOR_HOST_IP_ADDRESS_1", "MONITOR_HOST_IP_ADDRESS_2",
		"MONITOR_HOST_IP_ADDRESS_3", "MONITOR_HOST_IP_ADDRESS_4", "MONITOR_HOST_IP_ADDRESS_5" };

	private final static String[] collectorNames = { "COLLECTOR_NAME_1", "COLLECTOR_NAME_2", "COLLECTOR_NAME_3",
		"COLLECTOR_NAME_4", "COLLECTOR_NAME_5" };
	private final static String[] collectorHosts = { "COLLECTOR_HOST_1", "COLLECTOR_HOST_2", "COLLECTOR_HOST_3",
		"COLLECTOR_HOST_4", "COLLECTOR_HOST_5" };
	private final static String[] collectorHostsIpAddresses = { "COLLECTOR_HOST_IP_ADDRESS_1",
		"COLLECTOR_HOST_IP_ADDRESS_2", "COLLECTOR_HOST_IP_ADDRESS_3", "COLLECTOR_HOST_IP_ADDRESS_4",
		"COLLECTOR_HOST_IP_ADDRESS_5" };

	/**
	 * Servers have names and IP addresses but no host array and no host getter.
	 */
	private final static String[] serverNames = { "SERVER_NAME_1", "SERVER_NAME_2", "SERVER_NAME_3",
		"SERVER_NAME_4", "SERVER_NAME_5" };
	private final static String[] serverHostsIpAddresses = { "SERVER_HOST_IP_ADDRESS_1", "SERVER_HOST_IP_ADDRESS_2",
		"SERVER_HOST_IP_ADDRESS_3", "SERVER_HOST_IP_ADDRESS_4", "SERVER_HOST_IP_ADDRESS_5"};

	/**
	 * Returns the shared static array itself, so a caller that writes into it changes the names
	 * seen by every later caller.
	 */
	public static String[] getAgentGroupNames() {
		return agentGroupNames;
	}

	public static String[] getAgentNames() {
		return agentNames;
	}

	public static String[] getAgentHosts() {
		return agentHosts;
	}

	public static String[] getAgentHostsIpAddresses() {
		return agentHostsIpAddresses;
	}

	public static String[] getMonitorNames() {
		return monitorNames;
	}

	public static String[] getMonitorHosts() {
		return monitorHosts;
	}

	public static String[] getMonitorHostsIpAddresses() {
		return monitorHostsIpAddresses;
	}

	public static String[] getCollectorNames() {
		return collectorNames;
	}

	public static String[] getCollectorHosts() {
		return collectorHosts;
	}

	public static String[] getCollectorHostsIpAddresses() {
		return collectorHostsIpAddresses;
	}

	public static String[] getServerNames() {
		return serverNames;
	}

	/**
	 * Every array holds exactly five entries, so reading index 5 or above (a sixth source) throws
	 * ArrayIndexOutOfBoundsException; callers must stop at five.
	 */
	public static String[] getServerHostsIpAddresses() {
		return serverHostsIpAddresses;
	}

}
