/*
 * Keeps an in-memory view of the configured infrastructure and answers host, host-group, site,
 * label and process queries for it. The constructor registers the instance as a listener on the
 * config center. Host and host-group changes then arrive through
 * notifiyInfrastructureComponentChanged and notifyConfigChanged, which fill two lower-cased host
 * lookup maps (by address and by FQDN) and a host-group map. Writes such as addHost go to the
 * config center and never touch these maps, so a newly added host shows up in getHostByAddress
 * only after the config center reports it back. Process queries go to InfrastructureMetaInfo, and
 * host results pass through the data provider's adapter to become HOST_TYPE.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.HostDescription;
import com.dynatrace.diagnostics.infrastructure.HostGroup;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.infrastructure.Infrastructure;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponent;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.dynatrace.diagnostics.infrastructure.MonitoredProcessRules;
import com.dynatrace.diagnostics.infrastructure.MutableInfrastructure;
import com.dynatrace.diagnostics.infrastructure.Process;
import com.dynatrace.diagnostics.infrastructure.RuntimeAwareHost;
import com.dynatrace.diagnostics.infrastructure.Site;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureComponentListener;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConfigException;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConstants;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.infrastructure.config.ReadOnlyConfigCenterInterface;
import com.dynatrace.diagnostics.server.infrastructure.config.ReadOnlyInfrastructureConfigCenter;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.NotImplementedException;

/**
 * HOST_TYPE is the type that the getHosts methods return, and the adapter from the
 * HostDataProvider is what produces it from each cached Host.
 */
