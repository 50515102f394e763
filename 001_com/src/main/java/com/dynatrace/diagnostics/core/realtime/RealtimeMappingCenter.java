package com.dynatrace.diagnostics.core.realtime;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.incidents.TransactionReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.Cache;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.dynatrace.diagnostics.util.modern.watchdog.WatchDog;
import com.dynatrace.diagnostics.util.modern.watchdog.WatchDogNotificationType;
import com.dynatrace.diagnostics.util.threads.CpuSelfMonitoring;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom2.JDOMException;

/**
 * Class tracks combination of business transactions and agents. The tracked mapping is updated based on
 * purepaths passed in.
 *
 * Mapping is stored in a map with the following hierarchy: profile -> applicationName -> businesstransaction -> agent
 *
 * The mapping is continuously limited. Maps of the transactions and agents are going to have a maximum size. A
 * cleanup thread will finally remove agents from mappings which have not been updated for an hour (configurable).
 *
 */
class RealtimeMappingCenter {

	/**
	 * persist and restore take the File from the caller and do not read this constant.
	 */
	public static final String PERSISTENCE_FILE_NAME = "realtimemappingcenter.xml";

	// is turned on to log duration of persist and restore operations
	private static final DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenter", false);



	/**
	 * Upper bound on transactions kept per application map. A non-numeric property value makes
	 * parseInt throw, and the class then fails to initialize.
	 */
	private static final int transactionCacheSize = Integer.parseInt(System.getProperty(
			"com.dynatrace.diagnostics.realtime.mapping.transaction.cachesize", "16384"));

	/**
	 * Upper bound on agents kept per transaction map. It applies to real transactions and to the
	 * placeholder entry alike.
	 */
	private static final int agentCacheSize = Integer.parseInt(System.getProperty(
			"com.dynatrace.diagnostics.realtime.mapping.agent.cachesize", "1024"));

	// how often the cleanup/timeout thread wakes to remove stale entries (1 minute)
	private static final long cleanupIntervalMs = 1000L * Integer.parseInt(System.getProperty(
			"com.dynatrace.diagnostics.realtime.mapping.cleanupIntervalSec", "60"));

	// how long an agent might have disappeared until his mapping will be removed (60 minutes)
	private static final long timeoutMs = 1000L * 60 * Integer.parseInt(System.getProperty(
			"com.dynatrace.diagnostics.realtime.mapping.timeoutMin", "60"));

	// toggle additional debugging
	private static final boolean debugEnabled = Boolean.parseBoolean(System.getProperty(
			"com.dynatrace.diagnostics.realtime.mapping.debug", "false"));

	// service timer name to identify it in watchdog
	private static final String CLEANUP_TIMER_NAME = "RtaMappingCleanupTaskTimer";

	private final Logger logger = Logger.getLogger(getClass().getName());

	// lookup keys used for reverse matching
	private final TransactionKey transactionLookupKey = new TransactionKey(new BusinessTransactionData());

	/**
	 * Reused for every agent probe in mapPath, so no key is allocated per lookup. The -1 timestamp
	 * does not matter, because equals and hashCode use only name and host. It must only be touched
	 * under the write lock and never be stored in a map.
	 */
	private final AgentKey agentLookupKey = new AgentKey(new AgentRecord(), -1);

	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Nesting is system name -> application name -> transaction -> agent. The innermost map holds
	 * each AgentKey as both key and value. The value carries the lastSeen timestamp that
	 * CleanupTask checks. Every access goes through lock.
	 */
	private final Map<String, Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>>> mappings;
	private static final String PLACEHOLDER_NAME = "-";
	/**
	 * Stands in for paths without business transactions. Null splittings hash to 0 and equal only
	 * null. Any TransactionKey named "-" with null splittings is therefore treated as this entry
	 * and left out of the transaction queries.
	 */
	private static final TransactionKey placeholderTransactionKey = new TransactionKey(PLACEHOLDER_NAME, null);
	private final WatchDog watchDog;
	private final Timer cleanupTimer;
	private final TimestampProvider timestampProvider;

	/**
	 * watchDogTimeoutMs is only used when cleanup is enabled and a watchdog is given. The only
	 * ping comes from CleanupTask, once per cleanupIntervalMs, so the timeout needs to be longer
	 * than that interval.
	 */
	public RealtimeMappingCenter(final TimestampProvider timestampProvider, final WatchDog watchDog,
			final long watchDogTimeoutMs, final boolean cleanupEnabled) {

		this.timestampProvider = timestampProvider;
		this.watchDog = watchDog;

		// Top Level Lookup by system name.
		this.mappings = new HashMap<String, Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>>>(16);

		if (cleanupEnabled) {
			// Daemon thread, so the timer does not keep the JVM alive. The first run comes one
			// full interval after construction.
			this.cleanupTimer = new Timer(CLEANUP_TIMER_NAME, true);
			this.cleanupTimer.schedule(new CleanupTask(), cleanupIntervalMs, cleanupIntervalMs);

			if (this.watchDog != null) {
				this.watchDog.register(this.cleanupTimer, WatchDogNotificationType.EXIT23, watchDogTimeoutMs);
			}
		} else {
			this.cleanupTimer = null;
		}
	}

