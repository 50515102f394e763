package com.dynatrace.diagnostics.server.shared.availability;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.global.AgentDisconnectState;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.PersistedAgentInfo;
import com.dynatrace.diagnostics.global.dbagent.DbAgentInfo;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.time.Duration;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

/**
 *  A host holds information about the HOST itself (such as hostname, fqdn,
 *  bandwidth, disk space,...) and additionally keeps a list of SUDs that
 *  are registered on that host.
 */
public class Host extends AbstractStatefulObject {

	private static final Logger LOG = LoggerFactory.make();
	private static final DebugFlag DEBUG_FLAG = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugAvailabilityCenter", false);
	private static final DebugLogger DEBUG_LOGGER = DebugLogger.useLoggerOfThisClass().addDebugPrefixToAllLogOutput().logIfAnyDebugFlagIsActive(DEBUG_FLAG);

	private static final String KEY_HOSTNAME = "hostname";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_FQDN = "fqdn";
	private static final String KEY_MEMORY_TOTAL = "memoryTotal";

	private static final String KEY_HOST_PROPERTIES = "hostProperties";
	private static final String KEY_PROPERTY = "property";
	private static final String ATTR_KEY = "key";
	private static final String ATTR_VALUE = "value";

	private static final String KEY_BANDWIDTH = "bw";
	private static final String KEY_NICS = "nics";
	private static final String KEY_NIC = "nic";

	private static final String KEY_DISKS = "disks";
	private static final String KEY_DISK = "disk";

	private static final String KEY_SUDS = "suds";
	private static final String KEY_USABLE = "usable";
	private static final String KEY_USED = "used";

	private static final String KEY_DBAGENTS = "dbagents";

	public static enum HostState {
		/** The host is connected to a collector / aggregator agent messaged directly */
		host_connected,
		/** The host is disconnected, so we don't know anything about it's metadata */
		host_disconnected,
		/** The host is disconnected, so we don't know anything about it's metadata, but we do know about (some of) it's Agent metadata which is disconnected as well */
		host_disconnected_no_collectors_but_agents,
	}

	// names of agent properties that are copied to the host properties when an agent registers or updates
	private static final Set<String> INHERITED_PROPERTY_NAMES = new HashSet<String>();
	static {
		INHERITED_PROPERTY_NAMES.add("runtime.logical.processors");
		INHERITED_PROPERTY_NAMES.add("runtime.processors");
		INHERITED_PROPERTY_NAMES.add("os.name");
		INHERITED_PROPERTY_NAMES.add("os.version");
		INHERITED_PROPERTY_NAMES.add("os.arch");
		INHERITED_PROPERTY_NAMES.add("host.hypervisor");
		INHERITED_PROPERTY_NAMES.add("host.cloud");
		INHERITED_PROPERTY_NAMES.add("container.type");
	}

	/**
	 * Used by OVERWRITABLE_SUD_PREDICATE: 10 minutes equals 600,000 ms.
	 */
	private static final Duration DISCONNECT_GRACE_PERIOD = Duration.inMinutes(10);

	/** The SUD can be overwritten if it's agent is not marked connected anymore or it was disconnected more than 10 minutes ago */
	private static final Predicate<? super SUD> OVERWRITABLE_SUD_PREDICATE = new Predicate<SUD>() {
		@Override
		public boolean apply(SUD sud) {
			// An agent not marked connected can always be overwritten. A marked one qualifies only
			// once its known disconnect time is more than DISCONNECT_GRACE_PERIOD old. Example:
			// disconnected at t, it qualifies after t + 600,000 ms. A disconnect time of -1 means
			// unknown, and such a SUD never qualifies while its agent is still marked connected.
			boolean result = !sud.getAgentInfo().getConnected();
			if (!result && sud.getDisconnected() != -1) {
				// we know when this SUD was disconnected
				if (System.currentTimeMillis() > sud.getDisconnected() + DISCONNECT_GRACE_PERIOD.toMillis()) {
					DEBUG_LOGGER.debugLogFormat(Level.INFO, "The SUD '%s' was not disconnected correctly, however it has not reconnected for %s and can be overwritten again", sud, DISCONNECT_GRACE_PERIOD);
					result = true;
				}
			}
			return result;
		}
	};
	
	/** Compares by disconnect time, earlier disconnected SUDs first */
	private static final Comparator<? super SUD> DISCONNECT_TIME_COMPARATOR = new Comparator<SUD>() {
		@Override
		public int compare(SUD a, SUD b) {
			Preconditions.checkArgument(a.getDisconnected() >= 0);
			Preconditions.checkArgument(b.getDisconnected() >= 0);
			// the longer ago it was disconnected, the smaller the value of disconnected time stamp
			return Long.compare(a.getDisconnected(), b.getDisconnected()); 
		}
	};

	protected String hostname = "";
	private String address = "";
	private String fqdn = "";
	private long memoryTotal;
	private final Properties hostProperties = new Properties();
	private final Map<String, Long> networkBandwidths = new HashMap<String, Long>(4);
	private final Map<String, DiskState> diskStates = new HashMap<String, DiskState>();
	// -1 for not tested yet
	private volatile long agentsEmptySince = -1;
	private volatile long dbAgentsEmptySince = -1;
	// caches the number of Agents of the different kinds of a particular system profile
	private Map<String, AgentCount> agentCounts;

