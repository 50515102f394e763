package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.common.ApplicationSessionResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;
import com.dynatrace.diagnostics.global.GenericAgentPropertiesConfig;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.ProcessConfigPayload;
import com.dynatrace.diagnostics.infrastructure.DefaultHostLabel;
import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.HostGroup;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponent;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.infrastructure.RepositoryHostLabel;
import com.dynatrace.diagnostics.infrastructure.Site;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.interfaces.ProcessConfigSynchronisationInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.application.PropertiesChangeSet;
import com.dynatrace.diagnostics.server.shared.exceptions.RevisionMismatchException;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class InfrastructureConfigCenter implements SystemProfileChangeListener, ConfigCenterInterface, HostTimedOut {

	private static DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.server.infrastructure.config.debug", false);

	public static final String DEFAULT_EXCLUSIONS_DEBUG_FLAG =
			"com.dynatrace.diagnostics.server.loadDefaultExclusions";
	public static final boolean DEFAULT_EXCLUSIONS_DEBUG_FLAG_DEFAULT = true;
	private static final DebugFlag loadDefaultExclusionsFlag = DebugFlagUtils.getBooleanFlag(DEFAULT_EXCLUSIONS_DEBUG_FLAG, DEFAULT_EXCLUSIONS_DEBUG_FLAG_DEFAULT);

	private static final ThrottlingLogger logger = ThrottlingLogger.useLoggerOfThisClass()
			.throttleInterval(60, TimeUnit.MINUTES).throttleUpToLevel(Level.WARNING)
			.consideredMessages(100).create();

	/**
	 * Passed as calledFromDeleteHost or calledFromOnTimeout by the public entry points.
	 */
	private final boolean disabledFlag = false;
	private final boolean enabledFlag = true;

	private Map<String, InfrastructureHostGroup> hostGroupsById = new HashMap<>();
	private Map<InfrastructurePattern, InfrastructureHostGroup> hostGroupsByPattern = new HashMap<>();

	private Map<String, InfrastructureHost> hostsById = new HashMap<>();
	private Multimap<String, InfrastructureHost> hostsByLabelId = HashMultimap.create();

	private Map<String, InfrastructureSite> sitesById = new HashMap<>();
	private Multimap<String, InfrastructureHost> hostsBySiteId = HashMultimap.create();

	private Multimap<String, String> hostIdsByHostGroupId = HashMultimap.create();

	private Map<String, HostLabel> labelsById = new HashMap<>();

	private Map<String, InfrastructureAlert> alertsById = new HashMap<>();
	private Map<String, InfrastructureExclusion> exclusionsById = new HashMap<>();
	private Multimap<String, String> alertIdsByHostId = HashMultimap.create();

	/**
	 * Exclusion tokens per profile, with "(any)" as the profile-independent key; guarded by the
	 * map's own monitor.
	 */
	private Map<String, HashSet<String>> profileExclusionTokens = new HashMap<>();

	private Map<String, GenericAgentPropertiesConfig> genericAgentConfigsByProfile = new HashMap<>();

	/**
	 * A copy-on-write set lets notification loops run outside the lock while listeners are added.
	 */
	private final CopyOnWriteArraySet<InfrastructureComponentListener> componentListeners = new CopyOnWriteArraySet<>();

	private volatile boolean configChanged = false;
	private final InfrastructureSerializer serializer;
	private final File configFile;
	private volatile InfrastructureData cachedInfrastructureData;
	private HostRemovedListener hostRemovedListener;
	private ApplicationSessionResolverInterface applicationSessionResolver;
	private boolean exclusionsChanged = false;
	private boolean allProfilesChanged = false;
	private Set<String> changedProfiles = new HashSet<>();
	/**
	 * Highest priority handed out so far; the next automatic priority is maxPriority + 1.
	 */
	private volatile long maxPriority = 0;
	private Multimap<Long, String> hostGroupIdsByPriority = HashMultimap.create();
	private ProcessConfigSynchronisationInterface processConfigSynchronisation;
	private ProcessConfigPayload processConfigPayloadCache = null;
	private StatusCenterInterface statusCenter = null;
	private Collection<HostAvailibilityThresholdListener> availabilityThresholdListeners = new ArrayList<>();
	private final AtomicReference<InfrastructureMonitorListener> monitorListener = new AtomicReference<>();

	/**
	 * Counts component changes; compared with cachedChangeCount to decide if the snapshot is
	 * stale.
	 */
	private final AtomicInteger changeCounter = new AtomicInteger(0);
	private volatile int cachedChangeCount;

	/**
	 * @param configFile the configfile the center should use
	 * @param processConfigSynchronisationParam used to check if a synchronization of the process configuration is needed
	 */
	public InfrastructureConfigCenter(File configFile, ProcessConfigSynchronisationInterface processConfigSynchronisationParam, StatusCenterInterface statusCenterParam) {
		// The file is loaded in the delegated constructor while processConfigSynchronisation and
		// statusCenter are still null.
		this(configFile);
		processConfigSynchronisation = processConfigSynchronisationParam;
		statusCenter = statusCenterParam;
	}

	/**
	 * Creates an InfrastructureConfigCenter and initializes it with all default values.
	 *
	 * @param configFile the configfile the center should use
	 */
	public InfrastructureConfigCenter(File configFile) {
		// The file is loaded first; normalizing priorities afterwards may rewrite it.
		this.configFile = Objects.requireNonNull(configFile);
		this.serializer = new InfrastructureSerializer();
		deserializeConfigFile();
		normalizeHostGroupPriorities();
	}

	/**
	 * Re-creates an {@link InfrastructureConfigCenter} from a {@link InfrastructureData}.
	 * <p/>
	 * The resulting config does not hold a reference to the given data; the config center can be changed independent
	 * from the initial data.
	 * <p/>
	 * The data is required not to violate any consistency constraints.
	 *
	 * @param data the infrastructure data
	 * @return a new {@link InfrastructureConfigCenter}
	 */
	public static InfrastructureConfigCenter fromContainer(InfrastructureData data) {
		// Sites, host groups and labels are loaded before hosts, because updateHost rejects hosts
		// that reference unknown objects. A rejected host aborts with IllegalArgumentException.
		InfrastructureConfigCenter out = createInMemoryConfigCenter();

		for (InfrastructureSite site : data.getSites()) {
			out.updateSite(site);
		}

		for (InfrastructureHostGroup hostGroup : data.getHostGroups()) {
			out.updateHostGroup(hostGroup);
		}

		for (HostLabel label : data.getLabels()) {
			out.updateLabel(label);
		}

		for (InfrastructureHost host : data.getHosts()) {
			try {
				out.updateHost(host);
			} catch (InfrastructureConfigException ex) {
				throw new IllegalArgumentException("Failed to update host", ex);
			}
		}

		return out;
	}

	/**
	 * Creates a {@link InfrastructureConfigCenter} which does not store any data to disk.
	 */
	public static InfrastructureConfigCenter createInMemoryConfigCenter() {
		// Loading and saving become no-ops, so this instance never touches disk.
		return new InfrastructureConfigCenter() {
			@Override
			public void deserializeConfigFile() {
			}

			@Override
			public void serializeConfigFile() {
			}
		};
	}

	/**
	 * No file and no serializer; the maps start with the default values only.
	 */
	private InfrastructureConfigCenter() {
		configFile = null;
		serializer = null;
		initDefaultValues();
	}

	/**
	 * Initialize the {@link InfrastructureData} with default values. Maps can be empty, but if valid data has been
	 * loaded, the maps should contain all informations that match the default values.
	 */
	public void initDefaultValues() {
		//setting default site
		updateSite(InfrastructureConstants.DEFAULT_SITE);

		//setting default hostgroup
		if (hostGroupsById.get(InfrastructureConstants.DEFAULT_HOSTGROUP.getId()) == null) {
			updateHostGroup(InfrastructureConstants.DEFAULT_HOSTGROUP);
		}

		//setting default labels
		addDefaultLabels();

		// setting default exclusions
		if (loadDefaultExclusionsFlag.getValue()) {
			addDefaultExclusions();
		}

	}

	private void addDefaultLabels() {
		putLabels(DefaultHostLabel.values());
		putLabels(RepositoryHostLabel.values());
	}

	private void addDefaultExclusions() {
		for (InfrastructureExclusion nextExclusion : InfrastructureConstants.DEFAULT_EXCLUSIONS) {
			updateExclusion(nextExclusion);
		}
	}

	private void putLabels(HostLabel[] labelsToAdd) {
		for (HostLabel nextLabel : labelsToAdd) {
			labelsById.put(nextLabel.getId(), nextLabel);
		}
	}

	/**
	 * The config file is written only when normalization changed at least one group.
	 */
	private void normalizeHostGroupPriorities() {
		Collection<InfrastructureHostGroup> normalizedHostGroups = HostGroupPriorityHelper.normalizeHostGroupPriority(hostGroupsById.values());
		if(normalizedHostGroups.isEmpty()) return;

		for (InfrastructureHostGroup hostGroup : normalizedHostGroups) {
			updateHostGroup(hostGroup);
		}
		serializeConfigFile();

		if (debugFlag.getValue()) logger.log(Level.INFO, "Normalized order of hostgroup priorities.");
	}

	/**
	 * Checks if a host defines specific thresholds or searches for thresholds for a host that matches a hostgroup pattern.
	 *
	 * @param hostName the name of the host, for which the thresholds should be found
	 * @return a map of thresholds, which the host defines directly or the thresholds of a hostgroup, that match
	 * the hosts name
	 * @see HostGroup
	 */
	@Override
	public Map<ThresholdType, BaseThreshold> getThresholdsForHost(String hostName) {
		synchronized (this) {
			// A host's own thresholds apply only when its address equals the name exactly, with
			// case. getHostByAddress instead ignores case and also matches the fqdn.
			for (InfrastructureHost host : hostsById.values()) {
				if (host.getAddress().equals(hostName) && host.isUseOwnThresholds()) {
					return host.getThresholds();
				}
			}

			return determineHostGroupForHost(hostName).getThresholds();
		}
	}

	/**
	 * Tries to find a {@link HostGroup} for a hostname. If no Hostgroup
	 * for the hostname has been setup, it will return the default {@link HostGroup}
	 *
	 * @param hostName the hostname, which is being checked for being part of a {@link HostGroup}
	 * @return Matching {@link HostGroup} for the given hostname
	 */
	@Override
	public InfrastructureHostGroup determineHostGroupForHost(String hostName) {
		synchronized (this) {
			// Fast path: a group whose pattern equals an Equal pattern on this exact host name is
			// returned without compiling any pattern.
			InfrastructurePattern exactPattern = new InfrastructurePattern(null, PatternType.Equal, hostName, null);

			InfrastructureHostGroup foundGroup = hostGroupsByPattern.get(exactPattern);
			if (foundGroup != null) return foundGroup;

			List<InfrastructureHostGroup> selectedHostGroups = new ArrayList<>();
			for (Map.Entry<InfrastructurePattern, InfrastructureHostGroup> entry : hostGroupsByPattern.entrySet()) {
				String nonNullPattern = entry.getKey().getText();

				try {
					// Every pattern is compiled on each call. A pattern that fails to compile is
					// skipped, and it is logged only when the debug flag is set.
					HostPatternMatcher.CompiledPattern patternMatcher = HostPatternMatcher.compile(nonNullPattern);
					if (patternMatcher.matches(hostName)) {
						selectedHostGroups.add(entry.getValue());
					}
				} catch (PatternParseException pe) {
					if (debugFlag.getValue()) {
						InfrastructureHostGroup hostgroup = entry.getValue();
						logger.log(Level.WARNING, "Failed to compile pattern for host group (" + hostgroup + ")", pe);
					}
				}
			}

			// Among all matching groups the one with the highest priority wins; the default host
			// group is passed as the fallback.
			return HostGroupPriorityHelper.getHostGroupWithHighestPriority(selectedHostGroups, hostGroupsById.get(InfrastructureConstants.DEFAULT_HOSTGROUP.getId()));
		}
	}

	/**
	 * Returns a map with all {@link HostGroup}s that are known by the system.
	 * The {@link InfrastructureConstants#DEFAULT_HOSTGROUP} * is in there as well.
	 *
	 * @return Map with all {@link HostGroup}s
	 */
	@Override
	public Map<String, InfrastructureHostGroup> getHostGroups() {
		synchronized (this) {
			return ImmutableMap.copyOf(hostGroupsById);
		}
	}

	/**
	 * @param hostGroup The {@link HostGroup} that should be added or updated.
	 * @return The old {@link HostGroup} for the given id.
	 * If there was no old {@link HostGroup} the method will return null.
	 */
	@Override
	public InfrastructureHostGroup updateHostGroup(InfrastructureHostGroup hostGroup) {
		InfrastructureHostGroup oldHostGroup;
		synchronized (this) {
			long priority = hostGroup.getPriority();

			// The default host group is always stored with priority 0, whatever the caller passed
			// in.
			if (hostGroup.getId().equals(InfrastructureConstants.DEFAULT_HOSTGROUP.getId())) {
				if(priority != 0) {
					hostGroup = InfrastructureHostGroup.builder().withCopyOf(hostGroup).withPriority(0).build();
				}
			} else {
				// A requested priority is kept only if it is not -1 and one of these holds: the
				// group already exists, the priority is above every priority handed out so far, or
				// no group holds it yet. Otherwise the group gets maxPriority + 1. For example,
				// with maxPriority 5 and priority 3 held by another group, a new group asking for
				// 3 is stored with 6, and maxPriority becomes 6.
				if (priority != -1L  && (hostGroupsById.get(hostGroup.getId()) != null || priority > maxPriority || hostGroupIdsByPriority.get(priority).isEmpty())) {
					if (priority > maxPriority) {
						maxPriority = priority;
					}
				}
				else {
					maxPriority++;
					hostGroup = InfrastructureHostGroup.builder().withCopyOf(hostGroup).withPriority(maxPriority).build();
				}
			}

			// The new priority entry is added before the old one is removed, and the old one is
			// removed only when the priority changed. With an equal priority the put adds nothing
			// new to the HashMultimap, so removing the old pair would delete the entry that was
			// just stored.
			hostGroupIdsByPriority.put(hostGroup.getPriority(), hostGroup.getId());
			oldHostGroup = hostGroupsById.put(hostGroup.getId(), hostGroup);
			if (oldHostGroup != null && oldHostGroup.getPriority() != hostGroup.getPriority()) {
				hostGroupIdsByPriority.remove(oldHostGroup.getPriority(), oldHostGroup.getId());
			}

			InfrastructureConfigCenterHelper.updatePatternMap(hostGroup, oldHostGroup, true, hostGroupsByPattern);
		}

		notifyComponentChanged(oldHostGroup, hostGroup);
		notifyMonitorListener(oldHostGroup, hostGroup, false);
		return oldHostGroup;
	}

	private <T extends InfrastructureComponent> void notifyComponentChanged(T oldComponent, T newComponent) {
		if (oldComponent == null && newComponent == null) {
			return;
		}

		// Every counted change invalidates the snapshot returned by getInfrastructureData.
		changeCounter.incrementAndGet();

		InfrastructureType type = oldComponent == null ? newComponent.getType() : oldComponent.getType();
		for (InfrastructureComponentListener listener : componentListeners) {
			listener.notifiyInfrastructureComponentChanged(oldComponent, newComponent, type);
		}
	}

	private <T extends InfrastructureComponent> void notifyMonitorListener(T oldComponent, T newComponent, boolean manualHostChange) {
		InfrastructureMonitorListener monitorListener = this.monitorListener.get();
		if (monitorListener == null || (oldComponent == null && newComponent == null)) {
			return;
		}


		InfrastructureType type = oldComponent == null ? newComponent.getType() : oldComponent.getType();

		// A true manualHostChange returns before the monitor listener is called, so the change is
		// not reported here at all.
		if (manualHostChange) {
			return;
		}
		monitorListener.notifiyInfrastructureComponentChanged(oldComponent, newComponent, type);
	}

	/**
	 * Removes a {@link HostGroup} for the system.
	 *
	 * @param hostGroup The {@link HostGroup} that should be removed.
	 * @return The old {@link HostGroup}, null if it was not in the list.
	 */
	@Override
	public InfrastructureHostGroup removeHostGroup(InfrastructureHostGroup hostGroup) throws InfrastructureConfigException {
		InfrastructureHostGroup oldHostGroup;
		synchronized (this) {
			// The check runs before anything is removed, so a refused removal leaves the group and
			// its indexes intact.
			checkHostGroupRemovable(hostGroup);
			oldHostGroup = hostGroupsById.remove(hostGroup.getId());

			hostGroupIdsByPriority.remove(hostGroup.getPriority(), hostGroup.getId());
			InfrastructureConfigCenterHelper.updatePatternMap(hostGroup, oldHostGroup, false, hostGroupsByPattern);
		}

		notifyComponentChanged(oldHostGroup, null);
		notifyMonitorListener(oldHostGroup, null, false);
		return oldHostGroup;
	}

	/**
	 * Checks if a {@link HostGroup} is removeable. If one of the {@link InfrastructureHost} has a reference to this {@link HostGroup}
	 * the HostGroup can not be removed.
	 */
	private void checkHostGroupRemovable(InfrastructureHostGroup hostGroup) throws InfrastructureConfigException {
		// Any host still referencing the group blocks removal, including hosts that only fell back
		// to it.
		final Collection<String> hostsWithReference = hostIdsByHostGroupId.get(hostGroup.getId());
		if (!hostsWithReference.isEmpty()) {
			throw new InfrastructureConfigException("Cannot remove hostgroup: " + hostGroup.getName() + " because one or more hosts have a reference to this hostgroup.");
		}
	}

	@Override
	public Collection<InfrastructureHost> getHostsForLabel(HostLabel label) {
		synchronized (this) {
			// Guava returns a live view of the multimap, not a copy.
			return hostsByLabelId.get(label.getId());
		}
	}

	@Override
	public Map<String, HostLabel> getLabels() {
		synchronized (this) {
			return ImmutableMap.copyOf(labelsById);
		}
	}

	@Override
	public Map<String, InfrastructureHost> getHosts() {
		synchronized (this) {
			return ImmutableMap.copyOf(hostsById);
		}
	}

	@Override
	public InfrastructureHost updateHost(InfrastructureHost host) throws InfrastructureConfigException {
		return storeHost(host, disabledFlag);
	}

	/**
	 * @param newHost Host that should be added or updated.
	 * @return The old host, if null, there was no old host.
	 * @throws InfrastructureConfigException if a new host with reference to non existing objects is added.
	 */
	private InfrastructureHost storeHost(InfrastructureHost newHost, boolean calledFromDeleteHost) throws InfrastructureConfigException {
		InfrastructureHost oldHost;
		synchronized (this) {
			// An empty host group id means the default host group; it is filled in before
			// validation so the reference check passes.
			if (newHost.getHostGroupId().equals("")) {
				newHost = InfrastructureHost.builder().copy(newHost).withHostGroupId(InfrastructureConstants.DEFAULT_HOSTGROUP.getId()).build();
			}
			if (newHost.getSiteId().equals("")) {
				newHost = InfrastructureHost.builder().copy(newHost).withSiteId(InfrastructureConstants.DEFAULT_SITE.getId()).build();
			}

			// Validation runs before any map is touched, so a rejected host leaves every index
			// unchanged.
			validateHost(newHost);

			oldHost = hostsById.put(newHost.getId(), newHost);
			{
				// All secondary indexes are rebuilt from the old and new host, so a changed label,
				// site or group moves the host between buckets.
				InfrastructureConfigCenterHelper.updateLabelHostMap(newHost, oldHost, true, hostsByLabelId);
				InfrastructureConfigCenterHelper.updateSiteHostMap(newHost, oldHost, true, hostsBySiteId);
				InfrastructureHostGroup hostgroupOfHost = hostGroupsById.get(newHost.getHostGroupId());
				InfrastructureConfigCenterHelper.updatePatternHostGroupMap(newHost, oldHost, true, hostGroupsByPattern, hostgroupOfHost);
				InfrastructureConfigCenterHelper.updateHostGroupHostMap(newHost, oldHost, true, hostIdsByHostGroupId);
			}
		}

		notifyComponentChanged(oldHost, newHost);
		if(!calledFromDeleteHost) {
			notifyMonitorListener(oldHost, newHost, calledFromDeleteHost);
		}
		return oldHost;
	}

	private void validateHost(InfrastructureHost newHost) throws InfrastructureConfigException {
		if (hostGroupsById.get(newHost.getHostGroupId()) == null) {
			throw new InfrastructureConfigException("Cannot store host " + newHost.getName() + " because no hostgroup with id: " + newHost.getHostGroupId() + " is defined.");
		}

		if (newHost.getSiteId().equals("")) {
			newHost = InfrastructureHost.builder().copy(newHost).withSiteId(InfrastructureConstants.DEFAULT_SITE.getId()).build();
		}

		if (sitesById.get(newHost.getSiteId()) == null) {
			throw new InfrastructureConfigException("Cannot store host " + newHost.getName() + " because no site with id: " + newHost.getSiteId() + " is defined.");
		}

		for (String labelId : newHost.getLabelIds()) {
			if (labelsById.get(labelId) == null) {
				throw new InfrastructureConfigException("Cannot store host " + newHost.getName() + " because no label with id: " + labelId + " is defined.");
			}
		}
	}

	/**
	 * Checks if the given host is already stored in the Infrastructure config. If yes, the stored host is returned.
	 *
	 * @param agentAddress the address of the host, that should be stored
	 * @param agentFqdn    the fqdn of the host, that should be stored
	 * @param hostName     the name of the host, that should be stored
	 * @throws InfrastructureConfigException if the host was not stored
	 */
	@Override
	public InfrastructureHost addHost(String agentAddress, Optional<String> agentFqdn, String hostName, String... labels) throws InfrastructureConfigException {
		// The first lookup takes the lock only inside getHostByAddress. The lookup is repeated
		// while holding the lock, so two concurrent calls for the same address cannot both create
		// a host.
		InfrastructureHost host = getHostByAddress(agentAddress);
		if (host != null) {
			return host;
		}


		synchronized (this) {
			host = getHostByAddress(agentAddress);
			if (host != null) {
				return host;
			}

			InfrastructureHostGroup hostGroup = determineHostGroupForHost(agentAddress);
			String hostgroupId = hostGroup == null ? null : hostGroup.getId();
			host = InfrastructureHost.builder()
					.withAddress(agentAddress)
					.withFqdn(agentFqdn.orNull())
					.withDescription(hostName)
					.withName(agentAddress)
					.withHostGroupId(hostgroupId)
					.withLabelIds(labels)
					.build();
			updateHost(host);
			return host;
		}
	}

	@Override
	public HostLabel getLabelForId(String id) {
		synchronized (this) {
			return labelsById.get(id);
		}
	}

	@Override
	public InfrastructureHost removeHost(InfrastructureHost host) {
		return deleteHost(host, disabledFlag);
	}

	/**
	 * Removes a {@link InfrastructureHost} from the system.
	 *
	 * @param host The {@link InfrastructureHost} that should be deleted.
	 * @return The old {@link InfrastructureHost}, null if it was not in the list.
	 */

	private InfrastructureHost deleteHost(final InfrastructureHost host, boolean calledFromOnTimeout) {
		InfrastructureHost oldHost;
		synchronized (this) {
			oldHost = hostsById.remove(host.getId());
			InfrastructureConfigCenterHelper.updateLabelHostMap(host, oldHost, false, hostsByLabelId);
			InfrastructureConfigCenterHelper.updateSiteHostMap(host, oldHost, false, hostsBySiteId);
			InfrastructureHostGroup hostgroupOfHost = hostGroupsById.get(host.getHostGroupId());
			InfrastructureConfigCenterHelper.updatePatternHostGroupMap(host, oldHost, false, hostGroupsByPattern, hostgroupOfHost);
			InfrastructureConfigCenterHelper.updateHostGroupHostMap(host, oldHost, false, hostIdsByHostGroupId);
		}

		if (hostRemovedListener != null) {
			hostRemovedListener.hostRemoved(host);
		}

		notifyComponentChanged(oldHost, null);
		if(calledFromOnTimeout){
			notifyMonitorListener(oldHost, null, calledFromOnTimeout);
		}
		return oldHost;
	}

	/**
	 * Returns the {@link InfrastructureHost}, that matches the id
	 *
	 * @param id of the requested {@link InfrastructureHost}
	 * @return The found {@link InfrastructureHost}, if no host for the given id could be found it returns null
	 */
	@Override
	public InfrastructureHost getHostById(String id) {
		synchronized (this) {
			return hostsById.get(id);
		}
	}

	/**
	 * Returns the {@link InfrastructureHost}, that matches the given {@code hostAddress}
	 *
	 * @param hostAddress of the requested {@link InfrastructureHost}
	 * @return The found {@link InfrastructureHost}, if no host for the given address could be found it returns null
	 */
	@Override
	public InfrastructureHost getHostByAddress(String hostAddress) {
		synchronized (this) {
			for (InfrastructureHost host : hostsById.values()) {
				if (host.getAddress().equalsIgnoreCase(hostAddress)) {
					return host;
				}
				// The fqdn is checked as well, and both comparisons ignore case.
				if (host.getFqdn().isPresent() && host.getFqdn().get().equalsIgnoreCase(hostAddress)) {
					return host;
				}
			}
			if (debugFlag.getValue()) {
				logger.log(Level.WARNING, String.format("Cannot find a host for address '%s'", hostAddress));
			}
			return null;
		}
	}

	@Override
	public Optional<? extends Host> getHostByName(final String hostname) {
		synchronized (this) {
			// Returns the first host with exactly this name. With several hosts of the same name,
			// which one is returned depends on HashMap iteration order.
			return FluentIterable.from(hostsById.values()).firstMatch(new Predicate<Host>() {
				@Override
				public boolean apply(Host host) {
					return Objects.equals(hostname, host.getName());
				}
			});
		}
	}

	/**
	 * returns all {@link InfrastructureHost}s that are assigned to given {@code site}
	 *
	 * @param site the site whose hosts are requested
	 * @return all {@link InfrastructureHost}s that are assigned to given {@code site}. If no host is defined
	 * for {@code site}, returns an empty {@link Collection}
	 */
	@Override
	public Collection<InfrastructureHost> getHostsForSite(InfrastructureSite site) {
		synchronized (this) {
			return hostsBySiteId.get(site.getId());
		}
	}

	@Override
	public Map<String, InfrastructureSite> getSites() {
		synchronized (this) {
			return ImmutableMap.copyOf(sitesById);
		}
	}


	/**
	 * @param newSite Site that should be added or updated.
	 * @return The old site, if null, there was no old site.
	 */
	@Override
	public InfrastructureSite updateSite(InfrastructureSite newSite) {
		InfrastructureSite oldSite;
		synchronized (this) {
			oldSite = sitesById.put(newSite.getId(), newSite);
		}
		notifyComponentChanged(oldSite, newSite);
		notifyMonitorListener(oldSite, newSite, false);
		return oldSite;
	}

	/**
	 * Removes a {@link InfrastructureSite} from the system.
	 * The {@link InfrastructureConstants#DEFAULT_SITE} can not be removed.
	 *
	 * @param site The {@link InfrastructureSite} that should be removed.
	 * @return The old {@link InfrastructureSite}, null if it was not in the list.
	 */
	@Override
	public InfrastructureSite removeSite(InfrastructureSite site) throws InfrastructureConfigException {
		InfrastructureSite oldSite;
		synchronized (this) {
			validateSiteRemoval(site);
			oldSite = sitesById.remove(site.getId());
		}
		notifyComponentChanged(oldSite, null);
		notifyMonitorListener(oldSite, null, false);
		return oldSite;
	}

	private void validateSiteRemoval(InfrastructureSite site) throws InfrastructureConfigException {
		// The default site can never be removed, and neither can a site that still has hosts.
		if (site.getId().equals(InfrastructureConstants.DEFAULT_SITE.getId())) {
			throw new InfrastructureConfigException("It is not possible to remove default site");
		}

		if (!hostsBySiteId.get(site.getId()).isEmpty()) {
			throw new InfrastructureConfigException("Cannot remove site: " + site.getName() + " because one or more hosts have a reference to this site.");
		}
	}

	@Override
	public HostLabel updateLabel(HostLabel label) {
		HostLabel oldLabel;
		InfrastructureLabel oldInfraLabel;
		synchronized (this) {
			oldLabel = labelsById.put(label.getId(), label);
			oldInfraLabel = toInfrastructureLabel(oldLabel);
		}

		notifyComponentChanged(oldInfraLabel, toInfrastructureLabel(label));
		notifyMonitorListener(oldInfraLabel, toInfrastructureLabel(label), false);
		return oldLabel;

	}

	private static InfrastructureLabel toInfrastructureLabel(HostLabel label) {
		return label == null ? null : new InfrastructureLabel(label.getId(),
				label.getName(), label.getDescription(),
				label.isDefault());
	}

	/**
	 * Removes a {@link InfrastructureLabel} from the system.
	 *
	 * @param label The {@link InfrastructureLabel} that should be removed.
	 * @return The old {@link InfrastructureLabel}, null if it was not in the list.
	 */
	@Override
	public HostLabel removeLabel(InfrastructureLabel label) throws InfrastructureConfigException {
		HostLabel oldLabel;
		synchronized (this) {
			validateLabelRemoval(label);

			// The label is first stripped from every host that carries it, so no host keeps a
			// reference to a missing label.
			if (!hostsByLabelId.get(label.getId()).isEmpty()) {
				InfrastructureConfigCenterHelper.removeLabelFromHosts(label, hostsByLabelId, this);
			}
			oldLabel = labelsById.remove(label.getId());
		}

		notifyComponentChanged(toInfrastructureLabel(oldLabel), null);
		notifyMonitorListener(toInfrastructureLabel(oldLabel), null, false);

		return oldLabel;
	}

	private void validateLabelRemoval(InfrastructureLabel label) throws InfrastructureConfigException {
		// Default labels can never be removed.
		if (label.isDefault()) {
			throw new InfrastructureConfigException("It is not possible to remove default label");
		}
	}

	@Override
	public Map<String, InfrastructureAlert> getAlerts() {
		synchronized (this) {
			return ImmutableMap.copyOf(alertsById);
		}
	}

	/**
	 * @param alert Alert that should be added or updated.
	 * @return The old alert, if null, there was no old alert.
	 * @throws InfrastructureConfigException if the alert has a reference to hostgroup, site, host or label, that does not exist in the {@link ConfigCenterInterface}.
	 */
	@Override
	public InfrastructureAlert updateAlert(InfrastructureAlert alert) throws InfrastructureConfigException {
		InfrastructureAlert oldAlert;
		synchronized (this) {
			if (!isAlertReferenceValid(alert)) {
				throw new InfrastructureConfigException("Cannot update alert " + alert.getName() + " because it has a reference to a non existing object.");
			}
			oldAlert = alertsById.put(alert.getId(), alert);
			InfrastructureConfigCenterHelper.updateSelectedIdsAlertMap(alert, oldAlert, alertIdsByHostId, true);
			cachedInfrastructureData = null;
		}

		notifyComponentChanged(oldAlert, alert);
		return oldAlert;
	}

	/**
	 * Checks if the reference of the {@link InfrastructureAlert} is valid. The following cases are considered invalid:
	 * SelectedType is Site but there is no {@link InfrastructureSite} for the SelectedId
	 * SelectedType is HostGroup but there is no {@link HostGroup} for the SelectedId
	 * SelectedType is Label but there is no {@link HostLabel} for the SelectedId
	 * SelectedType is Host but there is no {@link InfrastructureHost} for the SelectedId
	 *
	 * @param alert The {@link InfrastructureAlert} that also has a reference with a SelectedType and a SelectedId.
	 * @return true if an object is stored for the reference, false if not.
	 */
	private boolean isAlertReferenceValid(InfrastructureAlert alert) {
		if (alert.isSelectAll()) {
			return true;
		}

		Object stored = null;
		// A select-all alert needs no reference check. Type Unknown is accepted without a lookup,
		// and any other type leaves stored null, so it is rejected.
		switch (alert.getSelectedType()) {
			case Host:
				stored = hostsById.get(alert.getSelectedId());
				break;
			case HostGroup:
				stored = hostGroupsById.get(alert.getSelectedId());
				break;
			case Label:
				stored = labelsById.get(alert.getSelectedId());
				break;
			case Site:
				stored = sitesById.get(alert.getSelectedId());
				break;
			case Unknown:
				return true;
			default:
				break;
		}

		return stored != null ? true : false;
	}

	/**
	 * Removes a {@link InfrastructureAlert} from the system.
	 *
	 * @param alert The {@link InfrastructureAlert} that should be removed.
	 * @return The old {@link InfrastructureAlert}, null if it was not in the list.
	 */
	@Override
	public InfrastructureAlert removeAlert(InfrastructureAlert alert) {
		InfrastructureAlert oldAlert;
		synchronized (this) {
			oldAlert = alertsById.remove(alert.getId());
			InfrastructureConfigCenterHelper.updateSelectedIdsAlertMap(alert, oldAlert, alertIdsByHostId, false);
			cachedInfrastructureData = null;
		}

		notifyComponentChanged(oldAlert, null);
		return oldAlert;
	}

	/**
	 * @param newExclusion Exclusion that should be added or updated.
	 * @return The old exclusion, if null, there was no old exclusion.
	 */
	@Override
	public InfrastructureExclusion updateExclusion(InfrastructureExclusion newExclusion) {
		InfrastructureExclusion oldExclusion;
		synchronized (this) {
			String property = InfrastructureHelper.buildProperty(newExclusion);
			// The call is made only for its side effect of recording the token in the token sets;
			// its result is ignored here.
			isDuplicateToken(property, newExclusion.getSystemProfile());
			oldExclusion = exclusionsById.put(newExclusion.getId(), newExclusion);
			// The old token is dropped only when it differs from the new one. An unchanged token
			// must stay recorded, because it was just registered again above.
			if(oldExclusion != null) {
				String oldToken = InfrastructureHelper.buildProperty(oldExclusion);
				if(!oldToken.equals(property)) {
					removeToken(oldToken, oldExclusion.getSystemProfile());
				}
			}
			invalidateProfileCache(newExclusion);
			cachedInfrastructureData = null;
		}
		notifyComponentChanged(oldExclusion, newExclusion);
		return oldExclusion;
	}

	/**
	 * Removes a {@link InfrastructureExclusion} from the system.
	 *
	 * @param exclusion The {@link InfrastructureExclusion} that should be removed.
	 * @return The old {@link InfrastructureExclusion}, null if it was not in the list.
	 */
	@Override
	public InfrastructureExclusion removeExclusion(InfrastructureExclusion exclusion) {
		InfrastructureExclusion oldExclusion;
		synchronized (this) {
			oldExclusion = exclusionsById.remove(exclusion.getId());
			removeToken(InfrastructureHelper.buildProperty(exclusion), exclusion.getSystemProfile());
			cachedInfrastructureData = null;
			invalidateProfileCache(exclusion);
		}
		return oldExclusion;
	}

	/**
	 * An "(any)" exclusion applies to every profile, so every cached config is dropped and all
	 * profiles are marked for rewrite. Any other exclusion invalidates only its own profile.
	 */
	private void invalidateProfileCache(InfrastructureExclusion exclusion) {
		if (exclusion.getSystemProfile().equals("(any)")) {
			genericAgentConfigsByProfile.clear();
			allProfilesChanged = true;
		} else {
			String exclusionProfile = exclusion.getSystemProfile();
			genericAgentConfigsByProfile.remove(exclusionProfile);
			changedProfiles.add(exclusionProfile);
		}
	}

	@Override
	public Map<String, InfrastructureExclusion> getExclusions() {
		synchronized (this) {
			return ImmutableMap.copyOf(exclusionsById);
		}
	}

	/**
	 * Reads an {@link InfrastructureConfigCenter} file, using {@link InfrastructureSerializer#deserializeConfigFile(java.io.File)}
	 * and initializes the maps of the {@link InfrastructureConfigCenter} with all known values of the file.
	 */
	public void deserializeConfigFile() {
		InfrastructureData data;
		// The serializer has its own lock, so file reading does not hold this center's lock.
		synchronized (serializer) {
			data = serializer.deserializeConfigFile(new File(getPathOfFile()));
		}
		synchronized (this) {
			// Host groups, sites and labels are loaded before hosts, and hosts before alerts, so
			// references resolve. A host or alert that fails validation is logged and skipped.
			clearAllData();
			initDefaultValues();

			for (InfrastructureHostGroup hostGroup : data.getHostGroups()) {
				updateHostGroup(hostGroup);
			}

			for (InfrastructureSite site : data.getSites()) {
				updateSite(site);
			}

			for (HostLabel label : data.getLabels()) {
				updateLabel(label);
			}

			for (InfrastructureHost host : data.getHosts()) {
				try {
					updateHost(host);
				} catch (InfrastructureConfigException e) {
					logger.log(Level.WARNING, e.getMessage());
				}
			}

			for (InfrastructureAlert alert : data.getAlerts()) {
				try {
					updateAlert(alert);
				} catch (InfrastructureConfigException e) {
					logger.log(Level.WARNING, e.getMessage());
				}
			}

			for (InfrastructureExclusion newExclusion : data.getExclusions()) {
				updateExclusion(newExclusion);
			}
		}
	}

	private void serializeToFile(File file) {
		// The snapshot is taken before the serializer lock is acquired.
		InfrastructureData container = getInfrastructureData();
		synchronized (serializer) {
			serializer.serializeConfigFile(container, file);
		}
	}

	/**
	 * The stored mapping is serialized to the system.
	 */
	public void serializeConfigFile() {
		serializeToFile(configFile);
	}

	@Override
	public boolean isConfigChanged() {
		return configChanged;
	}

	@Override
	public void setConfigChanged(boolean flag) {
		configChanged = flag;
	}

	/**
	 * Removes all {@link HostGroup}, {@link InfrastructureHost}, {@link InfrastructureSite} and {@link InfrastructureAlert} definitions for the system.
	 * Should only be used inside the platform, not from outside. It should only be used, if data is replaced by another.
	 */
	public void clearAllData() {
		// Labels, exclusions, exclusion tokens and the priority index are not cleared here.
		hostGroupsById.clear();
		hostGroupsByPattern.clear();

		hostsById.clear();
		hostsByLabelId.clear();

		sitesById.clear();
		hostsBySiteId.clear();

		alertsById.clear();
	}

	public String getPathOfFile() {
		return configFile == null ? null : configFile.getAbsolutePath();
	}

	/**
	 * Adds an {@link InfrastructureComponentListener} to this {@link InfrastructureConfigCenter}. It will be notified if something changes in the
	 * {@link InfrastructureConfigCenter}.
	 *
	 * @param listener The {@link InfrastructureComponentListener} that should be added.
	 */
	@Override
	public void addInfrastructureComponentListener(InfrastructureComponentListener listener) {
		componentListeners.add(listener);
		// A new listener is told about the current config right away.
		listener.notifyConfigChanged(this);
	}

	/**
	 * @return Returns an {@link InfrastructureData} representation of the
	 * {@link InfrastructureConfigCenter}.
	 */
	@Override
	public InfrastructureData getInfrastructureData() {
		// Fast path without the lock: the snapshot is reused while no component change has been
		// counted since it was built. Otherwise it is rebuilt under the lock, and the counter
		// value taken there is recorded with it.
		InfrastructureData data = cachedInfrastructureData;
		if (data != null && cachedChangeCount == changeCounter.get()) {
			return data;
		}

		synchronized (this) {
			int currentChangeCount = changeCounter.get();
			if (data == null || currentChangeCount != cachedChangeCount) {
				cachedChangeCount = currentChangeCount;
				cachedInfrastructureData = createDataSnapshot();
			}

			return cachedInfrastructureData;
		}
	}

	private InfrastructureDataContainer createDataSnapshot() {
		return new InfrastructureDataContainer(hostGroupsById.values(), hostsById.values(), sitesById.values(), labelsById.values(), alertsById.values(), exclusionsById.values());
	}

	/**
	 * Manipulates the Infrastructure data {@link #hostGroupsById}, {@link #hostsById}, {@link #sitesById}, {@link #labelsById},
	 * {@link #alertsById}, {@link #exclusionsById} from the optional {@link InfrastructureObject}s in changes.
	 *
	 * @param changes The optional infrastructureObjects that should replace the previous Object.
	 * @throws InfrastructureConfigException if the changes could not be applied; they are reverted in that case.
	 */
	@Override
	public void setInfrastructureChanges(InfrastructureChanges changes) throws InfrastructureConfigException {
		// A null or empty change set changes nothing and writes no file.
		if (changes == null || changes.getChanges().isEmpty()) {
			return;
		}

		boolean logNotifications = true;
		InfrastructureChanges revertChanges = new InfrastructureChanges();
		AtomicBoolean notifyProcessConfigSync = new AtomicBoolean(false);
		AtomicBoolean notifyThresholdProvider = new AtomicBoolean(false);
		AtomicBoolean notifyStatusCenter = new AtomicBoolean(false);
		Set<String> notifyAvailabilityListener = new HashSet<>();
		Set<String> notifyStatusCenterOfRemovedHostgroups = new HashSet<>();

		synchronized (this) {
			try {
				// The priority check runs on copies before anything is applied. When it fails, the
				// exception is thrown with an empty undo list, so the revert below replays
				// nothing.
				boolean priorityConsistent = checkConsistencyOfPriorityAfterUpdate(changes, hostGroupIdsByPriority);
				if (!priorityConsistent) {
					logger.log(Level.INFO, "Detect consistency problems with the Hostgroup priorities.");
					throw new InfrastructureConfigException();
				}

				applyChanges(changes, revertChanges, true, notifyProcessConfigSync, notifyThresholdProvider, notifyStatusCenter, notifyAvailabilityListener, notifyStatusCenterOfRemovedHostgroups);
				setConfigChanged(true);
				serializeConfigFile();
				// exclusionsChanged is set only inside applyChanges, so the session rewrite
				// happens only after a change set contained exclusions.
				if (exclusionsChanged) {
					updateApplicationSessions();
				}

				if(notifyProcessConfigSync.get()) {
					// Dropping the cached payload makes the next getProcessConfigs rebuild it from
					// the changed hosts and groups.
					processConfigPayloadCache = null;
				}
			} catch (InfrastructureConfigException ex) {
				logger.log(Level.INFO, "Revert Infrastructure config changes.");
				boolean reverted = false;
				revertChanges.reverseChanges();
				try {
					// Undo entries are replayed with no undo list of their own. If the replay also
					// fails, the whole state is reloaded from the config file.
					applyChanges(revertChanges, null, false, notifyProcessConfigSync,
							notifyThresholdProvider, notifyStatusCenter, notifyAvailabilityListener, notifyStatusCenterOfRemovedHostgroups);
					reverted = true;
				} catch (InfrastructureConfigException ex2) {
					logger.log(Level.WARNING, "Reverting of infrastructure changes failed. Load data from file.", ex2);
				}
				if (!reverted) {
					deserializeConfigFile();
				}
				throw new InfrastructureConfigException(ex);
			}
		}

		//notifications are sent after the lock is released
		if (logNotifications) {
			if (processConfigSynchronisation != null && notifyProcessConfigSync.get()) {
				processConfigSynchronisation.synchronizeProcessConfigs();
			}
			if (statusCenter != null && notifyStatusCenter.get()) {
				statusCenter.changeProcessThresholdStatus(processConfigPayloadCache.getProcessConfigs());
			}
			if (notifyThresholdProvider.get()){
				notifyThresholdProviders();
			}
			if (!notifyAvailabilityListener.isEmpty()){
				notifyAvailabilityListeners(notifyAvailabilityListener);
			}
			if (!notifyStatusCenterOfRemovedHostgroups.isEmpty() && statusCenter != null){
				for (String removedHostGroup : notifyStatusCenterOfRemovedHostgroups){
					statusCenter.removeHostgroupStatus(removedHostGroup);
				}
			}
			notifyMonitorConfigChanged();
		}
	}

	private void notifyMonitorConfigChanged() {
		InfrastructureMonitorListener monitorListener2 = monitorListener.get();
		if(monitorListener2 != null) {
			monitorListener2.notifyConfigChanged();
		}
	}

	/**
	 * Checking if the priority after the update is consistent. A consistent state is given by the following rules:
	 * - All priorities are unique (Exceptions are Priorities smaller than 0)
	 *
	 * @param changes    the changes that should be applied
	 * @param oldEntries the current host group ids by priority
	 * @return true if the priorities stay unique after the changes
	 */
	public boolean checkConsistencyOfPriorityAfterUpdate(InfrastructureChanges changes, Multimap<Long, String> oldEntries) {
		//copy data
		Multimap<Long, String> newEntries = HashMultimap.create(oldEntries);
		HashMap<String, InfrastructureHostGroup> newHostgroups = new HashMap<>(hostGroupsById);

		for (Pair<InfrastructureObject, ChangeType> changeSet : changes.getChanges()) {
			switch (changeSet.getLeft().getType()) {
				case HostGroup:
					InfrastructureHostGroup newHostGroup = (InfrastructureHostGroup) changeSet.getLeft();
					if (changeSet.getRight().equals(ChangeType.Update)) {
						InfrastructureHostGroup oldVersion = newHostgroups.put(newHostGroup.getId(), newHostGroup);
						if(oldVersion != null) {
							newEntries.remove(oldVersion.getPriority(), oldVersion.getId());
						}
						newEntries.put(newHostGroup.getPriority(), newHostGroup.getId());
					} else if (changeSet.getRight().equals(ChangeType.Remove)) {
						newEntries.remove(newHostGroup.getPriority(), newHostGroup.getId());
					}
					break;
			}
		}

		//if there are duplicates return false
		for (Long priority : newEntries.keySet()) {
			// Negative priorities may be shared; any priority of 0 or more must belong to one
			// group only. For example, two groups at priority 4 make the check fail.
			if (priority >= 0 && newEntries.get(priority).size() > 1) {
				logger.log(Level.WARNING, "Hostgroup priority " + priority + " has " + newEntries.get(priority).size() + " entries(" +
						newEntries.get(priority).toString() + ").");
				return false;
			}
		}

		return true;
	}

	/**
	 * Manipulates the Infrastructure data in {@link #hostGroupsById}, {@link #hostsById}, {@link #sitesById} and {@link #alertsById}
	 * from the optional {@link InfrastructureObject}s in changes.
	 * If an undo list is required, the changes needed to return to the former state are collected in reversed.
	 *
	 * @param changes                The optional infrastructureObjects that should replace the previous Object.
	 * @param reversed               changes needed to undo the changes
	 * @param createUndoListRequired creates or does not create an undolist
	 * @param notifyProcessConfig    boolean that is used for collecting the need of ProcessSynchronization
	 * @param notifyThreshold        boolean that is used for collecting the need of notifications about changed threshold
	 * @param notifyStatusCenter     boolean that is used for collecting the need of notifying the status center
	 * @param availabilityChanged    collects the ids of host groups whose availability config changed
	 * @param removedHostGroupIds    collects the ids of removed host groups
	 * @throws InfrastructureConfigException if a change could not be applied
	 * @see InfrastructureChanges
	 */

	private void applyChanges(InfrastructureChanges changes, InfrastructureChanges reversed, boolean createUndoListRequired,
	                          AtomicBoolean notifyProcessConfig, AtomicBoolean notifyThreshold, AtomicBoolean notifyStatusCenter,
	                          Set<String> availabilityChanged, Set<String> removedHostGroupIds)
			throws InfrastructureConfigException {
		// Reset so that only "(any)" exclusions in this change set cause every profile to be
		// rewritten.
		allProfilesChanged = false;
		for (Pair<InfrastructureObject, ChangeType> changeSet : changes.getChanges()) {
			switch (changeSet.getLeft().getType()) {
				case Host:
					InfrastructureHost newHost = (InfrastructureHost) changeSet.getLeft();
					InfrastructureHost oldHost;
					if (changeSet.getRight().equals(ChangeType.Update)) {
						// The flag true suppresses the per-host monitor notification. One
						// notifyMonitorConfigChanged is sent after the lock is released instead.
						oldHost = storeHost(newHost, true);
					} else {
						oldHost = deleteHost(newHost, true);
					}
					recordChange(oldHost, changeSet.getLeft(), reversed, createUndoListRequired);

					// Threshold providers are notified when the host uses its own thresholds
					// either before or after the change.
					if (newHost.isUseOwnThresholds() || (oldHost != null && oldHost.isUseOwnThresholds())) {
						notifyThreshold.set(true);
					}
					if (InfrastructureConfigCenterHelper.updateProcessPatterns(oldHost, newHost)) {
						notifyProcessConfig.set(true);
					}
					if (oldHost != null
							&& !oldHost.getProcessConfigs().isEmpty()
							&& newHost.getProcessConfigs().isEmpty()) {
						notifyStatusCenter.set(true);
					}
					break;
				case HostGroup:
					InfrastructureHostGroup newHostgroup = (InfrastructureHostGroup) changeSet.getLeft();
					InfrastructureHostGroup oldHostGroup;
					if (changeSet.getRight().equals(ChangeType.Update)) {
						oldHostGroup = updateHostGroup(newHostgroup);
					} else {
						oldHostGroup = removeHostGroup(newHostgroup);
					}
					recordChange(oldHostGroup, changeSet.getLeft(), reversed, createUndoListRequired);

					// Any host group change can alter thresholds of the hosts matched by its
					// patterns, so threshold providers are always notified.
					notifyThreshold.set(true);
					if (!InfrastructureConfigCenterHelper.areProcessConfigsPatternEqual(oldHostGroup, newHostgroup)
							|| !InfrastructureConfigCenterHelper.arePatternsEqual(oldHostGroup, newHostgroup)) {
						notifyProcessConfig.set(true);
					}
					if (oldHostGroup != null
							&& !oldHostGroup.getProcessConfigs().isEmpty()
							&& newHostgroup.getProcessConfigs().isEmpty()) {
						notifyStatusCenter.set(true);
					}
					// The availability listeners receive the ids of host groups whose availability
					// settings or patterns changed.
					if (InfrastructureConfigCenterHelper.hasHostAvailabilityConfigChanged(oldHostGroup, newHostgroup)
							|| !InfrastructureConfigCenterHelper.arePatternsEqual(oldHostGroup, newHostgroup)){
						availabilityChanged.add(newHostgroup.getId());
					}
					// Ids of removed groups are collected only when a status center exists to
					// receive them.
					if(statusCenter != null && changeSet.getRight().equals(ChangeType.Remove)){
						removedHostGroupIds.add(newHostgroup.getId());
					}
					break;
				case Label:
					InfrastructureLabel newLabel = (InfrastructureLabel) changeSet.getLeft();
					HostLabel oldLabel;
					if (changeSet.getRight().equals(ChangeType.Update)) {
						oldLabel = updateLabel(newLabel);
					} else {
						oldLabel = removeLabel(newLabel);
					}
					recordChange((InfrastructureObject) oldLabel, changeSet.getLeft(), reversed, createUndoListRequired);
					break;
				case Site:
					InfrastructureSite newSite = (InfrastructureSite) changeSet.getLeft();
					InfrastructureSite oldSite;
					if (changeSet.getRight().equals(ChangeType.Update)) {
						oldSite = updateSite(newSite);
					} else {
						oldSite = removeSite(newSite);
					}
					recordChange(oldSite, changeSet.getLeft(), reversed, createUndoListRequired);
					break;
				case Alert:
					InfrastructureAlert newAlert = (InfrastructureAlert) changeSet.getLeft();
					InfrastructureAlert oldAlert;
					if (changeSet.getRight().equals(ChangeType.Update)) {
						oldAlert = updateAlert(newAlert);
					} else {
						oldAlert = removeAlert(newAlert);
					}
					recordChange(oldAlert, changeSet.getLeft(), reversed, createUndoListRequired);
					break;
				case Exclusion:
					InfrastructureExclusion newExclusion = (InfrastructureExclusion) changeSet.getLeft();
					InfrastructureExclusion oldExclusion;
					if (changeSet.getRight().equals(ChangeType.Update)) {
						oldExclusion = updateExclusion(newExclusion);
					} else {
						oldExclusion = removeExclusion(newExclusion);
					}
					recordChange(oldExclusion, changeSet.getLeft(), reversed, createUndoListRequired);
					exclusionsChanged = true;
					break;
				default:
					logger.log(Level.WARNING, "Could not store/remove unknown Infrastructure object.");

			}
		}
	}

	/**
	 * An object that existed before is undone by storing its old version again. An object that had
	 * no predecessor is undone by removing it.
	 */
	private void recordChange(InfrastructureObject oldObject, InfrastructureObject newObject, InfrastructureChanges reversed, boolean undoListRequired) {
		if (!undoListRequired) {
			return;
		}

		if (oldObject != null) {
			reversed.addChange(oldObject, ChangeType.Update);
		} else {
			reversed.addChange(newObject, ChangeType.Remove);
		}
	}

	/**
	 * Notifies ThresholdProviders, that something in the Infrastructure has changed.
	 */
	private void notifyThresholdProviders() {
		// Only the first registered ThresholdProvider is notified.
		for (InfrastructureComponentListener listener : componentListeners) {
			if (listener instanceof ThresholdProvider) {
				listener.notifyConfigChanged(this);
				return;
			}
		}
	}

	/**
	 * If InfrastructureExclusions have been added, removed or changed the generic agent property files will be updated and stored for each updated profile.
	 */
	private void updateApplicationSessions() {
		if (applicationSessionResolver == null) {
			logger.log(Level.WARNING, "ApplicationSessionManager must not be null.");
			return;
		}
		// After an "(any)" change every session is rewritten, and the profile name is taken from
		// each session's config. Otherwise only the profiles collected in changedProfiles are
		// written. When the resolver is missing, the method returns early with the flags still
		// set.
		if (allProfilesChanged) {
			for (ApplicationSessionInterface session : applicationSessionResolver.getAllApplicationSessions()) {
				try {
					storeProfileConfig(session, null);
				} catch (IOException e) {
					logger.log(Level.WARNING, "Could not read application config.", e);
				} catch (RevisionMismatchException e) {
					logger.log(Level.WARNING, "Could not store application config.", e);
				}
			}
			allProfilesChanged = false;
		} else {
			for (String profile : changedProfiles) {
				ApplicationSessionInterface session = applicationSessionResolver.getApplicationSession(profile);
				try {
					storeProfileConfig(session, profile);
				} catch (IOException e) {
					logger.log(Level.WARNING, "Could not read application config .", e);
				} catch (RevisionMismatchException e) {
					logger.log(Level.WARNING, "Could not store application config of profile .", e);
				}
			}
			changedProfiles.clear();
		}
		exclusionsChanged = false;
	}

	private void storeProfileConfig(ApplicationSessionInterface session, String profile) throws RevisionMismatchException, IOException {
		//the Infrastructure profile itself is skipped
		if (profile != null && profile.equals("Infrastructure")){
			return;
		}

		if (session == null) {
			return;
		}

		ApplicationConfig appConfig =  session.getApplicationConfig();
		if (profile == null) {
			profile = appConfig.getName();
		}

		GenericAgentPropertiesConfig gaConfig = getGenericAgentPropertiesConfig(profile);
		session.storeApplicationConfigWithChangeSet(new PropertiesChangeSet(gaConfig));
	}

	/**
	 * Retrieve a {@link HostGroup} as saved in the Infrastructure. If a monitor request
	 * a {@link HostGroup} for a Host, where the Host or {@link HostGroup} is not found in
	 * the Infrastructure a default {@link HostGroup} will be returned.
	 */
	@Override
	public HostGroup getHostGroup(String hostname) {
		InfrastructureHost host = getHostByAddress(hostname);
		if (host == null) {
			// An unknown host gets the default group from the map. A known host whose group is
			// missing falls back to the default constant.
			return hostGroupsById.get(InfrastructureConstants.DEFAULT_HOSTGROUP.getId());
		} else {
			return Optional.fromNullable(hostGroupsById.get(host.getHostGroupId())).or(InfrastructureConstants.DEFAULT_HOSTGROUP);
		}
	}

	@Override
	public void addLabelToHosts(String labelName, Iterable<String> hostIds) {
		synchronized (this) {
			String id;
			// An existing label with the same name is reused; otherwise a new non-default label is
			// created.
			Optional<HostLabel> existingLabel = findLabelByName(labelName, labelsById.values());
			if (existingLabel.isPresent()) {
				id = existingLabel.get().getId();
			} else {
				InfrastructureLabel newLabel = new InfrastructureLabel(null, labelName, "", false);
				updateLabel(newLabel);
				id = newLabel.getId();
			}

			for (String hostId : hostIds) {
				setLabelOnHost(labelName, id, hostId);
			}
		}
	}

	@Override
	public void updateFqdnOfHost(String platformId, String fqdn) {
		synchronized (this) {
			InfrastructureHost host = hostsById.get(platformId);
			if (host == null) {
				logger.warning("Failed to get host for id " + platformId);
				return;
			}
			try {
				updateHost(InfrastructureHost.builder().copy(host).withFqdn(fqdn).build());
			} catch (InfrastructureConfigException e) {
				logger.log(Level.WARNING, String.format("Failed to update host '%s'", host.getName()), e);
			}
		}
	}

	Optional<HostLabel> findLabelByName(final String labelName, Iterable<HostLabel> labels) {
		return FluentIterable.from(labels).firstMatch(new Predicate<HostLabel>() {
			@Override
			public boolean apply(HostLabel label) {
				return Objects.equals(labelName, label.getName());
			}
		});
	}

	private void setLabelOnHost(String labelName, String labelId, String platformHostId) {
		InfrastructureHost host = hostsById.get(platformHostId);
		if (host == null) {
			logger.warning(String.format("Cannot set label '%s' for host id '%s', because host cannot be found", labelName, platformHostId));
			return;
		}
		// A host that already carries the label is left unchanged.
		if (hostsByLabelId.containsEntry(labelId, host)) {
			return;
		}

		// The label ids are copied so the stored host's own collection is not changed.
		Collection<String> labelIds = new HashSet<>(host.getLabelIds());
		labelIds.add(labelId);
		InfrastructureHost newHost = InfrastructureHost.builder().copy(host).withLabelIds(labelIds).build();
		try {
			updateHost(newHost);
		} catch (InfrastructureConfigException e) {
			logger.log(Level.WARNING, String.format("Failed to set label '%s' for host id '%s', because an execption happened", labelName, platformHostId), e);
		}
	}

	@Override
	public Optional<HostGroup> getHostGroupById(String hostGroupid) {
		synchronized (this) {
			return Optional.<HostGroup>fromNullable(hostGroupsById.get(hostGroupid));
		}
	}

	@Override
	public Optional<Site> getSiteById(String siteId) {
		synchronized (this) {
			return Optional.<Site>fromNullable(sitesById.get(siteId));
		}
	}

	@Override
	public Collection<HostLabel> getLabelsForHost(Host host) {
		synchronized (this) {
			ImmutableSet.Builder<HostLabel> labelsBuilder = ImmutableSet.builder();
			// Label ids with no stored label are skipped.
			for (String labelId : host.getLabelIds()) {
				HostLabel label = labelsById.get(labelId);
				if (label != null) {
					labelsBuilder.add(label);
				}
			}
			return labelsBuilder.build();
		}
	}

	@Override
	public InfrastructureAlert getAlertById(String alertId) {
		synchronized (this) {
			return alertsById.get(alertId);
		}
	}

	@Override
	public Collection<String> getHostGroupAndLabelId(String hostIp) {
		// Returns the host group id and the label ids, without repeats. An unknown address gives
		// an empty list.
		Host host = getHostByAddress(hostIp);
		if (host == null) {
			return Collections.emptyList();
		}
		ImmutableSet.Builder<String> entityIds = ImmutableSet.builder();
		entityIds.add(host.getHostGroupId());
		entityIds.addAll(host.getLabelIds());
		return entityIds.build();
	}

	@Override
	public void addLabelToHost(String platformId, Iterable<? extends HostLabel> hostLabels) {
		synchronized (this) {
			for (HostLabel label : hostLabels) {
				setLabelOnHost(label.getName(), label.getId(), platformId);
			}
		}
	}

	/**
	 * Updates the alerts and exclusions that reference a renamed system profile.
	 *
	 * @param oldProfile the old system profile
	 * @param newProfile the new system profile
	 */
	@Override
	public void systemProfileRenamed(String oldProfile, ApplicationConfig newProfile) {
		synchronized (this) {
			for (InfrastructureAlert alert : alertsById.values()) {
				boolean changed = false;

				for (RuleActionConfig ruleActionConfig : alert.getRuleActionConfig()) {
					// The property is changed in place on the alert's action config; updateAlert
					// then stores the alert again.
					PluginPropertyInstanceConfig props = ruleActionConfig.getPluginPropertyConfig("systemprofile");

					if (props != null) {
						String value = props.getValue();

						if (value.equals(oldProfile)) {
							props.setValue(newProfile.getName());
							changed = true;
						}
					}


				}
				if (Objects.equals(alert.getSystemProfile(), oldProfile)) {
					alert = InfrastructureAlert.builder().copy(alert).withSystemProfile(newProfile.getName()).build();
					changed = true;
				}

				if (changed) {
					try {
						updateAlert(alert);
					} catch (InfrastructureConfigException e) {
						logger.log(Level.WARNING, String.format("Failed to update alert '%s' to new system profile name '%s'", alert.getName(), newProfile.getName()), e);
					}
				}
			}


			// The exclusion is rebuilt with the same id and the new profile name, so
			// updateExclusion replaces it and moves its token.
			for (InfrastructureExclusion exclusion : exclusionsById.values()) {
				if (exclusion.getSystemProfile().equals(oldProfile)) {
					updateExclusion(new InfrastructureExclusion(exclusion.getId(), exclusion.getName(), exclusion.getMountpoint(),
							exclusion.getHandling(), exclusion.getOperatingSystem(), exclusion.getFileSystem(), exclusion.getHostgroupId(), exclusion.getLabelId(),
							exclusion.getExclusionType(), newProfile.getName()));
				}
			}
			// The new profile name may have a cached config built before the rename; it is
			// dropped.
			genericAgentConfigsByProfile.remove(newProfile.getName());
		}
	}

	@Override
	public void systemProfileChanged(ApplicationConfig oldConfig, ApplicationConfig newConfig) {
	}

	@Override
	public void systemProfileRemoved(ApplicationConfig config) {
	}

	@Override
	public void activeProfileConfigurationChanged(ApplicationConfig config) {
	}

	@Override
	public void systemProfileActivated(ApplicationConfig config) {
	}

	@Override
	public void systemProfileDeactivated(ApplicationConfig config) {
	}

	/**
	 * Creates Infrastructure exclusions from the hostmetrics.inclusions and hostmetrics.exclusions entries of a
	 * {@link GenericAgentPropertiesConfig} of a system profile. Every token that is not known yet gets parsed
	 * and an exclusion with the matching {@link ExclusionHandling} will be added to the general list of exclusions.
	 *
	 * @param agentConfig A GenericAgentPropertiesConfig that is part of the agent config created for a system profile.
	 * @param profileName name of the system profile that was passed with the config
	 */
	public void addGenericAgentPropertiesConfigFromSystemProfile(GenericAgentPropertiesConfig agentConfig, String profileName) {
		synchronized (this) {
			// The cached config of the profile is dropped before new tokens are added to the map.
			genericAgentConfigsByProfile.remove(profileName);
			Properties properties = agentConfig.getProperties();

			String inclusions = (String) properties.get("hostmetrics.inclusions");
			String exclusions = (String) properties.get("hostmetrics.exclusions");
			if (inclusions != null) {
				addExclusionsFromProperty(inclusions, profileName, ExclusionHandling.Include);
			}
			if (exclusions != null) {
				addExclusionsFromProperty(exclusions, profileName, ExclusionHandling.Exclude);
			}
		}
	}

	private void addExclusionsFromProperty(String exclusionSet, String profile, ExclusionHandling addType) {
		// StringUtils.split drops empty tokens, for example "a;;b" gives ["a", "b"].
		String[] tokens = StringUtils.split(exclusionSet, ";");
		for (String token : tokens) {
			// Only tokens not seen before are parsed, and a token that parses to null is skipped.
			// Parsed exclusions go straight into the map, without listener notification or cache
			// invalidation.
			if (!isDuplicateToken(token, profile)) {
				InfrastructureExclusion exclusion = InfrastructureHelper.parseExclusionToken(token, addType, profile);
				if (exclusion != null) {
					exclusionsById.put(exclusion.getId(), exclusion);
				}
			}
		}
	}

	/**
	 * The "(any)" set is created by the first call, holding that call's token, whatever profile
	 * was passed. After that, a token already in "(any)" counts as a duplicate for every profile,
	 * and any other token goes into the profile's own set. For example, a first call ("x", "P1")
	 * puts x into "(any)"; then ("x", "P2") is a duplicate, and ("y", "P1") creates the set for
	 * P1.
	 */
	private boolean isDuplicateToken(String newToken, String profileName) {
		synchronized (profileExclusionTokens) {
			HashSet<String> newExclusionSet = new HashSet<>();
			//check if there are any exclusion token of the any profile
			if (profileExclusionTokens.get("(any)") == null) {
				//it is a new token set, so we can just put it in
				newExclusionSet.add(newToken);
				profileExclusionTokens.put("(any)", newExclusionSet);
				return false;
			} else if (profileExclusionTokens.get("(any)").contains(newToken)) {
				//the token did already exist, so it is a duplicate.
				return true;
			}
			//check if there are any exclusion token of the specific profile
			HashSet<String> tokenSet = profileExclusionTokens.get(profileName);
			if (tokenSet == null) {
				//it is a new token set, so we can just put it in
				newExclusionSet.add(newToken);
				profileExclusionTokens.put(profileName, newExclusionSet);
				return false;
			} else if (!tokenSet.contains(newToken)) {
				//the token is new, so we can just put it in
				tokenSet.add(newToken);
				return false;
			}
			//the token did already exist previously, so it is a duplicate.
			return true;
		}
	}

	private void removeToken(String token, String profile) {
		synchronized (profileExclusionTokens) {
			HashSet<String> tokens = profileExclusionTokens.get(profile);
			if (tokens != null) {
				tokens.remove(token);
			}
		}
	}

	/**
	 * Return a GenericAgentConfig containing inclusions or exclusions derived from InfrastructureExclusions as property entries.
	 * This method creates the configs for specific profiles.
	 *
	 * @param profile the systemprofile name
	 * @return a GenericAgentPropertiesConfig corresponding to exclusions for the specific profile
	 */
	public GenericAgentPropertiesConfig getGenericAgentPropertiesConfig(String profile) {
		synchronized (this) {
			GenericAgentPropertiesConfig genericAgentPropertiesConfig = genericAgentConfigsByProfile.get(profile);
			if (genericAgentPropertiesConfig == null) {
				genericAgentPropertiesConfig = new GenericAgentPropertiesConfig();

				ArrayList<String> inclusions = new ArrayList<>();
				ArrayList<String> exclusions = new ArrayList<>();

				for (final InfrastructureExclusion exclusion : exclusionsById.values()) {
					// Only exclusions for "(any)" or for this exact profile are included. A
					// handling that is neither Exclude nor Include is ignored.
					if (!exclusion.getSystemProfile().equals("(any)")) {
						if (!exclusion.getSystemProfile().equals(profile)) {
							continue;
						}
					}
					String token = InfrastructureHelper.buildProperty(exclusion);
					if (exclusion.getHandling().equals(ExclusionHandling.Exclude)) {
						exclusions.add(token);
					} else if (exclusion.getHandling().equals(ExclusionHandling.Include)) {
						inclusions.add(token);
					}
				}
				Properties properties = new Properties();
				putPropertyList(inclusions, properties, "hostmetrics.inclusions");
				putPropertyList(exclusions, properties, "hostmetrics.exclusions");

				genericAgentPropertiesConfig.setProperties(properties);
				// The result is cached per profile until invalidateProfileCache or a profile
				// rename drops it.
				genericAgentConfigsByProfile.put(profile, genericAgentPropertiesConfig);
			}
			return genericAgentPropertiesConfig;
		}
	}

	/**
	 * Joins the tokens with ";", for example ["a", "b"] gives "a;b". An empty list leaves the key
	 * unset instead of storing an empty value.
	 */
	private void putPropertyList(ArrayList<String> list, Properties properties, String key) {
		StringBuilder value = new StringBuilder();
		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				value.append(list.get(i));
				if (i < list.size() - 1) {
					value.append(";");
				}
			}
			properties.put(key, value.toString());
		}
	}

	@Override
	public long getTimeoutForHost(String hostName) {
		HostGroup hg = getHostGroup(hostName);
		return hg.getTimeout();
	}

	/**
	 * This method is to remove a host, if it was not connected for a period of time.
	 */
	@Override
	public void hostTimedOut(String hostName) {
		synchronized (this) {
			InfrastructureHost foundHost = getHostByAddress(hostName);
			if (foundHost == null) {
				return;
			}

			// Alerts attached to the host are removed first, then the host itself.
			for (String alertId : new ArrayList<>(alertIdsByHostId.get(foundHost.getId()))) {
				InfrastructureAlert alert = alertsById.get(alertId);
				if (alert != null) {
					removeAlert(alert);
				}
			}

			deleteHost(foundHost, enabledFlag);
		}
	}

	/**
	 * Sets the {@link HostRemovedListener}.
	 *
	 * @param hostRemovedListener is called, if a host had been removed.
	 */
	public void setHostRemovedListener(HostRemovedListener hostRemovedListener) {
		synchronized (this) {
			this.hostRemovedListener = hostRemovedListener;
		}
	}

	/**
	 * Sets a {@link ApplicationSessionManager}
	 *
	 * @param applicationSessionManager the {@link ApplicationSessionManager}
	 */
	public void setApplicationSessionManager(ApplicationSessionResolverInterface applicationSessionManager) {
		synchronized (this) {
			applicationSessionResolver = applicationSessionManager;
		}
	}

	/**
	 * Returns the host group ids by priority.
	 */
	public Multimap<Long, String> getPriorityMap() {
		// Returns the internal multimap itself, not a copy.
		return hostGroupIdsByPriority;
	}

	@Override
	public ProcessConfigPayload getProcessConfigs() {
		Map<String, String> hostsToProcessPatterns = new HashMap<>();

		// A cached payload is returned without taking the lock. It is dropped only when a change
		// set reports changed process configs.
		if(processConfigPayloadCache != null) {
			return processConfigPayloadCache;
		}

		List<ProcessConfig> processConfigList;
		ProcessConfigPayload payload;
		synchronized (this) {
			for (InfrastructureHost host : hostsById.values()) {
				// A host with its own process config uses it; otherwise the configs of its host
				// group apply.
				if (host.isUseProcessConfig()) {
					processConfigList = new ArrayList<>(host.getProcessConfigs().values());
				} else {
					String hostgroup = host.getHostGroupId();
					InfrastructureHostGroup hostGroupObject = hostGroupsById.get(hostgroup);
					processConfigList = new ArrayList<>(hostGroupObject.getProcessConfigs().values());
				}

				String processPatternString = joinPatterns(processConfigList);
				hostsToProcessPatterns.put(host.getAddress(), processPatternString);
			}
			processConfigPayloadCache = new ProcessConfigPayload(hostsToProcessPatterns);
			payload = processConfigPayloadCache;
		}

		return payload;
	}

	/**
	 * Joins the patterns with ";", for example ["a", "b", "c"] gives "a;b;c". An empty list gives
	 * an empty string.
	 */
	private String joinPatterns(List<ProcessConfig> processConfigList){
		StringBuilder processPatternString = new StringBuilder();
		for (int i = 0; i < processConfigList.size(); i++) {
			processPatternString.append(processConfigList.get(i).getPattern());
			if (i != processConfigList.size() - 1) {
				processPatternString.append(";");
			}
		}
		return processPatternString.toString();
	}

	/**
	 * Returns all hostadresses, holding the hostgroupID in {@code hostgroupID}.
	 */
	@Override
	public Collection<String> getAllHostsFromHostgroup(String hostgroupID) {
		synchronized (this) {
			// Guava returns a live view of the multimap, not a copy.
			return hostIdsByHostGroupId.get(hostgroupID);
		}
	}

	@Override
	public void addListener(HostAvailibilityThresholdListener listener) {
		synchronized (availabilityThresholdListeners) {
			availabilityThresholdListeners.add(listener);
		}
	}

	private void notifyAvailabilityListeners(Set<String> hostIds) {
		for (HostAvailibilityThresholdListener listener : availabilityThresholdListeners){
			listener.notifiyHostAvailibilityConfigChanged(hostIds);
		}

	}

	@Override
	public void setInfrastructureMonitorListener(InfrastructureMonitorListener listener) {
		monitorListener.set(listener);
		// A new monitor listener is told about the current config right away.
		listener.notifyConfigChanged();
	}

	@Override
	public void notifyHostsTimedOut() {
		notifyMonitorConfigChanged();
	}
}
