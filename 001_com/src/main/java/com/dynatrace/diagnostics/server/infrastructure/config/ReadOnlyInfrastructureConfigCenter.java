/*
 * Keeps an in-memory copy of infrastructure configuration in five concurrent maps keyed by
 * component id. The constructor fills them once from an InfrastructureData snapshot. After that,
 * notifiyInfrastructureComponentChanged applies single additions, replacements and removals as
 * they are reported. Single-entry lookups read the live maps, while the map getters hand out
 * immutable copies taken at call time.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.HostGroup;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponent;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.infrastructure.Site;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ReadOnlyInfrastructureConfigCenter implements InfrastructureComponentListener,
		ReadOnlyConfigCenterInterface {

	/**
	 * All five maps are ConcurrentHashMap, so listener updates and reader calls can run on
	 * different threads without locking. ConcurrentHashMap rejects null keys and values, so a
	 * component with a null id makes put throw NullPointerException.
	 */
	private Map<String, InfrastructureAlert> alerts;

	private Map<String, InfrastructureExclusion> exclusions;

	private Map<String, InfrastructureHostGroup> hostGroups;

	private Map<String, HostLabel> labels;

	private Map<String, InfrastructureSite> sites;

	public ReadOnlyInfrastructureConfigCenter(InfrastructureData infrastructureData) {
		alerts = new ConcurrentHashMap<>();
		exclusions = new ConcurrentHashMap<>();
		hostGroups = new ConcurrentHashMap<>();
		labels = new ConcurrentHashMap<>();
		sites = new ConcurrentHashMap<>();

		loadData(infrastructureData);
	}

	/**
	 * Each loop uses put, so a later entry with an id already seen replaces the earlier one.
	 */
	private void loadData(InfrastructureData infrastructureData) {
		for (HostLabel label : infrastructureData.getLabels()) {
			labels.put(label.getId(), label);
		}

		for (InfrastructureSite site : infrastructureData.getSites()) {
			sites.put(site.getId(), site);
		}

		for (InfrastructureHostGroup hostGroup : infrastructureData.getHostGroups()) {
			hostGroups.put(hostGroup.getId(), hostGroup);
		}

		for (InfrastructureAlert alert : infrastructureData.getAlerts()) {
			alerts.put(alert.getId(), alert);
		}
		for (InfrastructureExclusion exclusion : infrastructureData.getExclusions()) {
			exclusions.put(exclusion.getId(), exclusion);
		}
	}

	@Override
	public InfrastructureAlert getAlertById(String alertId) {
		return alerts.get(alertId);
	}

	/**
	 * Snapshot copy: later listener updates do not show up in the returned map, and callers cannot
	 * modify it.
	 */
	@Override
	public Map<String, InfrastructureAlert> getAlerts() {
		return ImmutableMap.copyOf(alerts);
	}

	@Override
	public Map<String, InfrastructureHostGroup> getHostGroups() {
		return ImmutableMap.copyOf(hostGroups);
	}

	@Override
	public Optional<HostGroup> getHostGroupById(String id) {
		// The stored InfrastructureHostGroup is cast up to HostGroup. An unknown id gives an
		// absent Optional.
		return Optional.fromNullable((HostGroup) hostGroups.get(id));
	}

	@Override
	public Map<String, HostLabel> getLabels() {
		return ImmutableMap.copyOf(labels);
	}

	@Override
	public HostLabel getLabelForId(String labelId) {
		return labels.get(labelId);
	}

	@Override
	public Collection<HostLabel> getLabelsForHost(Host host) {
		// Label ids with no stored label are skipped. Duplicate ids give a single entry, because
		// ImmutableSet keeps the first of equal elements in insertion order.
		Collection<String> hostLabelIds = host.getLabelIds();
		ImmutableSet.Builder<HostLabel> labelBuilder = ImmutableSet.builder();
		for (String labelId : hostLabelIds) {
			HostLabel label = labels.get(labelId);
			if (label != null) {
				labelBuilder.add(label);
			}
		}
		return labelBuilder.build();
	}

	@Override
	public Map<String, InfrastructureExclusion> getExclusions() {
		return ImmutableMap.copyOf(exclusions);
	}

	@Override
	public Map<String, InfrastructureSite> getSites() {
		return ImmutableMap.copyOf(sites);
	}

	@Override
	public Optional<Site> getSiteById(String id) {
		return Optional.fromNullable((Site) sites.get(id));
	}

	/**
	 * The maps change only through per-component events, so a whole-config notification leaves
	 * them as they are.
	 */
	@Override
	public void notifyConfigChanged(ConfigCenterInterface configCenter) {
		// nothing to do here
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dynatrace.diagnostics.server.infrastructure.config.
	 * InfrastructureComponentListener#notifiyInfrastructureComponentChanged(
	 * com.dynatrace.diagnostics.infrastructure.InfrastructureComponent,
	 * com.dynatrace.diagnostics.infrastructure.InfrastructureComponent,
	 * com.dynatrace.diagnostics.infrastructure.InfrastructureType)
	 */
	@Override
	public void notifiyInfrastructureComponentChanged(InfrastructureComponent oldComponent,
			InfrastructureComponent newComponent, InfrastructureType type) {
		// A null newComponent means removal, and the entry is removed by the old component's id,
		// so that branch needs a non-null oldComponent. Otherwise the new component is stored
		// under its own id, replacing any entry with that id. Each branch casts newComponent to
		// its map's value type, so a component that does not match its type throws
		// ClassCastException.
		switch (type) {
		case Alert:
			if (newComponent == null) {
				removeAlert(oldComponent.getId());
			} else {
				putAlert((InfrastructureAlert) newComponent);
			}
			break;
		case Exclusion:
			if (newComponent == null) {
				removeExclusion(oldComponent.getId());
			} else {
				putExclusion((InfrastructureExclusion) newComponent);
			}
			break;
		case HostGroup:
			if (newComponent == null) {
				removeHostGroup(oldComponent.getId());
			} else {
				putHostGroup((InfrastructureHostGroup) newComponent);
			}
			break;
		case Label:
			if (newComponent == null) {
				removeLabel(oldComponent.getId());
			} else {
				// The new label is stored in the HostLabel map, so getLabelForId and
				// getLabelsForHost see it on their next call.
				putLabel((InfrastructureLabel) newComponent);
			}
			break;
		case Site:
			if (newComponent == null) {
				removeSite(oldComponent.getId());
			} else {
				putSite((InfrastructureSite) newComponent);
			}
			break;
		// Any other InfrastructureType is ignored, and none of the five maps change.
		default:
			break;
		}

	}

	private void putAlert(InfrastructureAlert alert) {
		alerts.put(alert.getId(), alert);
	}

	private void removeAlert(String alertId) {
		alerts.remove(alertId);
	}

	private void putExclusion(InfrastructureExclusion exclusion) {
		exclusions.put(exclusion.getId(), exclusion);
	}

	private void removeExclusion(String exclusionId) {
		exclusions.remove(exclusionId);
	}

	private void putHostGroup(InfrastructureHostGroup hostGroup) {
		hostGroups.put(hostGroup.getId(), hostGroup);
	}

	private void removeHostGroup(String hostGroupId) {
		hostGroups.remove(hostGroupId);
	}

	private void putLabel(InfrastructureLabel label) {
		labels.put(label.getId(), label);
	}

	private void removeLabel(String labelId) {
		labels.remove(labelId);
	}

	private void putSite(InfrastructureSite site) {
		sites.put(site.getId(), site);
	}

	private void removeSite(String siteId) {
		sites.remove(siteId);
	}
}
