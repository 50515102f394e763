/*
 * Declares the registry of hosts, agents and collectors on top of the collector availability and
 * system profile provider contracts. It adds agent register, update and unregister calls,
 * collector rename and removal, and lookups of hosts and SUD entries by agent name or predicate.
 * It also declares expiry cleanup, listener registration and persistence to files.
 */
package com.dynatrace.diagnostics.server.shared.availability;

import com.dynatrace.diagnostics.core.incidents.AgentIncidentFactory;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.global.dbagent.DbAgentSystemProfileProvider;
import com.dynatrace.diagnostics.infrastructure.InfrastructureSystemProfileProvider;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.google.common.base.Predicate;

import java.io.File;
import java.util.Collection;
import java.util.List;

public interface AvailabilityCenterInterface extends DbAgentSystemProfileProvider, InfrastructureSystemProfileProvider, CollectorAvailability {

	public void clear();

	/**
	 * Takes the repository directory and returns the file used to persist state there.
	 */
	public File getPersistenceFile(File repositoryDir);

	public void updateAgent(AgentInfo agentInfo);

	public void registerAgent(AgentInfo agentInfo);

	public void unregisterAgent(AgentInfo agentInfo);

	public void renameCollector(CollectorInfoInterface aOldCollector, String aOldCollectorName, String aNewCollectorName);
	public boolean removeCollector(CollectorInfoInterface aCollector);

	public Host getHost(String hostName);

	public List<Host> getHosts();

	/**
	 * Filters hosts by the given agent name, unlike the no-argument form.
	 */
	public List<Host> getHosts(String agentName);

	public List<SUD> getSuds(final String agentName);

	public void reconnectAgentsToCollector(CollectorInfo collectorInfo);

	/*
	 * returned list only contains suds that could be resolved for the given predicate
	 * not necessarily ALL suds that are within the cache(!)
	 */
	public Collection<SUD> getSuds(Predicate<? super SUD> predicate);

	public void removeSystemProfile(ApplicationConfig appConfig);

	public void removeExpiredHostsAndAgents();

	/**
	 * Writes state to the given file; restoreState reads it back from a file of the same form.
	 */
	public void saveState(File outputFile);

	public void restoreState(File inputFile);

	/**
	 * Collection form of removeCollector; the boolean result mirrors the single-collector call.
	 */
	public boolean removeCollectors(Collection<? extends CollectorInfoInterface> collectors);

	/**
	 * Listeners added here are the receivers of CollectorChangeListener notifications.
	 */
	public void addCollectorListener(CollectorChangeListener collectorListener);

	public void save();

	public void removeDbAgentsByName(String name);

	public void setIncidentFactory(AgentIncidentFactory incidentFactory);
}
