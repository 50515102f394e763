package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.global.GenericAgentPropertiesConfigProvider;
import com.dynatrace.diagnostics.global.ProcessConfigPayload;
import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.HostGroup;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponentIdProvider;
import com.google.common.base.Optional;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Read and write access to the infrastructure config. Update and remove methods marked nullable
 * return null when they fail.
 */
public interface ConfigCenterInterface extends GenericAgentPropertiesConfigProvider, InfrastructureComponentIdProvider, InfrastructureDataProvider, ReadOnlyConfigCenterInterface {

	Map<ThresholdType, BaseThreshold> getThresholdsForHost(String hostId);
	
	Collection<InfrastructureHost> getHostsForLabel(HostLabel label);

	/**
	 * Updates the given host group.
	 * @param group The host group to insert.
	 * @return Returns the updated host group on success, otherwise null.
	 */
	@Nullable InfrastructureHostGroup updateHostGroup(InfrastructureHostGroup group);

	/**
	 * Removes the given host group.
	 * @param group The host group to remove.
	 * @return Returns the removed host group on success, otherwise null.
	 * @throws InfrastructureConfigException when the group can not be deleted
	 */
	@Nullable InfrastructureHostGroup removeHostGroup(InfrastructureHostGroup group) throws InfrastructureConfigException;

	Map<String, InfrastructureHost> getHosts();

	@Nullable InfrastructureHost updateHost(InfrastructureHost host) throws InfrastructureConfigException;

	@Nullable InfrastructureHost removeHost(InfrastructureHost host);

	@Nullable InfrastructureHost getHostById(String hostId);

	/**
	 * Returns null when no host has this address. CmdbConfigMigrator relies on this to decide
	 * between merging a host and creating a new one.
	 */
	@Nullable InfrastructureHost getHostByAddress(String address);

	Collection<InfrastructureHost> getHostsForSite(InfrastructureSite site);

	@Nullable InfrastructureSite updateSite(InfrastructureSite site);

	@Nullable InfrastructureSite removeSite(InfrastructureSite site) throws InfrastructureConfigException;

	/**
	 * Accepts any HostLabel, while removeLabel only takes an InfrastructureLabel.
	 */
	@Nullable HostLabel updateLabel(HostLabel label);

	@Nullable HostLabel removeLabel(InfrastructureLabel label) throws InfrastructureConfigException;

	/**
	 * Determines the group a host is assigned to directly, but not indirectly by containing hostgroups.
	 *
	 * @param hostId The id of the host whose group is to be determined.
	 * @return Returns the group that the host is part of, or null.
	 */
	@Nullable InfrastructureHostGroup determineHostGroupForHost(String hostId);

	/**
	 * Updates the given alert.
	 * @param alert The alert to insert.
	 * @return Returns the given alert on success, otherwise null.
	 */
	@Nullable InfrastructureAlert updateAlert(InfrastructureAlert alert) throws InfrastructureConfigException;

	/**
	 * Removes the given alert.
	 * @param alert The alert to remove.
	 * @return Returns the removed alert on success, otherwise null.
	 */
	@Nullable InfrastructureAlert removeAlert(InfrastructureAlert alert);

	/**
	 * Updates the given exclude.
	 * @param exclusion The exclude to insert.
	 * @return Returns the given exclude when the update was successful, otherwise null.
	 */
	@Nullable InfrastructureExclusion updateExclusion(InfrastructureExclusion exclusion);

	/**
	 * Removes the given exclude.
	 * @param exclude The exclude to remove.
	 * @return Returns the given exclude when the removal was successful, otherwise null.
	 */
	@Nullable InfrastructureExclusion removeExclusion(InfrastructureExclusion exclude);

	boolean isConfigChanged();

	void setConfigChanged(boolean configChanged);

	/**
	 * The description is optional and labelIds may be empty, which adds a host without labels.
	 */
	InfrastructureHost addHost(String hostname, Optional<String> description,
			String address, String... labelIds) throws InfrastructureConfigException;

	/**
	 * Component listeners are added, while the monitor listener is passed to a setter.
	 */
	void addInfrastructureComponentListener(InfrastructureComponentListener infrastructureComponentListener);
	void setInfrastructureMonitorListener(InfrastructureMonitorListener systemProfileDetectionService);

	void setInfrastructureChanges(InfrastructureChanges infrastructureChanges) throws InfrastructureConfigException;

	void addLabelToHosts(String labelId, Iterable<String> hostIds);

	void addLabelToHost(String hostId, Iterable<? extends HostLabel> hostLabels);

	@Override
	Collection<HostLabel> getLabelsForHost(Host host);

	/**
	 * Returns an Optional instead of null, unlike getHostById and getHostByAddress.
	 */
	Optional<? extends Host> getHostByName(String hostname);

	HostGroup getHostGroup(String groupName);

	void updateFqdnOfHost(String id, String fullyQualifiedDomainName);

	ProcessConfigPayload getProcessConfigs();

	Collection<String> getAllHostsFromHostgroup(String hostgroupId);

	/**
	 * Registered listeners are the ones told which hosts had their availability thresholds
	 * changed.
	 */
	public void addListener(HostAvailibilityThresholdListener listener);
}