	/**
	 * Adds paths to the mapping
	 *
	 * @param entries
	 */
	public void addEntries(List<PathSampler.PathEntry2> entries) {

		this.lock.writeLock().lock();
		try {
			for (PathSampler.PathEntry2 entry : entries) {
				mapPath(entry.getSystemId(), entry.getPath());
			}
		} finally {
			this.lock.writeLock().unlock();
		}
	}

	/**
	 * Adds a single executionpath to the mapping table
	 *
	 * @param systemName
	 * @param currentPath
	 */
	void addPath(final String systemName, final ProcessibleRootExecPath currentPath) {

		this.lock.writeLock().lock();
		try {
			mapPath(systemName, currentPath);
		} finally {
			this.lock.writeLock().unlock();
		}
	}

	/**
	 * Adds a path to the mapping: every path reported enumerates applications, business transactions and agents.
	 * Caller must hold the write lock.
	 *
	 */
	@SuppressWarnings("unchecked")
	private void mapPath(final String systemName, final ProcessibleRootExecPath currentPath) {

		// cache the end time of the path
		final long purePathTime = currentPath.getPurePathEndTime();

		// try to lookup a mapping for the current system
		Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>> profileMap = this.mappings.get(systemName);
		// Missing system and application levels are created on demand, so the nested maps never
		// hold null values.
		if (profileMap == null) {
			profileMap = new HashMap<String, Map<TransactionKey, Map<AgentKey, AgentKey>>>(64);
			this.mappings.put(systemName, profileMap);
		}

		final String applicationName = ApplicationNameBeautifier.getApplicationName(currentPath);
		// Checked only when assertions are enabled.
		assert applicationName != null;

		// look for an existing key, if no key was found, store the new one in the map
		Map<TransactionKey, Map<AgentKey, AgentKey>> applicationMap = profileMap.get(applicationName);
		if (applicationMap == null) {
			// Per-application transaction map, bounded by transactionCacheSize (default 16384).
			applicationMap = Cache.newLeastRecentlyInsertedCache(1024, transactionCacheSize);
			profileMap.put(applicationName, applicationMap);
		}

		// create a list of all involved agents to be reused for all transactions in the pure path
		final ServerAgentRecord[] involvedAgents = currentPath.getInvolvedAgents();
		assert involvedAgents != null;

		// initialize transaction agent tracking map
		final int agentCount = involvedAgents.length;
		// Removes duplicate agents within one path: entries with equal name and host share a
		// single AgentKey. The same instances are then put into every transaction map of this
		// path.
		final Map<AgentKey, AgentKey> involvedAgentKeys = new HashMap<AgentKey, AgentKey>(agentCount);

		// initialize the agent keys. reuse existing keys for performance optimization.
		for (int j = 0; j < agentCount; ++j) {
			final AgentRecord agent = involvedAgents[j];
			// Null entries in the involved-agent array are skipped.
			if (agent != null) {
				this.agentLookupKey.updateFrom(agent);

				AgentKey agentKey = involvedAgentKeys.get(this.agentLookupKey);
				if (agentKey == null) {
					agentKey = new AgentKey(agent, purePathTime);
					involvedAgentKeys.put(agentKey, agentKey);
				}
				// Every key here gets the same purePathTime. Stored as the map value, it becomes
				// the timestamp CleanupTask compares against timeoutMs.
				agentKey.setLastSeen(purePathTime);
			}
		}

		final List<BusinessTransactionData> businessTransactionDataList = currentPath.getBusinessTransactionsDirect();
		// A null or empty transaction list still records the agents, under
		// placeholderTransactionKey, so they show up in getAgentNames.
		if (businessTransactionDataList == null || businessTransactionDataList.isEmpty()) {

			// paths without transactions are stored under the placeholder transaction key
			Map<AgentKey, AgentKey> transactionMap = applicationMap.get(placeholderTransactionKey);
			if (transactionMap == null) {
				transactionMap = Cache.newLeastRecentlyInsertedCache(16, agentCacheSize);
				applicationMap.put(placeholderTransactionKey, transactionMap);
			}
			// Map.put replaces the value for an existing key, so an agent seen again gets the
			// fresh AgentKey carrying the current lastSeen. This is why CleanupTask reads the
			// value and not the key.
			transactionMap.putAll(involvedAgentKeys);
		} else {
			for (int j = 0, bTxCount = businessTransactionDataList.size(); j < bTxCount; ++j) {
				final BusinessTransactionData currentBusinessTransaction = (businessTransactionDataList.get(j));
				if (currentBusinessTransaction != null) {

					// reuse the transaction lookup key by updating its references
					this.transactionLookupKey.updateFrom(currentBusinessTransaction);

					// for each transaction store the mapping to agents
					Map<AgentKey, AgentKey> transactionMap = applicationMap.get(this.transactionLookupKey);
					if (transactionMap == null) {
						// create a new transaction key, otherwise the lookup key would be stored as key
						final TransactionKey transactionKey = new TransactionKey(currentBusinessTransaction);
						transactionMap = Cache.newLeastRecentlyInsertedCache(16, agentCacheSize);
						applicationMap.put(transactionKey, transactionMap);
					}
					// Same refresh as for the placeholder: agents already present get this path's
					// timestamp.
					transactionMap.putAll(involvedAgentKeys);
				}
			}
		}
	}