public class Infrastructures<HOST_TYPE extends Host> extends AbstractInfrastructure<HOST_TYPE> implements MutableInfrastructure<HOST_TYPE>,
		InfrastructureComponentListener {
	private static final Logger logger = Logger.getLogger(Infrastructures.class.getName());

	private static final DebugLogger debugLogger = DebugLogger.useLoggerOfThisClass().logIfAnyDebugFlagIsActive(
			"com.dynatrace.diagnostics.debugInfrastruture");
	/**
	 * Maps addresses and FQDNs to hosts
	 */
	private final ConcurrentMap<String, Host> hostsByAddress = new ConcurrentHashMap<String, Host>();
	/**
	 * The keys are lower-cased FQDNs, and getHostByAddress falls back to this map when the address
	 * lookup misses. If two hosts share an FQDN, the later cacheHost call wins, which is why the
	 * removals below use the two-argument remove.
	 */
	private final ConcurrentMap<String, Host> hostsByFqdn = new ConcurrentHashMap<String, Host>();

	/**
	 * Maps hostgroup IDs to corresponding hostgroups
	 */
	private volatile ConcurrentMap<String, HostGroup> hostGroups = new ConcurrentHashMap<String, HostGroup>();

	/**
	 * This is the target of every write and the source of the change events. The constructor
	 * rejects null here.
	 */
	private final ConfigCenterInterface configCenter;

	/**
	 * Sites and labels are read from this config center; unlike configCenter, it is not
	 * null-checked.
	 */
	private final ReadOnlyConfigCenterInterface readOnlyConfigCenter;
	private final InfrastructureMetaInfo metaInfo;
	private final HostDataProvider<HOST_TYPE> dataProvider;

	/**
	 * A pass-through adapter, so hosts served by identityDataProvider reach callers unchanged.
	 */
	private static final Function<? super Host, ? extends Host> identityFunction = new Function<Host, Host>() {
		@Override
		public Host apply(final Host input) {
			return input;
		}

	};

	private static final HostDataProvider<Host> identityDataProvider = new HostDataProvider<Host>() {
		@Override
		public Function<? super Host, ? extends Host> adaptHostData() {
			return identityFunction;
		}
	};

	/**
	 * Creates an infrastructure whose hosts are adapted by the given data provider.
	 * 
	 * @param cci
	 * @param infrastructureMetaInfo
	 * @param dataProvider
	 */
	public static Infrastructure<RuntimeAwareHost> createRuntimAwareInfrastructure(ConfigCenterInterface cci,
			InfrastructureMetaInfo infrastructureMetaInfo, HostDataProvider<RuntimeAwareHost> dataProvider) {
		// The same config center object serves as both the writable and the read-only source.
		return new Infrastructures<RuntimeAwareHost>(cci, cci, infrastructureMetaInfo, dataProvider);
	}

	/**
	 * Constructs a new instance
	 * 
	 * @param cci
	 *            The configuration of the infrastructure as defined and configured by the user
	 * @param infrastructureMetaInfo
	 *            An object used to determine system ids (processes and hosts) for infrastructure components
	 */
	public Infrastructures(ConfigCenterInterface cci, ReadOnlyInfrastructureConfigCenter roCci,
			InfrastructureMetaInfo infrastructureMetaInfo) {
		// The raw cast lets the single shared identity provider stand in for any HOST_TYPE; in
		// practice hosts come back as the plain cached Host objects.
		this(cci, roCci, infrastructureMetaInfo, (HostDataProvider<HOST_TYPE>) (HostDataProvider) identityDataProvider);
	}

	@SuppressWarnings("unchecked")
	public Infrastructures(ConfigCenterInterface cci, ReadOnlyConfigCenterInterface roCci, InfrastructureMetaInfo infrastructureMetaInfo,
			HostDataProvider<HOST_TYPE> dataProvider) {
		this.dataProvider = dataProvider;
		// A null config center fails here with a NullPointerException carrying this message.
		this.configCenter = Objects.requireNonNull(cci, "The infrastructure config must not be null");
		this.readOnlyConfigCenter = roCci;
		this.metaInfo = Objects.requireNonNull(infrastructureMetaInfo);
		// Registration comes after every field is assigned, so a callback that fires immediately
		// already sees the config centers, metaInfo and dataProvider set.
		this.configCenter.addInfrastructureComponentListener(this);
	}

	public void addHost(HostDescription hostDescription) {
		// The lookup tries the address first and then the FQDN, so a description whose address
		// equals a known host's FQDN is treated as that existing host.
		Optional<Host> host = this.getHostByAddress(hostDescription.getAddress());

		if (host.isPresent()) {
			// Host already present - check if the DT FQDN and label need to be added now
			updateExistingHost(host.get(), hostDescription);
		} else {
			addNewHost(hostDescription);
		}
	}

	private void updateExistingHost(Host existingHost, HostDescription hostDescription) {
		debugLogger.debugLogFormat(Level.INFO, "Host with address '%s' already present", hostDescription.getAddress());
		// Labels are merged before the FQDN check, and only labels the host lacks are sent on.
		addLabelsToHost(existingHost, hostDescription);
		if (isFqdnChanged(existingHost.getFqdn(), hostDescription.getFqdn())) {
			// get() is safe here because isFqdnChanged returns true only when the new FQDN is
			// present.
			configCenter.updateFqdnOfHost(existingHost.getId(), hostDescription.getFqdn().get());
		}
	}

	private void addNewHost(HostDescription hostDescription) {
		debugLogger.debugLogFormat(Level.INFO, "Detected new host: %s", hostDescription);
		try {
			String[] labelIds = toLabelIds(hostDescription);
			// The address, optional FQDN, description and label ids are all passed to the config
			// center in one call.
			configCenter.addHost(hostDescription.getAddress(), hostDescription.getFqdn(), hostDescription.getDescription(), labelIds);
		} catch (InfrastructureConfigException e) {
			// The failure is logged and swallowed, so callers of addHost cannot tell that the host
			// was not added.
			logger.log(Level.WARNING, String.format("Failed to add host '%s' to infrastructure config", hostDescription.getAddress()), e);
		}
	}

	private boolean isFqdnChanged(Optional<String> oldFqdn, Optional<String> newFqdn) {
		// A description without an FQDN never clears an existing one.
		if (!newFqdn.isPresent()) {
			return false;
		}
		// The comparison is case-sensitive, even though the cache keys are lower-cased. For
		// example, an old "Host.A" and a new "host.a" count as a change. An absent old value and a
		// new "x" also count as a change.
		return !Objects.equals(oldFqdn.orNull(), newFqdn.get());
	}

	private void addLabelsToHost(final Host existingHost, HostDescription hostDescription) {

		// Null labels are dropped, and so is any label whose id already appears in the host's
		// label ids. For example, existing ids {l1} and a description with {l1, l2, null} give
		// {l2}.
		ImmutableSet<HostLabel> allMissingLabels = FluentIterable.from(hostDescription.getHostLabels()).filter(Predicates.notNull())
				.filter(new Predicate<HostLabel>() {
					@Override
					public boolean apply(HostLabel label) {
						return !Iterables.contains(existingHost.getLabelIds(), label.getId());
					}
				}).toSet();

		// This is called even when the set is empty.
		configCenter.addLabelToHost(existingHost.getId(), allMissingLabels);

	}

	private String[] toLabelIds(HostDescription hostDescription) {

		// Null labels are skipped, and the ids keep the order in which the description lists them.
		List<String> labelIds = FluentIterable.from(hostDescription.getHostLabels()).filter(Predicates.notNull())
				.transform(new Function<HostLabel, String>() {
					@Override
					public String apply(HostLabel label) {
						return label.getId();
					}
				}).toList();
		return labelIds.toArray(new String[labelIds.size()]);

	}

	@SuppressWarnings("unchecked")
	public Collection<? extends Site> getSites() {
		return readOnlyConfigCenter.getSites().values();
	}

	@SuppressWarnings("unchecked")
	public Collection<? extends HostGroup> getHostGroups() {
		// The result is a live view over the concurrent map, so it reflects later group
		// notifications.
		return hostGroups.values();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<? extends Process> getProcesses(String agentName) {
		return metaInfo.getMatchingProcesses(agentName);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<? extends Process> getProcesses(String agentName, String hostname) {
		return metaInfo.getMatchingProcesses(agentName, hostname);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<? extends Process> getAllProcesses() {
		return metaInfo.getAllProcesses();
	}

	@SuppressWarnings("unchecked")
	public Collection<? extends HOST_TYPE> getHosts(String agentName, String hostName) {
		// The not-null predicate is needed because FluentIterable.toSet builds an ImmutableSet,
		// which rejects null elements. Any host string that ends up as null after the lookup and
		// adapter steps would otherwise throw.
		return getHostsMatching(agentName, hostName, Predicates.notNull());
	}

	private Collection<? extends HOST_TYPE> getHostsMatching(String agentName, String hostName, Predicate<? super HOST_TYPE> predicate) {
		// Each matched string is resolved through configCenter.getHostByAddress rather than the
		// local caches. Each result is then adapted to HOST_TYPE and filtered, and equal hosts
		// collapse into one entry of the set.
		Collection<String> matchingHosts = metaInfo.getMatchingHosts(agentName, hostName);
		return FluentIterable.from(matchingHosts).transform(new Function<String, Host>() {
			@Override
			public Host apply(String hostAddress) {
				return configCenter.getHostByAddress(hostAddress);
			}
		}).transform(dataProvider.adaptHostData()).filter(predicate).toSet();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<? extends HOST_TYPE> getHosts() {
		// Unlike getHosts(agentName, hostName), this reads only the local address cache and copies
		// its current values into an immutable list.
		return FluentIterable.from(this.hostsByAddress.values()).transform(dataProvider.adaptHostData()).toList();
	}

	public void addHostListeners(InfrastructureComponentListener listener) {
		// Listeners are registered with the config center, so they receive the same events this
		// class does.
		configCenter.addInfrastructureComponentListener(listener);
	}

	@Override
	public HostLabel getLabelForId(String labelId) {
		return readOnlyConfigCenter.getLabelForId(labelId);
	}

	@Override
	public HostGroup getHostGroupForId(String hostGroupId) {
		// Unknown ids yield DEFAULT_HOSTGROUP and never null. A null id throws, because
		// ConcurrentHashMap rejects null keys.
		HostGroup result = this.hostGroups.get(hostGroupId);
		if (result == null) {
			result = InfrastructureConstants.DEFAULT_HOSTGROUP;
		}
		return result;
	}

	@Override
	public Site getSiteForId(String id) {
		Optional<Site> site = readOnlyConfigCenter.getSiteById(id);
		if (site.isPresent()) {
			return site.get();
		}
		// An id the read-only config center does not know falls back to DEFAULT_SITE.
		return InfrastructureConstants.DEFAULT_SITE;
	}

	@Override
	public void notifiyInfrastructureComponentChanged(InfrastructureComponent oldInfrastructureComponent,
			InfrastructureComponent newInfrastructureComponent, InfrastructureType type) {

		// A null new component means deletion. Types other than Host and HostGroup are ignored.
		switch (type) {
		case Host:
			if (newInfrastructureComponent == null) {
				removeHost(oldInfrastructureComponent);
				return;
			}
			updateHost(oldInfrastructureComponent, newInfrastructureComponent);

			break;

		case HostGroup:
			if (newInfrastructureComponent == null) {
				// The two-argument remove deletes the entry only while the id still maps to an
				// equal group. A newer group stored under the same id therefore survives a delete
				// event for the old one.
				hostGroups.remove(oldInfrastructureComponent.getId(), oldInfrastructureComponent);
				return;
			}
			HostGroup hostGroup = (HostGroup) newInfrastructureComponent;
			// A group with an existing id replaces the stored one.
			hostGroups.put(hostGroup.getId(), hostGroup);
			break;


		default:
			break;

		}
	}

	private void removeHost(InfrastructureComponent oldInfrastructureComponent) {
		Host host = (Host) oldInfrastructureComponent;
		// The address mapping is removed unconditionally. The FQDN mapping below is removed only
		// if it still points at this host.
		hostsByAddress.remove(host.getAddress().toLowerCase());
		if (!host.getFqdn().isPresent()) {
			return;
		}
		// The two-argument remove compares against the old component with equals. A mismatch means
		// another host took over that FQDN, and its mapping is kept.
		boolean removed = hostsByFqdn.remove(host.getFqdn().get().toLowerCase(), oldInfrastructureComponent);
		if (!removed) {
			debugLogger.debugLogFormat(Level.INFO,
					"Did not remove FQDN mapping '%s' for host '%s' - it is mapped to another host", host.getFqdn().get(),
					host.getAddress());
		}
	}

	private void updateHost(InfrastructureComponent oldInfrastructureComponent, InfrastructureComponent newInfrastructureComponent) {
		Host newHost = (Host) newInfrastructureComponent;
		// first add the new host to the cache...
		cacheHost(newHost);
		// Now clean up old mappings if necessary...
		// In case an address or FQDN was changed clean up old mappings
		Host oldHost = (Host) oldInfrastructureComponent;
		if (oldHost == null) {
			return;
		}
		// Address and FQDN are compared with exact case, but the keys are lower-cased. For
		// example, after a change from "Host1" to "host1", both map to the key "host1", which
		// cacheHost has just pointed at the new host. The two-argument remove then matches
		// nothing, and the new mapping stays.
		if (oldHost.getAddress() != null && !Objects.equals(oldHost.getAddress(), newHost.getAddress())) {
			hostsByAddress.remove(oldHost.getAddress().toLowerCase(), oldHost);
		}
		if (oldHost.getFqdn().isPresent() && !Objects.equals(oldHost.getFqdn().orNull(), newHost.getFqdn().orNull())) {
			hostsByFqdn.remove(oldHost.getFqdn().get().toLowerCase(), oldHost);
		}
	}

	public HostGroup getHostGroup(String hostAddress) {
		Optional<Host> host = getHostByAddress(hostAddress);
		if (!host.isPresent()) {
			// An unknown address is logged and mapped to the default group. A known host whose
			// group id is not in the map falls back to the same default without a warning.
			logger.warning(String.format("Could not find a host for address '%s' - returning default host group", hostAddress));
			return InfrastructureConstants.DEFAULT_HOSTGROUP;
		}
		return Optional.fromNullable(hostGroups.get(host.get().getHostGroupId())).or(InfrastructureConstants.DEFAULT_HOSTGROUP);
	}

	@Override
	public void notifyConfigChanged(ConfigCenterInterface configCenterInterface) {
		// Reloading only adds or overwrites entries. Hosts and groups no longer present in the
		// config stay cached until a removal event arrives.
		loadHosts(configCenterInterface);
		loadHostGroups(configCenterInterface);
	}

	private void loadHosts(ConfigCenterInterface configCenter) {
		for (InfrastructureHost configHost : configCenter.getHosts().values()) {
			cacheHost(configHost);
		}
	}

	private void cacheHost(Host host) {
		// The address must be non-null, or toLowerCase throws. Keys are lower-cased with the
		// default locale, and queries are too, so both sides match.
		hostsByAddress.put(host.getAddress().toLowerCase(), host);
		if (host.getFqdn().isPresent()) {
			hostsByFqdn.put(host.getFqdn().get().toLowerCase(), host);
		}
	}

	private void loadHostGroups(ConfigCenterInterface configCenter) {
		hostGroups.putAll(configCenter.getHostGroups());
	}

	@Override
	public void addLabelToHosts(String labelId, Iterable<String> addressesOfHostsToAddLabel) {
		this.configCenter.addLabelToHosts(labelId, addressesOfHostsToAddLabel);
	}

	public Collection<HostLabel> getLabelsForHost(String hostAddress) {

		Optional<Host> host = getHostByAddress(hostAddress);

		if (!host.isPresent()) {
			logger.warning(String.format("Could not find a host for address '%s' - returning empty label container", hostAddress));
			return Collections.emptyList();
		}

		// Each label id is resolved through the read-only config center. Ids that resolve to null
		// are dropped, which also keeps the ImmutableSet from rejecting them.
		return FluentIterable.from(host.get().getLabelIds()).transform(new Function<String, HostLabel>() {
			@Override
			public HostLabel apply(String labelId) {
				return readOnlyConfigCenter.getLabelForId(labelId);
			}
		}).filter(Predicates.notNull()).toSet();

	}

	@Override
	public Optional<Host> getHostByAddress(String host) {
		// Lower-casing the query makes lookups case-insensitive. For example, "HOST.X" finds a
		// host cached under address "host.x". A null argument throws.
		String hostnameLC = host.toLowerCase();
		Host result = hostsByAddress.get(hostnameLC);
		if (result != null) {
			return Optional.of(result);
		}
		return Optional.fromNullable(hostsByFqdn.get(hostnameLC));
	}

	public Collection<? extends MonitoredProcessRules> getMonitoredProcesses(String agentName, String hostName) {
		throw new NotImplementedException("Fetching monitored processes is not yet implemented for backend infrastructure calls!");
	}

}