	/** Map of SUD lists by Agent name */
	private final Map<String, List<SUD>> sudsByAgentName = new HashMap<String, List<SUD>>();
	private final Collection<DbAgentInfo> dbAgents = new HashSet<DbAgentInfo>();
	private boolean offlineMode;
	/**
	 * Shared by throttled warnings so that repeated failures to add a profile are not logged every
	 * time.
	 */
	private AtomicLong lastThrottleTime = new AtomicLong();

	/**
	 * Cached numbers of connected Agents of the different kinds of one system profile.
	 */
	private static class AgentCount {
		int messageBrokerCount;
		int javaCount;
		int netCount;
		int webCount;
		int sdkCount;
		int hostCount;
		int unknownCount;

		private AgentCount() {
			messageBrokerCount = 0;
			javaCount = 0;
			netCount = 0;
			webCount = 0;
			sdkCount = 0;
			hostCount = 0;
			unknownCount = 0;
		}
	}

	public Host() {
	}

	public Host(PersistedAgentInfo agent) {
		// The host address property must be set, because the main constructor rejects a null
		// address.
		this(agent.getHost(), agent.getProperties().getProperty("agent.hostaddress"), agent.getProperties().getProperty("agent.host.fqdn"));
	}

	/**
	 * @param fqdn - can be null when hostname is already a FQDN 
	 */
	public Host(String hostname, String address, @Nullable String fqdn) {
		// equals and hashCode use only the hostname, so it is lowercased to make case variants the
		// same host. A null hostname throws NullPointerException here.
		this.hostname = hostname.toLowerCase();
		this.address = Objects.requireNonNull(address, "The address of the host must not be null");
		// A null fqdn is kept as is and passed unchanged to saveState.
		this.fqdn = fqdn;
	}

	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	@Override
	public synchronized void saveState(MementoInterface data, MementoCacheInterface cache) {
		data.putString(KEY_HOSTNAME, hostname);
		data.putString(KEY_ADDRESS, address);
		data.putString(KEY_FQDN, fqdn);
		data.putLong(KEY_MEMORY_TOTAL, memoryTotal);

		// save properties
		MementoInterface hostPropertiesNode = data.createChild(KEY_HOST_PROPERTIES);

		for (Map.Entry<Object, Object> property : hostProperties.entrySet()) {
			MementoInterface propertyNode = hostPropertiesNode.createChild(KEY_PROPERTY);
			propertyNode.putString(ATTR_KEY, property.getKey().toString());
			propertyNode.putString(ATTR_VALUE, property.getValue().toString());
		}
		MementoInterface nicsNode = data.createChild(KEY_NICS);
		for (Map.Entry<String, Long> nic : networkBandwidths.entrySet()) {
			MementoInterface nicCardNode = nicsNode.createChild(KEY_NIC);
			nicCardNode.putString(ATTR_KEY, nic.getKey());
			nicCardNode.putLong(KEY_BANDWIDTH, nic.getValue());
		}

		MementoInterface disksNode = data.createChild(KEY_DISKS);
		for (Map.Entry<String, DiskState> disk : diskStates.entrySet()) {
			MementoInterface diskNode = disksNode.createChild(KEY_DISK);
			diskNode.putString(ATTR_KEY, disk.getKey());
			diskNode.putLong(KEY_USABLE, disk.getValue().getUsable());
			diskNode.putLong(KEY_USED, disk.getValue().getUsed());
		}

		MementoInterface sudsNode = data.createChild(KEY_SUDS);
		for (List<SUD> agentSuds : sudsByAgentName.values()) {
			for (SUD sud : agentSuds) {
				// Each SUD becomes a child named by its memento type id. The restore reads every
				// child of this node, whatever its name.
				sud.saveState(sudsNode.createChild(sud.getMementoTypeId()), cache);
			}
		}

		MementoInterface dbAgentsNode = data.createChild(KEY_DBAGENTS);
		for (DbAgentInfo dbAgent : dbAgents) {
			dbAgent.saveState(dbAgentsNode, cache);
		}
	}

