/*
 * Static helpers that keep lookup indexes of hosts, host groups, alerts, exclusions, labels and
 * sites in step when one of these is replaced. Most update methods take the new object, the old
 * one and an add flag: the old object's entries are removed first, then the new object's entries
 * are put only when add is true, so a null old with add=true inserts and add=false just deletes.
 * The remaining methods compare an old host or group with its current version to tell whether
 * pattern, process or availability settings changed.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class InfrastructureConfigCenterHelper {

	public static void updateLabelHostMap(InfrastructureHost newHost, InfrastructureHost oldHost,
		boolean add, Multimap<String, InfrastructureHost> labelHostMap) {

		if (oldHost != null) {
			for (String labelId : oldHost.getLabelIds()) {
				labelHostMap.remove(labelId, oldHost);
			}
		}
		if (add) {
			for (String labelId : newHost.getLabelIds()) {
				// Empty label ids are never indexed; removing them above is then a no-op.
				if (!Objects.equals(labelId, "")) {
					labelHostMap.put(labelId, newHost);
				}
			}
		}
	}

	public static void updatePatternMap(InfrastructureHostGroup newGroup, InfrastructureHostGroup oldGroup,
		boolean add, Map<InfrastructurePattern, InfrastructureHostGroup> patternMap) {

		if (oldGroup != null) {
			for (InfrastructurePattern pattern : oldGroup.getPatterns()) {
				// Removed by pattern key, whatever group the key maps to now.
				patternMap.remove(pattern);
			}
		}
		// Only groups that use pattern matching are registered, while old patterns are always
		// removed.
		if (add && newGroup.isUsePattern()) {
			for (InfrastructurePattern pattern : newGroup.getPatterns()) {
				patternMap.put(pattern, newGroup);
			}
		}
	}

	public static void updateSiteHostMap(InfrastructureHost newHost, InfrastructureHost oldHost,
		boolean add, Multimap<String, InfrastructureHost> siteHostMap) {

		if (oldHost != null) {
			siteHostMap.remove(oldHost.getSiteId(), oldHost);
		}
		if (add) {
			siteHostMap.put(newHost.getSiteId(), newHost);
		}
	}

	public static void updateHostGroupHostMap(InfrastructureHost newHost, InfrastructureHost oldHost,
		boolean add, Multimap<String, String> hostGroupHostMap) {

		if (oldHost != null) {
			hostGroupHostMap.remove(oldHost.getHostGroupId(), oldHost.getId());
		}
		// Hosts with an empty host group id are not indexed.
		if (add && !newHost.getHostGroupId().equals("")) {
			hostGroupHostMap.put(newHost.getHostGroupId(), newHost.getId());
		}
	}

	public static void updatePatternHostGroupMap(InfrastructureHost newHost, InfrastructureHost oldHost,
		boolean add, Map<InfrastructurePattern, InfrastructureHostGroup> patternHostGroupMap, InfrastructureHostGroup actualGroup) {

		if (oldHost != null) {
			patternHostGroupMap.remove(new InfrastructurePattern(null, PatternType.Equal, oldHost.getAddress(), oldHost.getDescription()));
		}
		// Only hosts outside the default host group and with a resolved group get an exact-address
		// pattern.
		if (add && !newHost.getHostGroupId().equals(InfrastructureConstants.DEFAULT_HOSTGROUP.getId()) && actualGroup != null) {
			patternHostGroupMap.put(new InfrastructurePattern(null, PatternType.Equal, newHost.getAddress(), null), actualGroup);
		}
	}

	public static void updateSelectedIdsAlertMap(InfrastructureAlert newAlert, InfrastructureAlert oldAlert,
		Multimap<String, String> selectedIdsMap, boolean add) {
		if (oldAlert != null) {
			selectedIdsMap.remove(oldAlert.getSelectedId(), oldAlert.getId());
		}
		if (add && newAlert != null) {
			selectedIdsMap.put(newAlert.getSelectedId(), newAlert.getId());
		}
	}

	public static void updateSelectedIdsExclusionMap(InfrastructureExclusion newExclusion,
		InfrastructureExclusion oldExclusion, Multimap<String, String> selectedIdsMap, boolean add) {
		if (oldExclusion != null) {
			// An exclusion is indexed under both its host group id and its label id.
			selectedIdsMap.remove(oldExclusion.getHostgroupId(), oldExclusion.getId());
			selectedIdsMap.remove(oldExclusion.getLabelId(), oldExclusion.getId());
		}
		if (add && newExclusion != null) {
			selectedIdsMap.put(newExclusion.getHostgroupId(), newExclusion.getId());
			selectedIdsMap.put(newExclusion.getLabelId(), newExclusion.getId());
		}
	}

	public static void updateHostNameAndAddressSets(InfrastructureHost newHost, InfrastructureHost oldHost, boolean add,
		Map<String, InfrastructureHost> hostsName, Map<String, InfrastructureHost> hostsAddress) {

		if (oldHost != null) {
			// Keys are lowercased, so lookups must lowercase the name or address too.
			hostsName.remove(oldHost.getName().toLowerCase());
			hostsAddress.remove(oldHost.getAddress().toLowerCase());
		}
		if (add) {
			hostsName.put(newHost.getName().toLowerCase(), newHost);
			hostsAddress.put(newHost.getAddress().toLowerCase(), newHost);
		}
	}

	public static void updateHostgroupNamesSet(InfrastructureHostGroup newHostgroup, InfrastructureHostGroup oldHostgroup, boolean add,
		Set<String> hostgroupNames) {

		if (oldHostgroup != null) {
			hostgroupNames.remove(oldHostgroup.getName());
		}
		if (add) {
			hostgroupNames.add(newHostgroup.getName());
		}
	}

	public static void updateLabelsNamesSet(HostLabel newLabel, HostLabel oldLabel,
		boolean add, Set<String> labelsNames) {
		if (oldLabel != null) {
			labelsNames.remove(oldLabel.getName());
		}
		if (add) {
			labelsNames.add(newLabel.getName());
		}
	}

	public static void updateSitesNamesSet(InfrastructureSite newSite, InfrastructureSite oldSite,
		boolean add, Set<String> sitesNames) {
		if (oldSite != null) {
			sitesNames.remove(oldSite.getName());
		}
		if (add) {
			sitesNames.add(newSite.getName());
		}
	}

	public static void removeLabelFromHosts(InfrastructureLabel label,
		Multimap<String, InfrastructureHost> labelHostMap, ConfigCenterInterface cci)
		throws InfrastructureConfigException {

		InfrastructureHost updatedHost;
		Collection<InfrastructureHost> hosts = new ArrayList<>();

		// Updated copies are collected first, so the loop over the labelHostMap view is finished
		// before any updateHost call writes hosts back.
		for (InfrastructureHost host : labelHostMap.get(label.getId())) {
			Collection<String> labelIds = new ArrayList<>(host.getLabelIds());
			labelIds.remove(label.getId());
			updatedHost = InfrastructureHost.builder().copy(host).withLabelIds(labelIds).build();
			hosts.add(updatedHost);
		}
		for (InfrastructureHost host : hosts) {
			cci.updateHost(host);
		}
	}

	/**
	 * False only when the process config keys differ, or when the group is gone but the old one
	 * had process configs. Example: old keys {a}, new keys {a, b} gives false.
	 */
	public static boolean areProcessConfigsPatternEqual(InfrastructureHostGroup actualGroup,
		InfrastructureHostGroup oldGroup) {
		if (actualGroup == null && !oldGroup.getProcessConfigs().isEmpty()) {
			return false;
		} else if (actualGroup != null) {
			if (!actualGroup.getProcessConfigs().keySet().equals(oldGroup.getProcessConfigs().keySet())) {
				return false;
			}
		}
		return true;
	}

	public static boolean arePatternsEqual(InfrastructureHostGroup actualGroup, InfrastructureHostGroup oldGroup) {

		if (actualGroup == null && !oldGroup.getPattern().isEmpty()) {
			return false;
		} else if (actualGroup != null) {
			if (!actualGroup.getPattern().equals(oldGroup.getPattern())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when process patterns need updating. Example: old host used process config and new host
	 * does not gives true; both use it with the same keys gives false.
	 */
	public static boolean updateProcessPatterns(InfrastructureHost host, InfrastructureHost oldHost) {
		if (host == null && !oldHost.isUseProcessConfig()) {
			return false;
		} else if (host != null && !host.isUseProcessConfig() && !oldHost.isUseProcessConfig()) {
			return false;
		} else if (host != null && host.isUseProcessConfig() && oldHost.isUseProcessConfig() &&
			host.getProcessConfigs().keySet().equals(oldHost.getProcessConfigs().keySet())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True when availability changed: the group was removed while availability was on, it was
	 * switched on or off, or both have it on with different limits, e.g. min 2/max 5 versus min
	 * 2/max 6.
	 */
	public static boolean hasHostAvailabilityConfigChanged(InfrastructureHostGroup actualGroup,
		InfrastructureHostGroup oldGroup) {
		if (actualGroup == null && !oldGroup.isHostAvailability()) {
			return false;
		} else if (actualGroup != null) {
			if (!actualGroup.isHostAvailability() && !oldGroup.isHostAvailability()) {
				return false;
			} else if (actualGroup.isHostAvailability() && oldGroup.isHostAvailability()) {
				if (actualGroup.getMinHosts() == oldGroup.getMinHosts() && actualGroup.getMaxHosts() == oldGroup.getMaxHosts()) {
					return false;
				}
			}
		}
		return true;
	}
}