	/**
	 * Stops and cleans up the map cleanup timer
	 */
	public void stopCleanup() {
		// Does nothing when cleanup was disabled in the constructor.
		if (this.cleanupTimer != null) {
			if (this.watchDog != null) {
				// Unregistered first, so the watchdog stops expecting pings before the timer goes
				// quiet.
				this.watchDog.unregister(this.cleanupTimer);
			}
			// cancel lets a CleanupTask that is already running finish. purge then drops the
			// cancelled task from the timer queue.
			this.cleanupTimer.cancel();
			this.cleanupTimer.purge();
		}
	}

	/**
	 * Erases all current mapping information.
	 */
	public void clear() {
		this.lock.writeLock().lock();
		try {
			this.mappings.clear();
		} finally {
			this.lock.writeLock().unlock();
		}
	}

	/**
	 * Lookup all system names for which mappings exist.
	 *
	 * @return a list containing a copy of all stored systemNames
	 */
	public List<String> getSystemNames() {
		this.lock.readLock().lock();
		try {
			if (this.mappings == null || this.mappings.isEmpty()) {
				return Collections.emptyList();
			}
			// Returns a copy, so callers can iterate after the read lock is released.
			return new ArrayList<String>(this.mappings.keySet());
		} finally {
			this.lock.readLock().unlock();
		}
	}

	/**
	 * Lookup all application names for the desired systems.
	 *
	 * @param systemNames
	 * @return hash map of list of application names for each desired system
	 */
	public Map<String, List<String>> getApplicationNames(final List<String> systemNames) {
		// Null or empty input returns an immutable empty map.
		if (systemNames == null || systemNames.isEmpty()) {
			return Collections.emptyMap();
		}

		final int size = systemNames.size();
		final Map<String, List<String>> applicationNames = new HashMap<String, List<String>>(size);

		this.lock.readLock().lock();
		try {
			for (int i = 0; i < size; ++i) {
				final String systemName = systemNames.get(i);
				// Null names and unknown systems are skipped. They get no entry in the result, not
				// an empty list.
				if (systemName != null) {
					final Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>> systemMap = this.mappings
							.get(systemName);
					if (systemMap != null) {
						applicationNames.put(systemName, new ArrayList<String>(systemMap.keySet()));
					}
				}
			}
		} finally {
			this.lock.readLock().unlock();
		}

		return applicationNames;
	}

	/**
	 * Lookups all available transactions for the desired system names.
	 *
	 * @param systemNames
	 *            the list of system names to lookup
	 *
	 * @return a hash map containing a list of transaction names for each present system name
	 */
	public Map<String, Map<String, List<TransactionReference>>> getTransactionNames(final List<String> systemNames) {
		if (systemNames == null || systemNames.isEmpty()) {
			return Collections.emptyMap();
		}

		final int size = systemNames.size();
		final Map<String, Map<String, List<TransactionReference>>> transactionForApplications = new HashMap<String, Map<String, List<TransactionReference>>>(
				size);

		this.lock.readLock().lock();
		try {
			for (int i = 0; i < size; ++i) {
				final String systemName = systemNames.get(i);
				if (systemName != null) {
					final Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>> systemMap = this.mappings
							.get(systemName);
					if (systemMap == null) {
						continue;
					}
					final Set<Entry<String, Map<TransactionKey, Map<AgentKey, AgentKey>>>> applications = systemMap
							.entrySet();

					final Map<String, List<TransactionReference>> transactionNames = new HashMap<String, List<TransactionReference>>(
							applications.size());
					for (final Entry<String, Map<TransactionKey, Map<AgentKey, AgentKey>>> application : applications) {
						final String applicationName = application.getKey();
						final Map<TransactionKey, Map<AgentKey, AgentKey>> transactions = application.getValue();
						final Set<TransactionKey> keys = transactions.keySet();
						final List<TransactionReference> transactionReferences = new ArrayList<TransactionReference>(
								keys.size());
						for (final TransactionKey transactionKey : keys) {
							// The placeholder is left out. An application seen only in paths
							// without transactions gets an empty list.
							if (transactionKey.equals(placeholderTransactionKey)) {
								continue;
							}
							transactionReferences.add(transactionKey.toTransactionReference());
						}
						transactionNames.put(applicationName, transactionReferences);
					}

					transactionForApplications.put(systemName, transactionNames);
				}
			}
		} finally {
			this.lock.readLock().unlock();
		}

		return transactionForApplications;
	}