	protected synchronized void restoreValidatedState(MementoInterface data, StatefulObjectCacheInterface stateCache) {
		// Lowercased again so that restored hosts obey the same equality as constructed ones.
		hostname = data.getString(KEY_HOSTNAME, hostname).toLowerCase();
		address = data.getString(KEY_ADDRESS, address);
		// When no fqdn was stored, the already lowercased hostname is used instead of the current
		// fqdn.
		fqdn = data.getString(KEY_FQDN, hostname);
		memoryTotal = data.getLong(KEY_MEMORY_TOTAL, memoryTotal);

		MementoInterface hostPropertiesNode = data.getChild(KEY_HOST_PROPERTIES);
		if (hostPropertiesNode != null) {
			for (MementoInterface propertyNode : hostPropertiesNode.getChildren()) {
				String key = propertyNode.getString(ATTR_KEY, null);
				String value = propertyNode.getString(ATTR_VALUE, null);
				// Property entries missing a key or a value are dropped instead of failing the
				// restore.
				if (key == null || value == null) {
					continue;
				}
				// Fix invalid value
				if ("host.hypervisor".equals(key) && "VMWare".equals(value)) {
					value = "VMware";
				}
				hostProperties.put(key, value);
			}
		}

		MementoInterface nicsNode = data.getChild(KEY_NICS);
		if (nicsNode != null) {
			for (MementoInterface nicNode : nicsNode.getChildren()) {
				String key = nicNode.getString(ATTR_KEY, null);
				long bandwidth = nicNode.getLong(KEY_BANDWIDTH, -1);
				// The -1 default marks a missing bandwidth, so any negative value is skipped.
				if (key == null || bandwidth < 0) {
					continue;
				}
				networkBandwidths.put(key, bandwidth);
			}
		}

		MementoInterface disksNode = data.getChild(KEY_DISKS);
		if (disksNode != null) {
			for (MementoInterface dataNode : disksNode.getChildren()) {
				String key = dataNode.getString(ATTR_KEY, null);
				long used = dataNode.getLong(KEY_USED, -1);
				long usable = dataNode.getLong(KEY_USABLE, -1);
				// A disk is restored only when both used and usable are present and non-negative.
				if (key == null || used < 0 || usable < 0) {
					continue;
				}
				DiskState disk = new DiskState();
				disk.setUsable(usable);
				disk.setUsed(used);
				diskStates.put(key, disk);
			}
		}

		MementoInterface sudsNode = data.getChild(KEY_SUDS);
		if (sudsNode != null) {
			for (MementoInterface systemUnderTestNode : sudsNode.getChildren()) {
				SUD sud = new SUD();
				// The mode must be set on the host before restoring, because each restored SUD
				// takes it from the host here.
				sud.setOfflineMode(offlineMode);
				sud.restoreValidatedState(systemUnderTestNode, stateCache);
				// Restored SUDs always take this host's hostname and address, whatever was stored
				// with them.
				sud.getAgentInfo().setHost(hostname);
				sud.setHostName(hostname);
				sud.getAgentInfo().getProperties().setProperty("agent.hostaddress", address);
				List<SUD> suds = sudsByAgentName.get(sud.getAgentName());
				if (suds == null) {
					suds = new ArrayList<SUD>();
					sudsByAgentName.put(sud.getAgentName(), suds);
				}
				suds.add(sud);
			}
		}

		MementoInterface dbAgentsNode = data.getChild(KEY_DBAGENTS);
		if (dbAgentsNode != null) {
			for (MementoInterface dataNode : dbAgentsNode.getChildren()) {
				DbAgentInfo dbAgentInfo = new DbAgentInfo();
				dbAgentInfo.restoreState(dataNode, stateCache);
				dbAgents.add(dbAgentInfo);
			}
		}
	}

	@Override
	public String getMementoTypeId() {
		return "host";
	}

	public synchronized void setFqdn(String fqdn) { this.fqdn = fqdn; }
	public synchronized String getFQDN() { return fqdn; }
	public synchronized String getHostname() { return hostname; }
	public synchronized String getAddress() { return address; }
	public synchronized void setAddress(String address) { this.address = Objects.requireNonNull(address); }
	public synchronized long getMemoryTotal() { return memoryTotal; }
	public synchronized void setMemoryTotal(long memoryTotal) { this.memoryTotal = memoryTotal; }

	/**
	 * Both clocks get the same time, so SUD and dbagent expiry count from one moment.
	 */
	protected synchronized void setLastAgentExpiredTime(long lastAgentExpiredTime) {
		agentsEmptySince = lastAgentExpiredTime;
		dbAgentsEmptySince = lastAgentExpiredTime;
	}
	public synchronized int getMessageBrokerAgentCount(String systemProfileName) {
		AgentCount counts = getAgentCount(systemProfileName);
		if (counts != null) {
			return counts.messageBrokerCount;
		}
		return 0;
	}

	public synchronized int getHostAgentCount(String systemProfileName) {
		AgentCount counts = getAgentCount(systemProfileName);
		if (counts != null) {
			return counts.hostCount;
		}
		return 0;
	}

	public synchronized int getJavaAgentCount(String systemProfileName) {
		AgentCount counts = getAgentCount(systemProfileName);
		if (counts != null) {
			return counts.javaCount;
		}
		return 0;
	}

	public synchronized int getNetAgentCount(String systemProfileName) {
		AgentCount counts = getAgentCount(systemProfileName);
		if (counts != null) {
			return counts.netCount;
		}
		return 0;
	}

	public synchronized int getWebAgentCount(String systemProfileName) {
		AgentCount counts = getAgentCount(systemProfileName);
		if (counts != null) {
			return counts.webCount;
		}
		return 0;
	}

	public synchronized int getSdkAgentCount(String systemProfileName) {
		AgentCount counts = getAgentCount(systemProfileName);
		if (counts != null) {
			return counts.sdkCount;
		}
		return 0;
	}

	public synchronized int getUnknownAgentCount(String systemProfileName) {
		AgentCount counts = getAgentCount(systemProfileName);
		if (counts != null) {
			return counts.unknownCount;
		}
		return 0;
	}

	private AgentCount getAgentCount(String systemProfileName) {

		// Counts are computed lazily. Every register, update or unregister of an agent sets the
		// cache back to null. Callers are the synchronized count getters.
		if (agentCounts == null) {
			computeAgentCounts();
		}
		return agentCounts.get(systemProfileName);
	}

	public synchronized void setNetworkBandwidth(String key, long bw) {
		networkBandwidths.put(key, bw);
	}