	/**
	 * Looks up all agents that were referenced by the desired system names.
	 *
	 * @param systemNames
	 *
	 * @return a map of referenced agents. data structure: HashMap(String system,
	 *         HashMap(String application, HashMap(TransactionReference tr, List(Agentreference)))).
	 */
	public Map<String, Map<String, Map<TransactionReference, List<AgentReference>>>> getAgentNames(
			final List<String> systemNames) {
		if (systemNames == null || systemNames.isEmpty()) {
			return Collections.emptyMap();
		}

		final int size = systemNames.size();
		final Map<String, Map<String, Map<TransactionReference, List<AgentReference>>>> agentsForApplications = new HashMap<String, Map<String, Map<TransactionReference, List<AgentReference>>>>(
				size);

		this.lock.readLock().lock();
		try {
			for (int i = 0; i < size; ++i) {
				final String systemName = systemNames.get(i);
				if (systemName != null) {
					final Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>> systemMap = this.mappings
							.get(systemName);
					if (systemMap != null) {
						final Set<Entry<String, Map<TransactionKey, Map<AgentKey, AgentKey>>>> applications = systemMap
								.entrySet();

						final Map<String, Map<TransactionReference, List<AgentReference>>> agentNames = new HashMap<String, Map<TransactionReference, List<AgentReference>>>(
								applications.size());
						for (final Entry<String, Map<TransactionKey, Map<AgentKey, AgentKey>>> localEntry : applications) {
							final String applicationName = localEntry.getKey();

							final Set<Entry<TransactionKey, Map<AgentKey, AgentKey>>> transactions = localEntry
									.getValue().entrySet();
							final Map<TransactionReference, List<AgentReference>> agents = new HashMap<TransactionReference, List<AgentReference>>(
									transactions.size());
							// There is no placeholder filter here. Paths without transactions
							// appear as a transaction reference named "-" with null splittings.
							for (Entry<TransactionKey, Map<AgentKey, AgentKey>> localEntry2 : transactions) {
								final TransactionKey transactionKey = localEntry2.getKey();
								final TransactionReference txRef = transactionKey.toTransactionReference();

								final Map<AgentKey, AgentKey> agentsForTransaction = localEntry2.getValue();

								final Set<AgentKey> agentEntries = agentsForTransaction.keySet();
								final List<AgentReference> agentRefs = new ArrayList<AgentReference>(agentEntries.size());
								for (final AgentKey agentKey : agentEntries) {
									agentRefs.add(agentKey.toAgentReference());
								}

								agents.put(txRef, agentRefs);
							}

							agentNames.put(applicationName, agents);
						}
						agentsForApplications.put(systemName, agentNames);
					}
				}
			}
		} finally {
			this.lock.readLock().unlock();
		}

		return agentsForApplications;
	}

	/**
	 * Looks up transactions for a desired <systemName, applicationName> pair.
	 *
	 * @param systemName
	 * @param applicationName
	 *
	 * @return a list of transactions or empty list if none were found.
	 */
	public List<TransactionReference> getTransactionList(final String systemName, final String applicationName) {
		if ((systemName == null) || (applicationName == null)) {
			return Collections.emptyList();
		}

		final List<TransactionReference> transactions = new ArrayList<TransactionReference>(64);

		this.lock.readLock().lock();
		try {
			final Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>> systemMap = this.mappings.get(systemName);
			if (systemMap == null || systemMap.isEmpty()) {
				// The empty results are immutable, unlike the ArrayList returned when entries are
				// found.
				return Collections.emptyList();
			}

			final Map<TransactionKey, Map<AgentKey, AgentKey>> applicationMap = systemMap.get(applicationName);
			if (applicationMap == null || applicationMap.isEmpty()) {
				return Collections.emptyList();
			}

			final Set<TransactionKey> transactionKeys = applicationMap.keySet();
			for (final TransactionKey transactionKey : transactionKeys) {
				if (transactionKey.equals(placeholderTransactionKey)) {
					continue;
				}
				transactions.add(transactionKey.toTransactionReference());
			}
		} finally {
			this.lock.readLock().unlock();
		}

		return transactions;
	}

	/**
	 * Looks up agents by transaction for a desired <systemName, applicationName> pair.
	 *
	 * @param systemName
	 * @param applicationName
	 * @return returns a map containing a set of used agents per transaction or an empty map if none were found.
	 */
	public Map<TransactionReference, List<AgentReference>> getAgentsByTransaction(final String systemName,
			final String applicationName) {
		if ((systemName == null) || (applicationName == null)) {
			return Collections.emptyMap();
		}

		final Map<TransactionReference, List<AgentReference>> agentsByTransaction = new HashMap<TransactionReference, List<AgentReference>>(
				64);

		this.lock.readLock().lock();
		try {
			final Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>> systemMap = this.mappings.get(systemName);
			if (systemMap == null || systemMap.isEmpty()) {
				return Collections.emptyMap();
			}

			final Map<TransactionKey, Map<AgentKey, AgentKey>> applicationMap = systemMap.get(applicationName);
			if (applicationMap == null || applicationMap.isEmpty()) {
				return Collections.emptyMap();
			}

			final Set<Entry<TransactionKey, Map<AgentKey, AgentKey>>> applicationMapEntries = applicationMap.entrySet();
			for (final Entry<TransactionKey, Map<AgentKey, AgentKey>> applicationMapEntry : applicationMapEntries) {
				if (applicationMapEntry.getKey().equals(placeholderTransactionKey)) {
					continue;
				}

				final TransactionReference transactionRef = applicationMapEntry.getKey().toTransactionReference();
				final Set<AgentKey> agentKeys = applicationMapEntry.getValue().keySet();
				final List<AgentReference> agents = new ArrayList<AgentReference>(agentKeys.size());
				for (final AgentKey agentKey : agentKeys) {
					agents.add(agentKey.toAgentReference());
				}

				agentsByTransaction.put(transactionRef, agents);
			}
		} finally {
			this.lock.readLock().unlock();
		}

		return agentsByTransaction;
	}

	/**
	 * Looks up agent names for a desired transaction within a <systemName, applicationName> pair.
	 *
	 * @param systemName
	 * @param applicationName
	 * @param transactionReference
	 * @return returns a list of agents or an empty list if none were found.
	 */
	public List<AgentReference> getAgentReferences(final String systemName, final String applicationName,
			final TransactionReference transactionReference) {
		if ((systemName == null) || (applicationName == null)) {
			return Collections.emptyList();
		}

		this.lock.readLock().lock();
		try {
			final Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>> systemMap = this.mappings.get(systemName);
			if (systemMap == null || systemMap.isEmpty()) {
				return Collections.emptyList();
			}

			final Map<TransactionKey, Map<AgentKey, AgentKey>> applicationMap = systemMap.get(applicationName);
			if (applicationMap == null || applicationMap.isEmpty()) {
				return Collections.emptyList();
			}

			// transactionReference must not be null. A fresh key is built instead of using
			// transactionLookupKey, because only the read lock is held and other readers may run
			// at the same time. Name and splittings must match element by element.
			Map<AgentKey, AgentKey> agentMap = applicationMap.get(new TransactionKey(transactionReference.getName(),
					transactionReference.getSplittings()));
			if ((agentMap == null) || agentMap.isEmpty()) {
				return Collections.emptyList();
			}

			Set<AgentKey> keys = agentMap.keySet();
			List<AgentReference> list = new ArrayList<AgentReference>(keys.size());
			for (AgentKey agentKey : keys) {
				list.add(agentKey.toAgentReference());
			}

			return list;
		} finally {
			this.lock.readLock().unlock();
		}
	}

	/**
	 * A key for retrieving agents from the third column in the matrix, it serves as key for most recent agent
	 * timestamps as well. Hashcode and equals will be calculated by consisting of name and host.
	 *
	 */
	private static final class AgentKey {

		/**
		 * Used in hashCode and equals. Once a key sits in a map these fields must not change, or
		 * the entry can no longer be found. Only agentLookupKey is updated after construction.
		 */
		private String agentName;
		private String hostName;

		/**
		 * Most recent time this agent has been seen
		 */
		private long lastSeen = -1;

		/**
		 * Constructs a new Agentkey
		 *
		 * @param agent
		 * @param lastSeen
		 */
		public AgentKey(final AgentRecord agent, final long lastSeen) {
			updateFrom(agent);
			this.lastSeen = lastSeen;
		}

		/**
		 * Constructs a new Agentkey
		 *
		 * @param agentName
		 * @param hostName
		 */
		public AgentKey(final String agentName, final String hostName) {
			// This constructor leaves lastSeen at -1, which CleanupTask treats as older than any
			// timeout.
			this.agentName = intern(agentName);
			this.hostName = intern(hostName);
		}