	public synchronized void setNetworkBandwidths(Map<String, Long> networkBandwidths) {
		this.networkBandwidths.clear();
		this.networkBandwidths.putAll(networkBandwidths);
	}

	public synchronized void setDiskStates(Map<String, DiskState> diskStates) {
		this.diskStates.clear();
		this.diskStates.putAll(diskStates);
	}

	public synchronized Map<String, DiskState> getDiskStates() {
		return new HashMap<String, DiskState>(diskStates);
	}

	public synchronized long getNetworkBandwidth(String key) {
		Long value = networkBandwidths.get(key);
		if (value == null) {
			return -1;
		}
		return value.longValue();
	}

	public synchronized Map<String, Long> getNetworkBandwidths() {
		return new HashMap<String, Long>(networkBandwidths);
	}

	/**
	 * Returns a copy of the map of all SUD lists with the key being the agent name.
	 *
	 */
	public synchronized Map<String, List<SUD>> getAllSUDs() {
		// Only the map is copied. The SUD lists inside are the same list objects this host keeps.
		return new HashMap<String, List<SUD>>(sudsByAgentName);
	}

	/**
	 * The result is a set, so SUDs equal to each other appear once.
	 */
	public synchronized Collection<SUD> getMatchingSuds(Predicate<? super SUD> matcher) {
		return FluentIterable.from(Iterables.concat(sudsByAgentName.values()))
				.filter(matcher)
				.toSet();
	}

	/**
	 * Returns a list of the SUDs (System Under Tests such as JavaEE Application Server Agent)
	 * that are registered with a particular system profile.
	 *
	 * @param systemProfileName - null returns an empty list
	 */
	public synchronized List<SUD> getAllSUDs(String systemProfileName) {

		final List<SUD> result = new ArrayList<SUD>();

		if (systemProfileName == null) {
			return result;
		}

		for (List<SUD> agentSuds : sudsByAgentName.values()) {
			for (SUD sud : agentSuds) {
				if (sud.getSystemProfileName().equals(systemProfileName)) {
					result.add(sud);
				}
			}
		}

		return result;
	}

	/**
	 * Returns a list of the matching SUDs (System Under Tests such as JavaEE Application Server Agent)
	 * that are registered with a particular system profile.
	 *
	 * @param systemProfileName - mandatory param
	 * @param agentTypes        - can be null in which case all agent types will be returned.
	 *                          It can be used to filter only host agents, for example by passing in a list that contains HOST agent type.
	 * @return a list of SUDs matching the given [profile name] and matching [agent types] if non-null
	 */
	public synchronized List<SUD> getSUDs(String systemProfileName, List<PersistedAgentInfo.AgentType> agentTypes) {

		final List<SUD> result = new ArrayList<SUD>();

		if (systemProfileName == null) {
			return result;
		}

		for (List<SUD> agentSuds : sudsByAgentName.values()) {
			for (SUD sud : agentSuds) {
				// ".*Infrastructure" is compared literally, not as a pattern. That exact name
				// matches SUDs of every profile.
				if (".*Infrastructure".equals(systemProfileName) || sud.getSystemProfileName().equals(systemProfileName)) {
					if (agentTypes == null || agentTypes.contains(sud.getAgentInfo().getAgentType())) {
						result.add(sud);
					}
				}
			}
		}

		return result;
	}