		public void updateFrom(final AgentRecord agent) {
			// intern makes repeated agent and host names share one String instance across the many
			// keys that hold them.
			this.agentName = intern(agent.getName());
			this.hostName = intern(agent.getHostName());
		}

		public long getLastSeen() {
			return this.lastSeen;
		}

		public void setLastSeen(long lastSeen) {
			this.lastSeen = lastSeen;
		}

		public AgentReference toAgentReference() {
			return new AgentReference(agentName, hostName);
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((hostName == null) ? 0 : hostName.hashCode());
			result = prime * result + ((agentName == null) ? 0 : agentName.hashCode());
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			AgentKey other = (AgentKey) obj;
			if (hostName == null) {
				if (other.hostName != null) {
					return false;
				}
			} else if (!hostName.equals(other.hostName)) {
				return false;
			}
			if (agentName == null) {
				if (other.agentName != null) {
					return false;
				}
			} else if (!agentName.equals(other.agentName)) {
				return false;
			}
			return true;
		}

		private String intern(String string) {
			return string == null ? null : string.intern();
		}
	}

	/**
	 * A key for retrieving transactions from the second column in the matrix. Hashcode and equals will be calculated by
	 * consisting of name and splittings.
	 *
	 */
	private static final class TransactionKey {

		/**
		 * Same rule as AgentKey: hashCode and equals depend on these fields, so a key stored in a
		 * map must never be updated. Only transactionLookupKey is.
		 */
		private String transactionName;
		private String[] splittings;

		/**
		 * Constructs a new transaction key from a transaction record.
		 *
		 * @param transactionRecord
		 *            containing name and splittings.
		 */
		public TransactionKey(final BusinessTransactionData transactionRecord) {
			updateFrom(transactionRecord);
		}

		/**
		 * Constructs a new transaction key
		 *
		 * @param transactionName
		 * @param splittings
		 */
		public TransactionKey(final String transactionName, final String[] splittings) {
			this.transactionName = transactionName;
			this.splittings = splittings;
		}

		public void updateFrom(final BusinessTransactionData transactionRecord) {
			this.transactionName = transactionRecord.getName();
			this.splittings = transactionRecord.getSplittings();
		}

		public TransactionReference toTransactionReference() {
			return new TransactionReference(this.transactionName, this.splittings);
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((transactionName == null) ? 0 : transactionName.hashCode());
			// Arrays.hashCode and Arrays.equals compare splittings by content. A null array equals
			// only null, never an empty array.
			result = prime * result + Arrays.hashCode(splittings);
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			TransactionKey other = (TransactionKey) obj;
			if (transactionName == null) {
				if (other.transactionName != null) {
					return false;
				}
			} else if (!transactionName.equals(other.transactionName)) {
				return false;
			}
			if (!Arrays.equals(splittings, other.splittings)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Cleanup task. Runs on the cleanup timer and periodically removes stale entries from the mapping.
	 *
	 */
	class CleanupTask extends TimerTask {

		@Override
		public void run() {
			// make sure that the cpu self monitoring is aware of the rta timer
			CpuSelfMonitoring.registerThread("Realtime Analysis");
			// frequently ping the watchdog
			if (RealtimeMappingCenter.this.watchDog != null) {
				// The ping comes before the write lock is taken, so waiting for a long addEntries
				// batch does not delay it.
				RealtimeMappingCenter.this.watchDog.ping();
			}

			// The write lock is needed because entries are removed. It blocks mapPath and all
			// readers for the whole sweep.
			RealtimeMappingCenter.this.lock.writeLock().lock();
			try {
				// removed items counters required for various debugging purposes
				int systemProfileCount = 0;
				int applicationCount = 0;
				int transactionCount = 0;
				int agentCount = 0;

				// current time
				final long now = RealtimeMappingCenter.this.timestampProvider.getCurrentTimestamp();

				// 1st level iterates over profiles, removes the entry if no applications were present
				for (Iterator<Entry<String, Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>>>> system = RealtimeMappingCenter.this.mappings
						.entrySet().iterator(); system.hasNext();) {
					// Removal goes through the iterators, which avoids
					// ConcurrentModificationException while walking the nested maps. Levels empty
					// from the bottom up, so a parent is dropped in the same sweep as its last
					// child.
					final Set<Entry<String, Map<TransactionKey, Map<AgentKey, AgentKey>>>> applications = system
							.next()
							.getValue()
							.entrySet();

					// 2nd level iterates over applications, removes the entry if no transactions were present
					for (Iterator<Entry<String, Map<TransactionKey, Map<AgentKey, AgentKey>>>> application = applications
							.iterator(); application.hasNext();) {
						final Set<Entry<TransactionKey, Map<AgentKey, AgentKey>>> transactions = application.next()
								.getValue()
								.entrySet();

						// 3rd level iterates over transactions, removes the entry if no agents were present
						for (Iterator<Entry<TransactionKey, Map<AgentKey, AgentKey>>> transaction = transactions
								.iterator(); transaction.hasNext();) {
							final Set<Entry<AgentKey, AgentKey>> agents = transaction.next().getValue().entrySet();

							// 4th level iterates over agents, removes stale ones
							for (Iterator<Entry<AgentKey, AgentKey>> agent = agents.iterator(); agent.hasNext();) {
								final Entry<AgentKey, AgentKey> currentAgent = agent.next();

								// compare now - most recent time agent was seen with timeout,
								// if it was seen too long ago, remove it from the mapping.
								if (now - currentAgent.getValue().getLastSeen() > timeoutMs) {
									// Example: with the default 3,600,000 ms timeout, an agent
									// last seen at t is removed on the first run where now exceeds
									// t + 3,600,000. An entry with lastSeen -1 goes on the first
									// run unless a path refreshes it.
									agent.remove();
									++agentCount;
								}
							}

							// if no more agents were present, remove the transaction
							if (agents.isEmpty()) {
								transaction.remove();
								++transactionCount;
							}
						}

						// if no more transactions were present, remove the application
						if (transactions.isEmpty()) {
							application.remove();
							++applicationCount;
						}
					}

					// if no more applications were present, remove the system
					if (applications.isEmpty()) {
						system.remove();
						++systemProfileCount;
					}
				}

				// in debug mode also time the removal of stale entries
				if (debugEnabled) {
					RealtimeMappingCenter.this.logger.log(Level.INFO,
							"rta mapping removal " + (System.currentTimeMillis() - now)
							+ "ms. agents: " + agentCount
							+ " transactions: " + transactionCount
							+ " applications: " + applicationCount
							+ " profiles: " + systemProfileCount);
				}

			} catch (Exception e) {
				// Catching here keeps the timer alive: an exception escaping TimerTask.run cancels
				// a java.util.Timer, and no further cleanup would run. The lock is still released
				// in finally.
				if (RealtimeMappingCenter.this.logger.isLoggable(Level.WARNING)) {
					RealtimeMappingCenter.this.logger.log(Level.WARNING, "Failed to run CleanupTask", e);
				}
				if (RealtimeMappingCenter.this.logger.isLoggable(Level.FINE)) {
					RealtimeMappingCenter.this.logger.log(Level.FINE, ExceptionHelper.stackTraceToString(e));
				}
			} finally {
				RealtimeMappingCenter.this.lock.writeLock().unlock();
			}
		}
	}

	/**
	 * Creates a hierarchy of mementos, containing the whole map.
	 *
	 * @param file
	 */
	@SuppressWarnings("rawtypes")
	public void persist(File file) {
		long ts = System.currentTimeMillis();
		if (debugFlag.getValue()) {
			this.logger.info("persisting realtime analyis mapping center center data ...");
		}
		try {
			MementoInterface m = new GenericMemento("realtimemappingcenter");
			// The write lock is held only while the memento tree is built. The file is written
			// after unlocking, so disk I/O does not block mapPath.
			this.lock.writeLock().lock(); // first lock, then persist
			try {
				for (Entry<String, Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>>> entry : this.mappings
						.entrySet()) {
					MementoInterface spm = m.createChild("systemprofile");
					spm.putString("name", entry.getKey());
					for (Entry<String, Map<TransactionKey, Map<AgentKey, AgentKey>>> entry2 : entry.getValue()
							.entrySet()) {
						MementoInterface am = spm.createChild("application");
						am.putString("name", entry2.getKey());
						for (Entry<TransactionKey, Map<AgentKey, AgentKey>> entry3 : entry2.getValue().entrySet()) {
							MementoInterface tm = am.createChild("transaction");
							tm.putString("name", entry3.getKey().transactionName);
							// Null splittings write no children. An empty array also writes none,
							// and restore turns both into null.
							if (entry3.getKey().splittings != null) {
								for (String s : entry3.getKey().splittings) {
									MementoInterface sm = tm.createChild("splitting");
									sm.putString("name", s);
								}
							}
							for (Entry<AgentKey, AgentKey> entry4 : entry3.getValue().entrySet()) {
								MementoInterface ag = tm.createChild("agent");
								ag.putString("name", entry4.getKey().agentName);
								ag.putString("host", entry4.getKey().hostName);
							}
						}
					}
				}
			} catch (Exception e) {
				// A failure while building is logged, and the partly built memento is still
				// serialized below.
				if (this.logger.isLoggable(Level.WARNING)) {
					this.logger.log(Level.WARNING, "Failed to run CleanupTask", e);
				}
				if (this.logger.isLoggable(Level.FINE)) {
					this.logger.log(Level.FINE, ExceptionHelper.stackTraceToString(e));
				}
			} finally {
				this.lock.writeLock().unlock();
			}
			XMLMementoSerializer ser = new XMLMementoSerializer();
			ser.serialize(file, "dynatrace", null, new MementoInterface[] { m });
		} catch (IOException e) {
			this.logger.warning("cannot write persistence file " + ExceptionHelper.stackTraceToString(e));
		}
		if (debugFlag.getValue()) {
			this.logger.info("persisting took " + (System.currentTimeMillis() - ts) + " ms.");
		}
	}

	/**
	 * Loads the whole map from a set of mementos.
	 *
	 * @param instancesFile
	 */
	public void restore(File instancesFile) {
		if (debugFlag.getValue()) {
			this.logger.info("reading persisted realtime analyis mapping center data ...");
		}
		long ts = System.currentTimeMillis();

		// A missing file is only logged here. Opening it then throws FileNotFoundException, an
		// IOException, so the mapping ends up empty.
		if (instancesFile.exists() == false) {
			this.logger.info("persisted data (" + instancesFile
					+ ") not found, starting with empty realtime analyis mapping center.");
		}

		// Built outside the lock and swapped in at the end, so parsing does not block mapPath or
		// readers.
		Map<String, Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>>> newmap = New.HashMap();

		try {
			XMLMementoSerializer ser = new XMLMementoSerializer();
			FileInputStream in = new FileInputStream(instancesFile);
			MementoInterface[] i;
			try {
				i = ser.deserialize(in, "dynatrace", Version.version_5_0_0_release);
			} finally {
				in.close();
			}
			// Any count of top-level mementos other than one leaves newmap empty.
			if (i.length == 1) {
				for (MementoInterface m : i[0].getChildren("systemprofile")) {
					// Missing names default to "".
					String sysname = m.getString("name", "");
					Map<String, Map<TransactionKey, Map<AgentKey, AgentKey>>> sysmap = newmap.get(sysname);
					if (sysmap == null) {
						// Restored levels are plain HashMaps, not the bounded caches mapPath
						// creates. mapPath keeps adding into them, since it only creates maps for
						// names it does not find.
						sysmap = New.HashMap();
						newmap.put(sysname, sysmap);
					}
					for (MementoInterface m2 : m.getChildren("application")) {
						String appname = m2.getString("name", "");
						Map<TransactionKey, Map<AgentKey, AgentKey>> appmap = sysmap.get(appname);
						if (appmap == null) {
							appmap = New.HashMap();
							sysmap.put(appname, appmap);
						}
						for (MementoInterface m3 : m2.getChildren("transaction")) {
							String trname = m3.getString("name", "");
							MementoInterface[] ms = m3.getChildren("splitting");
							String[] sps = null;
							// No splitting children gives null splittings, the same as a key built
							// from a transaction without splittings.
							if (ms.length > 0) {
								sps = new String[ms.length];
								for (int j = 0; j < ms.length; ++j) {
									sps[j] = ms[j].getString("name", "");
								}
							}
							TransactionKey tk = new TransactionKey(trname, sps);
							Map<AgentKey, AgentKey> trmap = appmap.get(tk);
							if (trmap == null) {
								trmap = New.HashMap();
								appmap.put(tk, trmap);
							}
							for (MementoInterface m4 : m3.getChildren("agent")) {
								// Restored agents carry no timestamp (lastSeen -1), so the next
								// cleanup run removes them unless a new path reports them first.
								AgentKey key = new AgentKey(m4.getString("name", ""), m4.getString("host", ""));
								trmap.put(key, key);
							}
						}
					}
				}
			}
		} catch (InvalidClassException e) {
			this.logger.info("found outdated persistence file, ignoring stored state.");
		} catch (IOException e) {
			this.logger.info("cannot read persistence file " + ExceptionHelper.getMessage(e));
		} catch (JDOMException e) {
			this.logger.info("deserialization failed " + ExceptionHelper.getMessage(e));
		} catch (AbstractVersionMismatchException e) {
			this.logger.info("deserialization failed (incorrect version)");
		}

		// Reached on success and after every caught failure. The current mapping is always
		// replaced, by a partial or empty map if parsing stopped early.
		this.lock.writeLock().lock();
		try {
			this.mappings.clear();
			this.mappings.putAll(newmap);
		} finally {
			this.lock.writeLock().unlock();
		}

		if (debugFlag.getValue()) {
			this.logger.info("loading took " + (System.currentTimeMillis() - ts) + " ms.");
		}
	}
}