	public synchronized boolean hasSUD(String agentName, String systemProfileName) {

		for (List<SUD> agentSuds : sudsByAgentName.values()) {
			for (SUD sud : agentSuds) {
				if (sud.getSystemProfileName().equals(systemProfileName)) {
					if (sud.getAgentName().equals(agentName)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/* Tells you if any of the SUDs associated with this host are on the ProfileName passed in.
	 */
	public synchronized boolean hasSuds(String profileName) {
		// With assertions disabled, a null name returns false instead of failing.
		assert profileName != null;
		if (profileName == null) {
			return false;
		}

		for (List<SUD> suds : sudsByAgentName.values()) {
			for (int i = 0; i < suds.size(); i++) {
				final SUD sud = suds.get(i);
				if (profileName.equals(sud.getSystemProfileName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns a list of SUDs that are registered for a profile and a specific agent.
	 */
	public synchronized List<SUD> getSUDs(String systemProfileName, String agentName) {
		final List<SUD> list = new ArrayList<SUD>();

		List<SUD> sudList = sudsByAgentName.get(agentName);

		if (sudList != null) {
			for (SUD sud : sudList) {
				if (sud.getSystemProfileName().equals(systemProfileName)) {
					list.add(sud);
				}
			}
		} else {
			DEBUG_LOGGER.debugLogFormat(Level.INFO, "SUD with Agent name " + agentName + " was not found for system profile " + systemProfileName);
		}

		return list;
	}

	/** @return newly registered SUD, or null if SUD was already registered */
	public synchronized SUD registerAgent(AgentInfo a) {
		SUD sud = null;

		SUD existingSud = findSud(a);

		if (existingSud == null) {
			// A SUD found under the same agent name that may be overwritten is reused, otherwise a
			// new one is added to the list.
			sud = findOrCreateSud(a);
		} else {
			// registerAgent may also be used to update an
			// existing sud when an agent connects
			DEBUG_LOGGER.debugLogFormat(Level.INFO, "There is already a SUD registered for Agent '%s' with PID '%s'", a.getName(), a.getProcessId());
			// An existing SUD is updated in place, and null is returned so that callers can tell
			// it was not new.
			existingSud.updateAgentInfo(a);
		}
		
		copyInheritedProperties(a.getProperties());
		clearAgentCounts();
		// A newly registered agent cancels any running empty-host clock. Expiry then needs another
		// removeExpiredAgents pass to start it again.
		agentsEmptySince = -1;
		return sud;
	}

	public synchronized void registerDbAgent(AgentInfo a) {
		DbAgentInfo dbAgent = new DbAgentInfo(a);
		addDbAgent(dbAgent);
		dbAgentsEmptySince = -1;
	}

	private synchronized SUD findOrCreateSud(AgentInfo a) {
		SUD sud;
		List<SUD> suds = sudsByAgentName.get(a.getName());
		if (suds == null) {
			sud = createSud(a);
		} else {
			// lets overwrite an existing but now disconnected SUD of the pertinent Agent name
			sud = reuseDisconnectedSud(a, suds);
		}
		return sud;
	}

	private SUD reuseDisconnectedSud(AgentInfo a, List<SUD> suds) {
		DEBUG_LOGGER.debugLogFormat(Level.INFO, "Having following SUDs for Agent name '%s': %s", a.getName(), suds);
		SUD sud = findFirstDisconnectedSud(suds);
		if (sud == null) {
			DEBUG_LOGGER.debugLogFormat(Level.INFO, "Found no disconnected SUD for Agent name '%s'", a.getName());
			sud = createSud(a);
		} else {
			DEBUG_LOGGER.debugLogFormat(Level.INFO, "Found a disconnected SUD '%s' for Agent name '%s' - it will be updated", sud, a.getName());
			// The reused SUD starts as not previously connected before it takes the new agent
			// info.
			sud.setWasConnected(false);
			sud.updateAgentInfo(a);
		}
		return sud;
	}

	@Nullable
	/*package*/ static SUD findFirstDisconnectedSud(Iterable<SUD> candidates) {
		// Picks the candidate disconnected longest ago. The comparator rejects negative disconnect
		// times with IllegalArgumentException. A sorted set also keeps only one of several
		// candidates with equal disconnect times. Returns null when no candidate passes the
		// predicate.
		SortedSet<SUD> matchingSuds = FluentIterable.from(candidates)
											.filter(OVERWRITABLE_SUD_PREDICATE)
											.toSortedSet(DISCONNECT_TIME_COMPARATOR);
		return matchingSuds.isEmpty() ? null : matchingSuds.first();
	}

	private void copyInheritedProperties(Properties a) {
		for (String inherited : INHERITED_PROPERTY_NAMES) {
			String inheritedValue = a.getProperty(inherited);
			if (inheritedValue != null) {
				this.hostProperties.setProperty(inherited, inheritedValue);
			}
		}
	}

	private void clearAgentCounts() {
		agentCounts = null;
	}

	/**
	 * Only connected SUDs are counted, so a profile without any connected SUD has no entry and its
	 * getters return 0. Each SUD lands in exactly one bucket: message broker first, then host
	 * agent, then technology code.
	 */
	private void computeAgentCounts() {

		agentCounts = new HashMap<String, AgentCount>();

		for (List<SUD> agentSuds : sudsByAgentName.values()) {
			for (SUD sud : agentSuds) {

				if (!sud.isConnected()) {
					continue;
				}

				AgentCount counts = null;
				final PersistedAgentInfo ai = sud.getAgentInfo();

				counts = agentCounts.get(sud.getSystemProfileName());
				if (counts == null) {
					counts = new AgentCount();
					agentCounts.put(sud.getSystemProfileName(), counts);
				}

				if (ai.isMessageBrokerAgent()) { //'java hosts'
					counts.messageBrokerCount++;
					continue;
				}

				if (ai.isHostAgent()) { //'host-level'
					counts.hostCount++;
					continue;
				}

				// agent technology codes: 1 java, 2 .NET, 4 SDK, 16 web
				switch (ai.getAgentTechnology()) {
					case 1:
						counts.javaCount++;
						break;
					case 2:
						counts.netCount++;
						break;
					case 16:
						counts.webCount++;
						break;
					case 4:
						counts.sdkCount++;
						break;
					default:
						counts.unknownCount++;
						break;
				}

			}
		}
	}

	/**
	 * Updates the agent info of an already registered agent and the inherited host properties
	 */
	public synchronized SUD updateAgent(AgentInfo a) {
		SUD sud = findSud(a);

		if (sud == null) {
			return null;
		}

		clearAgentCounts();
		sud.updateAgentInfo(a);
		copyInheritedProperties(a.getProperties());
		return sud;
	}

	public synchronized void updateDbAgent(AgentInfo a) {
		DbAgentInfo dbAgentInfo = null;

		for (DbAgentInfo currentDbAgent : dbAgents) {
			if (currentDbAgent.getDbAgentName().equals(a.getName())) {
				dbAgentInfo = currentDbAgent;
				break;
			}
		}

		if (dbAgentInfo == null) {
			dbAgentInfo = new DbAgentInfo(a);
			dbAgents.add(dbAgentInfo);
		} else {
			dbAgentInfo.updateAgentInfo(a);
		}

		// A disconnected dbagent gets its disconnect time stamped. A connected one cancels the
		// dbagent empty-host clock.
		if (!a.getConnected()) {
			// update disconnected time
			long ts = System.currentTimeMillis();
			dbAgentInfo.updateDisconnected(ts);
		} else {
			// we can reset this in every case if the dbagent is connected
			dbAgentsEmptySince = -1;
		}
	}

	/**
	 * @return value of the given property
	 */
	public synchronized String getProperty(String key) {
		return hostProperties.getProperty(key);
	}

	public synchronized void setHostProperties(Properties properties) {
		hostProperties.clear();
		hostProperties.putAll(properties);
	}

	/**
	 * Unregisters the SUD of the given agent, if one is registered on this host.
	 */
	public synchronized boolean unregisterAgent(AgentInfo a) {
		DEBUG_LOGGER.debugLogFormat(Level.INFO, "Unregistering Agent: %s", a);
		SUD sud = findSud(a);
		if (sud != null) {
			return unregisterSud(sud, true);
		}
		
		LOG.warning("Could not remove agent: " + a.getInstanceName() + ":" + a.getProcessId() + ", SUD not found.");
		return false;
	}

	public synchronized boolean unregisterDbAgent(AgentInfo i) {
		DEBUG_LOGGER.debugLogFormat(Level.INFO, "Unregister DbAgent: %s", i);
		// The lookup relies on DbAgentInfo.equals against a fresh instance built from the agent
		// info.
		DbAgentInfo dbAgent = findDbAgent(new DbAgentInfo(i));

		if (dbAgent != null) {
			clearAgentCounts();
			dbAgent.getAgentInfo().setConnected(false);
			dbAgent.getAgentInfo().setAgentDisconnectState(AgentDisconnectState.UNKNOWN);
			// update disconnected time
			long ts = System.currentTimeMillis();
			dbAgent.updateDisconnected(ts);
			dbAgents.add(dbAgent); //set dbAgent as disconnected
			return true;
		}

		return false; //didn't disconnect anything
	}

	protected synchronized boolean unregisterSud(SUD sud, boolean setDisconnected) {
		if (sud != null) {
			clearAgentCounts();
			sud.unregisterAgent(setDisconnected);
			// Returns whether the SUD had been connected, not whether it was found. A null SUD
			// gives false.
			return sud.getWasConnected();
		} else {
			return false;
		}
	}

	public synchronized boolean hasConnectedAgents() {

		for (List<SUD> agentSuds : sudsByAgentName.values()) {
			for (SUD sud : agentSuds) {
				if (sud.isConnected()) {
					return true;
				}
			}
		}

		for (DbAgentInfo dbAgent : dbAgents) {
			if (dbAgent.getAgentInfo().getConnected()) {
				return true;
			}
		}
		return false;
	}

	public synchronized boolean hasConnectedAgents(String systemProfileName) {

		for (List<SUD> agentSuds : sudsByAgentName.values()) {
			for (SUD sud : agentSuds) {
				if (sud.getSystemProfileName().equals(systemProfileName)) {
					if (sud.isConnected()) { //connected
						return true;
					}
				}
			}
		}

		return false;
	}

	public synchronized boolean hasMachineAgents() {

		for (List<SUD> agentSuds : sudsByAgentName.values()) {
			for (SUD sud : agentSuds) {
				PersistedAgentInfo agentInfo = sud.getAgentInfo();
				if (agentInfo != null && "host".equals(agentInfo.getProperties().getProperty("agent.subtechtype"))) {
					return true;
				}
			}
		}

		return false;
	}

	public synchronized boolean hasMachineAgents(String systemProfileName) {

		for (List<SUD> agentSuds : sudsByAgentName.values()) {
			for (SUD sud : agentSuds) {
				PersistedAgentInfo agentInfo = sud.getAgentInfo();
				if (agentInfo != null && agentInfo.getSystemProfileName().equals(systemProfileName)) {
					if ("host".equals(agentInfo.getProperties().getProperty("agent.subtechtype"))) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private SUD createSud(AgentInfo a) {
		SUD sud = new SUD(a);
		sud.updateAgentInfo(a);

		List<SUD> sudList = sudsByAgentName.get(a.getName());
		if (sudList == null) {
			sudList = new ArrayList<SUD>();
			sudsByAgentName.put(a.getName(), sudList);
		}

		sudList.add(sud);

		return sud;
	}

	/** @return the registered SUD equal to a SUD of the given agent, or null */
	/*package*/ synchronized SUD findSud(AgentInfo a) {
		SUD sud = null;
		List<SUD> sudList = sudsByAgentName.get(a.getName());
		if (sudList != null) {
			// Matches by SUD.equals against a SUD built from the agent info. The name lookup only
			// narrows the list to compare.
			int index = sudList.indexOf(new SUD(a));
			if (index > -1) {
				sud = sudList.get(index);
			}
		}
		return sud;
	}

	/** 
	 * @returns a collection of SUDs belonging to the host which have the same [base name]
	 * and whose agents are not marked connected.
	 */
	/*package*/ synchronized List<SUD> getSudsByBaseName(AgentInfo a) {
		List<SUD> candidatesForFile = new LinkedList<SUD>();

		final String baseName = stripInstanceIndex(a.getName());

		for (Map.Entry<String, List<SUD>> suds : sudsByAgentName.entrySet()) {
			String registeredName = suds.getKey();
			// startsWith is a cheap pre-filter. Stripping is still needed, so that "app" does not
			// match "apple[1]".
			if (registeredName.startsWith(baseName) && stripInstanceIndex(registeredName).equals(baseName)) {

				List<SUD> agentSuds = suds.getValue();
				if (agentSuds != null) {
					for (SUD sud : agentSuds) {
						if (!sud.isAgentMarkedConnected()) { // only consider registered SUDs of disconnected Agents
							candidatesForFile.add(sud);
						}
					}
				}
			}
		}

		return candidatesForFile;
	}

	/**
	 * Strip away the ending "[123]" and return the string so we can compare agent names.
	 */
	/*package*/ static String stripInstanceIndex(String agentInstanceName) {
		if (agentInstanceName == null || !agentInstanceName.endsWith("]")) {
			// e.g. "apache_https"
			return agentInstanceName;
		}

		int lastOpeningBracket = agentInstanceName.lastIndexOf('[');
		if (lastOpeningBracket == -1 || !isIndexSuffix(agentInstanceName, lastOpeningBracket)) {
			// e.g. "[Database] activegate"
			return agentInstanceName;
		}

		return agentInstanceName.substring(0, lastOpeningBracket);
	}

	private static boolean isIndexSuffix(String str, int start) {
		// abc[1]
		// 01234
		//    ^--- start

		if (start == 0) {
			return false;
		}

		// At least one character must sit between the brackets. For "abc[]" (length 5, start 3), 3
		// >= 3 rejects it. For "abc[1]" (length 6), 3 < 4 lets the digit loop run.
		if (start >= str.length() - 2) { 
			// >= in case there already is just [...] which is the [index suffix] - but without agent base name
			return false;
		}

		for (int i = start + 1; i < str.length() - 1; i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	@Override
	public synchronized int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (hostname == null ? 0 : hostname.hashCode());
		return result;
	}

	@Override
	public synchronized boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Host other = (Host) obj;
		if (hostname == null) {
			if (other.hostname != null) {
				return false;
			}
		} else if (!hostname.equals(other.hostname)) {
			return false;
		}
		return true;
	}

	@Override
	public synchronized String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Host [fqdn=");
		builder.append(fqdn);
		builder.append(", hostname=");
		builder.append(hostname);
		builder.append(", address=");
		builder.append(address);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Removes the expired SUDs of this host.
	 *
	 * @param maxTimeSpan maximum length of time that can elapse between SUD alerts before a SUD is deemed to have expired
	 * @return removed agents or null if none were expired
	 */
	public synchronized List<SUD> removeExpiredAgents(long maxTimeSpan) {
		List<SUD> result = null;
		for (Iterator<Map.Entry<String, List<SUD>>> i = sudsByAgentName.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, List<SUD>> entry = i.next();
			for (Iterator<SUD> j = entry.getValue().iterator(); j.hasNext();) {
				SUD sud = j.next();
				if (sud.isExpired(maxTimeSpan)) {
					DEBUG_LOGGER.debugLogFormat(Level.INFO, "Removing expired SUD: %s", sud);
					// lazy initialisation
					if (result == null) {
						result = new ArrayList<SUD>();
					}
					result.add(sud);
					j.remove();
				}
			}
			if (entry.getValue().isEmpty()) {
				i.remove();
			}
		}

		// The host is marked empty only once: the timestamp is set while it is still negative, and
		// later calls leave it alone until a register resets it to -1. If SUDs expired in this
		// pass, the expiry is assumed to lie maxTimeSpan back. Example: now = 1,000,000 and
		// maxTimeSpan = 300,000 give 700,000, so isExpired is true at once. With no SUDs removed,
		// the clock starts now and a full maxTimeSpan must pass.
		if (sudsByAgentName.isEmpty() && agentsEmptySince < 0) {
			// if all agents have expired we can consider this host dead
			if (result != null && !result.isEmpty()) {
				// try to estimate the expiration time
				agentsEmptySince = System.currentTimeMillis() - maxTimeSpan;
			} else {
				// 0 agents and 0 expired agents happenend during the last
				// cleanup cycle, so let's check again next time
				agentsEmptySince = System.currentTimeMillis();
			}
		}

		return result;
	}

	/**
	 * Removes the expired dbagents and the expired system profiles of the remaining dbagents.
	 *
	 * @param maxTimeSpan maximum length of time that can elapse between SUD alerts before a SUD is deemed to have expired
	 * @return the affected dbagents with their removed system profiles
	 */
	public synchronized Map<DbAgentInfo, Collection<String>> removeExpiredDbAgents(long maxTimeSpan) {
		Collection<DbAgentInfo> removed = new ArrayList<DbAgentInfo>();
		Map<DbAgentInfo, Collection<String>> result = new HashMap<DbAgentInfo, Collection<String>>();
		for (Iterator<DbAgentInfo> i = dbAgents.iterator(); i.hasNext();) {
			DbAgentInfo dbAgentInfo = i.next();
			// Expired system profiles are removed from every dbagent first, including one that is
			// then removed itself. A remaining dbagent appears in the result only if it lost at
			// least one profile.
			Collection<String> system_profiles = dbAgentInfo.removeExpiredSystemProfiles(maxTimeSpan);
			if (dbAgentInfo.isExpired(maxTimeSpan)) {
				DEBUG_LOGGER.debugLogFormat(Level.INFO, "Removing expired DbAgent: %s", dbAgentInfo);
				result.put(dbAgentInfo, system_profiles);
				removed.add(dbAgentInfo);
				i.remove();
			} else {
				if (!system_profiles.isEmpty()) {
					result.put(dbAgentInfo, system_profiles);
				}
			}
		}

		// Same rule as for SUDs, with the branches in reverse order. An empty set with nothing
		// removed in this pass starts the clock now; removed dbagents push it maxTimeSpan into the
		// past.
		if (dbAgents.isEmpty() && dbAgentsEmptySince < 0) {
			// if all dbagents have expired we can consider this host dead
			if (removed.isEmpty()) {
				dbAgentsEmptySince = System.currentTimeMillis();
			} else {
				// try to estimate the expiration time
				dbAgentsEmptySince = System.currentTimeMillis() - maxTimeSpan;
			}
		}

		return result;
	}

	/**
	 * We decide whether all agents (both dbagents and agents/suds) are expired and then the host is consequently expired
	 * based on their expiration time estimate.
	 *
	 * @param maxTimeSpan maximum length of time that can elapse between SUD or dbagent alerts before a SUD or dbagent is deemed to have expired
	 * @return true if the host is expired regarding agents and dbagents
	 */
	public synchronized boolean isExpired(long maxTimeSpan) {
		// The -1 "not tested" marker never counts here, because only a positive timestamp passes.
		// The SUD clock only decides when no dbagents are held, and the dbagent clock only when no
		// SUDs are held. Example: with agentsEmptySince = now - maxTimeSpan, as set by
		// removeExpiredAgents after real expirations, the host counts as expired on the very next
		// check.
		if (agentsEmptySince > 0 && dbAgents.isEmpty()) {
			// only if we have no agents registered at all
			return (agentsEmptySince + maxTimeSpan <= System.currentTimeMillis());
		} else if (dbAgentsEmptySince > 0 && sudsByAgentName.isEmpty()) {
			// only if we have no dbagents registerd at all
			return (dbAgentsEmptySince + maxTimeSpan <= System.currentTimeMillis());
		}
		return false;
	}

	public synchronized HostState getAvailabilityState() {
		// Without any SUD the host reports disconnected, whatever dbagents it holds. One connected
		// SUD is enough for host_connected.
		if (sudsByAgentName.size() == 0) return HostState.host_disconnected;

		// Check whether we have a connected agent at any profile
		boolean hasConnectedCollectors = false;
		boolean hasAgentsDisconnected = false;
		for (Map.Entry<String, List<SUD>> entry : sudsByAgentName.entrySet()) {
			for (SUD sud : entry.getValue()) {
				if (sud.isConnected()) return HostState.host_connected;
				if (sud.isCollectorConnected()) hasConnectedCollectors = true;
				// The flag is set when the agent still carries its connected mark while the SUD is
				// not connected.
				if (sud.isAgentMarkedConnected()) hasAgentsDisconnected = true;
			}
		}

		// No connected agents... lets check dbagents
		for (DbAgentInfo dbAgentInfo : dbAgents) {
			if (dbAgentInfo.isCollectorConnected()) hasConnectedCollectors = true;
			if (dbAgentInfo.getAgentInfo().getConnected()) hasAgentsDisconnected = true;
		}

		// And report most probable status
		if (hasConnectedCollectors) return HostState.host_disconnected;
		if (hasAgentsDisconnected) return HostState.host_disconnected_no_collectors_but_agents;
		return HostState.host_disconnected;
	}

	private void addDbAgent(DbAgentInfo dbAgentInfo) {
		dbAgents.add(dbAgentInfo);
	}

	public synchronized Collection<DbAgentInfo> getDbAgents() {
		// Unlike the other getters, this returns the internal set itself, not a copy.
		return dbAgents;
	}

	public synchronized void removeDbAgentsByName(String dbAgentName) {
		for (Iterator<DbAgentInfo> i = dbAgents.iterator(); i.hasNext();) {
			if (i.next().getDbAgentName().equals(dbAgentName))
				i.remove();
		}
	}

	public synchronized boolean addSystemProfileToDbAgent(DbAgentInfo dbAgentInfo, String systemProfileName) {
		DbAgentInfo foundDbAgentInfo = findDbAgent(dbAgentInfo);
		if (foundDbAgentInfo == null) {
			// Throttled, so repeated lookups for an unknown dbagent do not flood the log.
			LogUtil.logThrottledErrorMessage(LOG, Level.WARNING, lastThrottleTime, "no db agent found for " + dbAgentInfo + " cannot add systemprofile: " + systemProfileName);
			return false;
		}
		foundDbAgentInfo.addSystemProfile(systemProfileName, System.currentTimeMillis());
		return true;
	}

	private DbAgentInfo findDbAgent(DbAgentInfo dbAgentInfo) {
		for (DbAgentInfo dbAgentInfoFromList : dbAgents) {
			if (dbAgentInfo.equals(dbAgentInfoFromList))
				return dbAgentInfoFromList;
		}
		return null;
	}

}
