/*
 * Keeps an in-memory registry of monitored hosts, their SUD entries, database agents and
 * collectors, and writes host and process statuses to a status center as agents register, update
 * and unregister. The host maps, the collector-to-SUD multimap and the mismatch report set are
 * guarded by one private lock. Collectors live in a concurrent map and each change is pushed to
 * collector listeners. State is saved to and restored from an XML memento file, and an expiry
 * sweep runs before each save. Restoring also rewrites statuses that were last recorded as
 * connected or available. Lookup accepts a hostname, an FQDN or an IP address, and FQDNs are
 * resolved asynchronously when the agent supplies none.
 */
package com.dynatrace.diagnostics.server.shared.availability;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.incidents.AgentIncidentFactory;
import com.dynatrace.diagnostics.core.status.Status;
import com.dynatrace.diagnostics.core.status.StatusCenter;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;
import com.dynatrace.diagnostics.core.status.StatusIdentifiers;
import com.dynatrace.diagnostics.global.AgentDisconnectState;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.global.CollectorStatus;
import com.dynatrace.diagnostics.global.PersistedAgentInfo;
import com.dynatrace.diagnostics.global.dbagent.DbAgentInfo;
import com.dynatrace.diagnostics.global.dbagent.DbMonitoringDatabaseType;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.sdk.net.FqdnResolver;
import com.dynatrace.diagnostics.sdk.net.LocalAddress;
import com.dynatrace.diagnostics.server.infrastructure.config.HostRemovedListener;
import com.dynatrace.diagnostics.server.infrastructure.config.HostTimedOut;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureConstants;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.net.InetAddresses;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jdom2.JDOMException;

/**
 * Implements HostRemovedListener so that removing a host from the infrastructure configuration
 * also drops it, its index entries and its statuses here.
 */
public class AvailabilityCenter implements HostRemovedListener, AvailabilityCenterInterface {

	/**
	 * Name of the persistence file, used both by getPersistenceFile and by the migration in
	 * getAvailabilityCenterFile.
	 */
	public static final String FILENAME_AVAILABILITY_CENTER = "availabilitycenter.xml";
	/**
	 * Alternate file name that getAvailabilityCenterFile renames to, or deletes in favour of,
	 * FILENAME_AVAILABILITY_CENTER.
	 */
	public static final String FILENAME_AVAILABILITY_CENTER_WITH_TYPO = "availabiltycenter.xml";
	/**
	 * Child element name under the root memento; buildCollectorsMemento writes it and
	 * restoreCollectors reads it, so both must keep the same value.
	 */
	private static final String collectorsElementName = "collectors";

	/**
	 * Timeout provider used when the caller supplies none: it ignores timeout notifications and
	 * gives every host InfrastructureConstants.DEFAULTTIMEOUT.
	 */
	private static final class IdleHostTimedOut implements HostTimedOut {
		@Override
		public void hostTimedOut(String hostname) {
		}

		@Override
		public long getTimeoutForHost(String hostname) {
			return InfrastructureConstants.DEFAULTTIMEOUT;
		}

		@Override
		public void notifyHostsTimedOut() {
		}
	}

	private static final Logger logger = LoggerFactory.make();
	/**
	 * Active when either debug flag is set; logSuspiciousMappings returns at once when this logger
	 * is not loggable, so its full multimap scan only runs while debugging.
	 */
	private static final DebugLogger consistencyDebugLogger = DebugLogger.useLoggerOfThisClass()
		.logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics.debugAvailabilityCenterConsistency", "com.dynatrace.diagnostics.debugAvailabilityCenter");
	private static final DebugLogger debugLogger = DebugLogger.useLoggerOfThisClass()
		.logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics.debugAvailabilityCenter");
	/**
	 * Considers 50 messages, throttles entries up to WARNING and uses a 30-minute interval; it
	 * carries repeating messages such as failed FQDN lookups, missing host addresses and unknown
	 * hosts or SUDs.
	 */
	private static final ThrottlingLogger throttlingLogger = ThrottlingLogger.useLoggerOfThisClass().consideredMessages(50).throttleUpToLevel(Level.WARNING).throttleInterval(30L, TimeUnit.MINUTES).create();
	/**
	 * Orders collectors by key so that the saved collectors element lists them in a stable order
	 * from one save to the next.
	 */
	private static final Comparator<CollectorInfoInterface> collectorKeyComparator = new Comparator<CollectorInfoInterface>() {
		public int compare(CollectorInfoInterface o1, CollectorInfoInterface o2) {
			return o1.getKey().compareTo(o2.getKey());
		}
	};

	/**
	 * Secondary index by FQDN; only hosts whose FQDN is known, or later resolved, appear here.
	 */
	private final Map<String, Host> hostsByFqdn = new HashMap<String, Host>();
	/**
	 * Primary host index keyed by hostname; iteration, persistence and expiry all walk this map,
	 * and the FQDN and address maps point to the same Host objects.
	 */
	private final Map<String, Host> hostsByHostname = new HashMap<String, Host>();
	/**
	 * Secondary index by IP address; a later host with the same address overwrites the entry.
	 */
	private final Map<String, Host> hostsByAddress = new HashMap<String, Host>();
	/**
	 * Profile name to hostnames; values are CopyOnWriteArraySets from hostnameCollectionFor, so
	 * getHostsForSystemProfile can hand out the live set and readers can iterate it without the
	 * lock.
	 */
	private final ConcurrentMap<String, Collection<String>> hostnamesPerSystemProfile = new ConcurrentHashMap<String, Collection<String>>();
	/**
	 * Profile name to database agent infos; values are CopyOnWriteArraySets from
	 * dbAgentCollectionFor, and getDbAgentInfoForSystemProfile returns them directly.
	 */
	private final ConcurrentMap<String, Collection<DbAgentInfo>> dbAgentInfosPerSystemProfile = new ConcurrentHashMap<String, Collection<DbAgentInfo>>();
	/**
	 * HashMultimap is not thread-safe, so every access goes through lock; a SUD is listed under
	 * the key of the collector its agent reported, and duplicate pairs are stored once.
	 */
	private final Multimap<String, SUD> sudsByCollectorKey= HashMultimap.create();
	/**
	 * The same inner map object can sit under several keys, the primary database host name and
	 * each extra name from agent.db.all.hostnames, so a change through one key shows under all of
	 * them.
	 */
	private final Map<String, Map<DbMonitoringDatabaseType, Set<DbAgentInfo>>> dbAgentsByDatabaseHost = new ConcurrentHashMap<String, Map<DbMonitoringDatabaseType, Set<DbAgentInfo>>>(); // keyed by database host name
	

	/**
	 * Accessed without lock; putCollector stores a CollectorInfo copy, while the replacing put in
	 * updateCollector stores the caller's object.
	 */
	private final ConcurrentMap<String, CollectorInfoInterface> collectorsByKey = new ConcurrentHashMap<String, CollectorInfoInterface>();
	/**
	 * CopyOnWriteArraySet lets listeners be added while notifyCollectorListeners iterates, and
	 * adding the same listener twice keeps one entry.
	 */
	private final Collection<CollectorChangeListener> collectorListeners = new CopyOnWriteArraySet<CollectorChangeListener>();

	/**
	 * Guards the three host maps, sudsByCollectorKey, reportedMismatchedKeys and compound changes
	 * to the profile maps; it is reentrant, so helpers that lock again can be called from locked
	 * code.
	 */
	private final Object lock = new Object();
	private final StatusCenterInterface statusCenter;
	/**
	 * Copied onto each Host that restoreState creates; loadAvailabilityCenterFrom restores at
	 * once, so a later setOfflineMode only affects later restoreState calls.
	 */
	private boolean offlineMode;
	/**
	 * Null for the public no-argument constructor; save then reaches saveState with null, which
	 * logs a warning and writes nothing.
	 */
	private final File storageFile;
	private final FqdnResolver fqdnResolver;
	private final HostTimedOut hostTimeOutProvider;

	/**
	 * Static debug flag; when it changes and reads true, each instance's flagChangeListener logs
	 * both profile mappings.
	 */
	private static final DebugFlag dumpProfileMappingFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.server.availability.dumpprofilehostmapping", false);
	/**
	 * Registered with the static flag in the constructor, so the flag holds a reference to this
	 * instance.
	 */
	private final PropertyChangeListener flagChangeListener;
	private final LocalAddress localAddress;

	/**
	 * Optional; every incident call first checks it for null, so without a factory statuses are
	 * still written but no incidents are created or closed.
	 */
	@Nullable
	private AgentIncidentFactory incidentFactory;

	/**
	 * Builds a center with its own StatusCenter, no storage file, a resolver from
	 * getResolvingInstance(false) and the idle timeout provider; nothing is loaded from disk.
	 */
	public AvailabilityCenter() {
		this(new StatusCenter(), null, FqdnResolver.getResolvingInstance(false), new IdleHostTimedOut());
	}

	/**
	 * Same as the four-argument overload with the idle timeout provider, which never reports
	 * timed-out hosts.
	 */
	public static AvailabilityCenterInterface loadAvailabilityCenterFrom(File file, StatusCenterInterface statusCenter, FqdnResolver fqdnResolver) {
		return loadAvailabilityCenterFrom(file, statusCenter, fqdnResolver, new IdleHostTimedOut());
	}

	public static AvailabilityCenterInterface loadAvailabilityCenterFrom(File storageFile, StatusCenterInterface statusCenter, FqdnResolver fqdnResolver, HostTimedOut hostTimeOutProvider) {
		// The storage file is checked here because the private constructor accepts null; a missing
		// or unreadable file leaves an empty center, since restoreState only logs.
		AvailabilityCenter availabilityCenter = new AvailabilityCenter(statusCenter, Objects.requireNonNull(storageFile), fqdnResolver, hostTimeOutProvider);
		availabilityCenter.loadFromStorageFile();
		return availabilityCenter;
	}

	/** Migrates a file with the old misspelled name to the intended file name. */
	public static File getAvailabilityCenterFile(File dataDir) {
		// When only the old file exists it is renamed; when both exist the old one is deleted and
		// the intended one kept. The results of delete and renameTo are not checked, so the
		// intended path is returned either way.
		File intendedFile = new File(dataDir, FILENAME_AVAILABILITY_CENTER);
		File oldFileWithTypo = new File(dataDir, FILENAME_AVAILABILITY_CENTER_WITH_TYPO);
		
		if(oldFileWithTypo.exists()) {
			if(intendedFile.exists()) {
				oldFileWithTypo.delete();
			} else {
				oldFileWithTypo.renameTo(intendedFile);
			}
		}
		return intendedFile;
	}

	/**
	 * All collaborators but storageFile must be non-null; the listener added at the end reads this
	 * instance's profile maps.
	 */
	private AvailabilityCenter(StatusCenterInterface statusCenter, @Nullable File storageFile, FqdnResolver fqdnResolver, HostTimedOut hostTimeOutProvider) {
		this.statusCenter = Objects.requireNonNull(statusCenter, "The given status center must not be null");
		this.storageFile = storageFile;
		if (storageFile != null) {
			debugLogger.debugLogFormat(Level.INFO, "Created new availability center with '%s' as storage location", storageFile.getAbsolutePath());
		}
		this.fqdnResolver = Objects.requireNonNull(fqdnResolver, "The FQDN resolver must not be null");
		this.hostTimeOutProvider = Objects.requireNonNull(hostTimeOutProvider, "The time out provider must not be null");
		// Used to skip FQDN lookups and address updates for loopback addresses.
		this.localAddress = LocalAddress.getInstance();
		this.flagChangeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// The event content is ignored and the flag is read again, so switching the flag
				// off logs nothing; the profile maps are iterated without lock, which their
				// concurrent types allow.
				if (dumpProfileMappingFlag.getValue()) {
					logger.info("dump the systemprofile -> hosts mapping");
					for (Map.Entry<String, Collection<String>> entry : hostnamesPerSystemProfile.entrySet()) {
						for (String hostname : entry.getValue()) {
							logger.info(entry.getKey() + " : " + hostname);
						}
					}
					logger.info("dump the systemprofile -> dbagentinfo mapping");
					for (Map.Entry<String, Collection<DbAgentInfo>> entry : dbAgentInfosPerSystemProfile.entrySet()) {
						for (DbAgentInfo dbAgentInfo : entry.getValue()) {
							logger.info(entry.getKey() + " : " + dbAgentInfo.getDbAgentName() + " : " + dbAgentInfo.getDbHostName());
						}
					}
				}
			}
		};
		dumpProfileMappingFlag.addChangeListener(flagChangeListener);
	}

	/**
	 * Takes effect only for hosts created by a later restoreState; hosts already present are not
	 * changed.
	 */
	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	@Override
	public void setIncidentFactory(AgentIncidentFactory incidentFactory) {
		// Null is rejected, so once set the factory stays set until replaced by another one.
		this.incidentFactory = Objects.requireNonNull(incidentFactory);
	}

	@Override
	public File getPersistenceFile(final File systemDir) {
		return new File(systemDir, FILENAME_AVAILABILITY_CENTER);
	}

	@Override
	public List<Host> getHosts() {
		synchronized (lock) {
			// Returns a copy so callers may iterate without the lock; the Host objects in it are
			// still the shared ones.
			return new ArrayList<Host>(hostsByHostname.values());
		}
	}

	@Override
	public List<Host> getHosts(String systemProfileName) {
		// Driven by hostnamesPerSystemProfile rather than by the SUDs; a name kept for the profile
		// but no longer in hostsByHostname is skipped, so a profile listing web1 and web2 with
		// only web1 registered yields one host.
		List<Host> result = new ArrayList<Host>();
		synchronized (lock) {
			for (String hostname : getHostsForSystemProfile(systemProfileName)) {
				Host host = hostsByHostname.get(hostname);
				if (host != null) {
					result.add(host);
				}
			}
		}

		return result;
	}

	@Override
	public void saveState(final File storageFile) {
		// A null file, as from the no-argument constructor via save, only logs and returns.
		if (storageFile == null) {
			logger.warning("Cannot store availability config because given file is null");

			return;
		}

		long start = System.currentTimeMillis();
		debugLogger.info("persisting availability center data ...");

		try {
			MementoBuilder mementoBuilder = new MementoBuilder(true);

			GenericMemento storageMemento = new GenericMemento("availabilityCenter");

			synchronized (lock) {
				// The expiry sweep runs first, so expired hosts are not written and their statuses
				// are removed as a side effect of saving; if a host times out, notifyHostsTimedOut
				// is called while this method still holds lock.
				removeExpiredHostsAndAgents();

				for (Host host : hostsByHostname.values()) {
					mementoBuilder.addMementoChild(storageMemento, host);
				}

				// Collectors come after the hosts and are read from the concurrent map, so a
				// collector added during the save may or may not appear.
				storageMemento.addChild(buildCollectorsMemento(mementoBuilder));

				XMLMementoSerializer serializer = new XMLMementoSerializer();
				// Serializing inside the lock writes one consistent snapshot of the hosts; an
				// IOException is only logged and the caller gets no signal.
				serializer.serialize(storageFile, "dynatrace", null, new MementoInterface[] { storageMemento });
			}
		} catch (IOException e) {
			logger.warning("cannot write persistence file " + ExceptionHelper.stackTraceToString(e));
		}
		debugLogger.debugLogFormat(Level.INFO, "persisting took %s ms.", System.currentTimeMillis() - start);
	}

	private GenericMemento buildCollectorsMemento(MementoBuilder mementoBuilder) {
		final GenericMemento collectorsMemento = new GenericMemento(collectorsElementName);
		// Iterates the key-sorted copy so each collector is written once, in key order.
		for (CollectorInfoInterface collector : sortedCollectors()) {
			collectorsMemento.addChild(mementoBuilder.saveObjectState(collector));
		}
		return collectorsMemento;
	}

	private SortedSet<CollectorInfoInterface> sortedCollectors() {
		// A new TreeSet on each call; two collectors with equal keys would collapse into one
		// entry.
		final SortedSet<CollectorInfoInterface> sortedCollectors = new TreeSet<CollectorInfoInterface>(collectorKeyComparator);
		sortedCollectors.addAll(collectorsByKey.values());
		return sortedCollectors;
	}

	@Override
	public void restoreState(final File stateFile) {
		if (stateFile == null) {
			logger.warning("Cannot restore availability config because given file is null");

			return;
		}

		debugLogger.info("reading persisted availability center data ...");

		long start = System.currentTimeMillis();

		// A missing file is only logged here; the FileInputStream below then throws
		// FileNotFoundException, an IOException caught further down, so the current state stays as
		// it was.
		if (!stateFile.exists()) {
			logger.info("persisted data (" + stateFile + ") not found, starting with empty availability center.");
		}

		try {
			synchronized (lock) {
				final MementoInterface[] hostMementos;
				try (FileInputStream stateInput = new FileInputStream(stateFile)) {
					// The deserializer checks the stored version against
					// Version.version_4_2_0_release and throws AbstractVersionMismatchException on
					// a mismatch, caught below.
					hostMementos = new XMLMementoSerializer().deserialize(stateInput, "dynatrace", Version.version_4_2_0_release);
				}

				// Only a document with exactly one top-level memento is applied; any other count
				// leaves the state unchanged and still logs the host count.
				if (hostMementos.length == 1) {
					for (MementoInterface memento : hostMementos[0].getChildren("host")) {
						Host host = new Host();
						// Offline mode must be set before host.restoreState runs, so the restored
						// host sees it during its own restore.
						host.setOfflineMode(offlineMode);
						host.restoreState(memento);
						// Passing false skips the async FQDN lookup for restored hosts, so only a
						// stored FQDN puts the host into hostsByFqdn.
						addHost(host, false);
						// Runs per host after it is indexed, so statuses recorded before the
						// restart are rewritten before any agent can reconnect.
						initializeHostStatuses(host);

						// set systemprofile <--> hostname mapping
						for (List<SUD> values : host.getAllSUDs().values()) {
							for (SUD sud : values) {
								addHostForProfile(sud.getSystemProfileName(), host);
							}
						}
	
						// set systemprofile <--> dbagent mapping
						for (DbAgentInfo dbAgentInfo : host.getDbAgents()) {
							// Rebuilds the database-host index and every profile link of each
							// restored database agent.
							addDbAgentInfo(dbAgentInfo);
							for (String profileName : dbAgentInfo.getSystemProfiles()) {
								addDbAgentInfoForProfile(dbAgentInfo, profileName);
							}
						}
					}

					// Collectors are restored after all hosts, and only from the single top-level
					// memento.
					restoreCollectors(hostMementos);
				}
			}
			// Read outside the lock, so the logged count can already include changes made after
			// the restore.
			logger.info("deserialized " + hostsByHostname.size() + " hosts.");
		} catch (InvalidClassException e) {
			// InvalidClassException is an IOException, so it must be caught before the IOException
			// clause to get its own message; hosts added before a failure stay registered.
			logger.info("found outdated persistence file, ignoring stored state.");
		} catch (IOException e) {
			logger.info("cannot read persistence file " + ExceptionHelper.getMessage(e));
		} catch (JDOMException e) {
			logger.info("deserialization failed " + ExceptionHelper.getMessage(e));
		} catch (AbstractVersionMismatchException e) {
			logger.info("deserialization failed (incorrect version)");
		}
		debugLogger.debugLogFormat(Level.INFO, "loading took %s ms.", System.currentTimeMillis() - start);
	}

	private void restoreCollectors(MementoInterface[] hostMementos) {
		final MementoInterface collectorsMemento = hostMementos[0].getChild(collectorsElementName);
		// Files without a collectors element restore hosts only.
		if (collectorsMemento == null) {
			return;
		}
		for (MementoInterface collectorMemento : collectorsMemento.getChildren("collectorinfo")) {
			final CollectorInfo collectorInfo = new CollectorInfo();
			StatefulObjectBuilder.restoreState(collectorMemento, collectorInfo);
			// Restored collectors are flagged as coming from the CMDB, get collector id -1 and are
			// marked disconnected until a live updateCollector replaces them.
			collectorInfo.setFromCmdb(true);
			collectorInfo.setCollectorId(-1);
			collectorInfo.setConnected(false);
			// A later entry with the same key overwrites an earlier one.
			collectorsByKey.put(collectorInfo.getKey(), collectorInfo);
		}
	}

	private void addHost(final Host host, boolean needsFdqnLookup) {
		// Existing entries under the same hostname or address are overwritten by this host.
		hostsByHostname.put(host.getHostname(), host);
		hostsByAddress.put(host.getAddress(), host);

		if (host.getFQDN() != null) {
			hostsByFqdn.put(host.getFQDN(), host);
		} else if (needsFdqnLookup && needsFqdnLookup(host)) {
			this.fqdnResolver.resolveFqdnAsync(host.getAddress(), new FqdnResolver.FqdnResolutionCallback() {
				@Override
				public void fqdnResolved(String ipAddress, String resolvedFqdn) {
					// A failed resolution, with null as result, falls back to the hostname, so the
					// host still gets an FQDN.
					String fqdn = chooseFqdn(host, resolvedFqdn);
					// The FQDN is set on the object before the lock is taken, so it is set even
					// when the host is no longer registered.
					host.setFqdn(fqdn);
					synchronized (lock) {
						// The callback runs later, possibly on another thread; it indexes the FQDN
						// only if this exact object is still the registered host, so a removed or
						// replaced host does not reappear in hostsByFqdn.
						if ((host.getFQDN() != null) && hostsByHostname.get(host.getHostname()) == host) {
							debugLogger.debugLogFormat(Level.INFO, "Updated FDQN for host '%s' to '%s'", host.getHostname(), host.getFQDN());
							hostsByFqdn.put(host.getFQDN(), host);
						}
					}
				}

				@Override
				public void failedToResolve(String ipAddress, Throwable e) {
					// Throttled, because many agents on unresolvable addresses would otherwise
					// flood the log.
					throttlingLogger.log(Level.INFO, String.format("Failed to resolve FQDN for IP '%s'", ipAddress), e); }
			});
		}
	}

	@Nullable
	private String resolveFqdnLowercase(String ipAddress) {
		// Synchronous lookup, this may take a long time.
		String fqdn = fqdnResolver.resolveFqdn(ipAddress);
		// Null means the address could not be resolved; otherwise the FQDN is lowercased so it
		// compares with lowercased hostnames.
		return fqdn == null ? null : fqdn.toLowerCase();
	}

	private String chooseFqdn(final Host host, final String resolvedFqdn) {
		// For example, a null result for host web01 yields web01, and a result DB1.CORP yields
		// db1.corp.
		if (resolvedFqdn == null) {
			return host.getHostname();
		}
		return resolvedFqdn.toLowerCase();
	}

	private boolean needsFqdnLookup(final Host host) {
		// True only when the host has no FQDN and its address is not a loopback address; the other
		// two paths only log why no lookup is made.
		if (host.getFQDN() == null) {
			if (this.localAddress.isLocalLoopbackIp(host.getAddress())) {
				debugLogger.debugLogFormat(Level.INFO, "No FQDN lookup is performed for loopback IP '%s' of host '%s'", host.getAddress(), host.getHostname());
				return false;
			}
			debugLogger.debugLogFormat(Level.INFO, "There is no FQDN provided by the Collector for host '%s'", host.getHostname());
			return true;
		}
		debugLogger.debugLogFormat(Level.INFO, "The FQDN '%s' provided by the Collector is used for host '%s'", host.getFQDN(), host.getHostname());
		return false;
	}

	protected void initializeHostStatuses(final Host host) {
		// For each SUD it builds the process key from agent name and hostname and reads the latest
		// status of kind 7; id 211, which updateHostStatus writes for a connected agent, is
		// replaced by 212, which it writes for a disconnected one.
		Map<String, List<SUD>> allSuds = host.getAllSUDs();
		final Set<String> systemProfilesWithNewlyAbandonedAgents = new HashSet<String>();
		final String hostName = host.getHostname();
		for (List<SUD> suds : allSuds.values()) {
			for (SUD sud : suds) {
				final String systemProfileName = sud.getSystemProfileName();
				final String processStatusSource = StatusIdentifiers.createProcessStatusKey(sud.getAgentName(), hostName);

				Status status = statusCenter.getLatestStatus(systemProfileName, processStatusSource, 7);
				// reset a previously connected agent to disconnected
				if ((status != null) && (status.getStatusId() == 211)) {
					systemProfilesWithNewlyAbandonedAgents.add(systemProfileName);
					statusCenter.addStatus(212, systemProfileName, processStatusSource);
					debugLogger.debugLogFormat(Level.INFO, "Resetting previously connected agent to disconnected: %s", sud);
				}
			}
		}

		// The host check matches the profile pattern .*Infrastructure with kind 6; id 201, written
		// when a host is marked available, becomes 202 for hosts with machine agents and 203
		// otherwise, the same choice unregisterAgent makes.
		Status status = statusCenter.getLatestStatus(".*Infrastructure", hostName, 6);
		if ((status != null) && (status.getStatusId() == 201)) {
			int currentHostStatusId = host.hasMachineAgents() ? 202
				: 203;
			statusCenter.addHostStatus(currentHostStatusId, host);
			debugLogger.debugLogFormat(Level.INFO, "Resetting previously available host to unavailable: '%s'", host);
		}
	}

	@Override
	public List<SUD> getSuds(String systemProfileName) {
		final List<SUD> matchingSuds = new ArrayList<SUD>();
		if (systemProfileName == null) { // return an empty list, not all SUDs
			return matchingSuds;
		}
		// Each host filters its own SUDs by profile name; the result is a new list, and the SUD
		// objects are shared.
		synchronized (lock) {
			for (Host host : hostsByHostname.values()) {
				matchingSuds.addAll(host.getAllSUDs(systemProfileName));
			}
		}
		return matchingSuds;
	}

	@Override
	public void registerAgent(final AgentInfo agent) {
		try {
			if (agent == null) {
				return;
			}

			// The null check above runs first, so the finally block still logs mappings even for a
			// null agent.
			debugLogger.debugLogFormat(Level.INFO, "Registered agent: %s, connection state: %s, collector: %s", agent,
					agent.getConnected(), agent.getCollectorName());

			synchronized (lock) {
				Host host = getHostForAgent(agent);
				// Read with get and a cast, so a property holding a non-String value would throw
				// ClassCastException; null means the agent gave no host address.
				final String hostAddress = (String) agent.getProperties().get("agent.hostaddress");
				// A new host is built when no lookup hits, or when the hit is only an FQDN or
				// address match that matchesExistingHost rejects; the new host overwrites entries
				// with the same hostname or address.
				if (host == null || !matchesExistingHost(host, agent)) {
					host = createHostForAgent(agent, hostAddress);
					// Without a host address no host can be made, so the agent is dropped with a
					// throttled warning and no status is written.
					if (host == null) {
						return;
					}
				} else if (hostAddress != null) {
					updateHostAddress(agent, host, hostAddress);
				}

				if (agent.isDbAgent()) {
					// Same-named database agents are removed on every host, not just this one, so
					// a database agent moving to another host keeps one entry.
					removeDbAgentsByName(agent.getName()); // remove old db agents with the same name first
					host.registerDbAgent(agent);
					final DbAgentInfo dbAgentInfo = new DbAgentInfo(agent);
					addDbAgentInfo(dbAgentInfo);
					// The profile link is stored even when the database host is unknown; in that
					// case the call only returns false.
					updateDbAgentInfosPerSystemProfile(dbAgentInfo, agent.getSystemProfileName());
				} else {
					// Both collector checks run while the SUDs still hold their previous agent
					// info, so a changed collector is detected and the stale multimap entry
					// removed before the new mapping is added.
					SUD existingSudOfAgent = host.findSud(agent);
					if (existingSudOfAgent != null) {
						checkCollectorAssignment(agent, existingSudOfAgent);
					}
					List<SUD> existingSudsFromThisVM = host.getSudsByBaseName(agent);
					for (SUD sudFromThisVM : existingSudsFromThisVM) {
						checkCollectorAssignment(agent, sudFromThisVM);
					}
					SUD sud = host.registerAgent(agent);
					// When host.registerAgent returns null the existing SUD is mapped instead; if
					// both are null, registerSudCollectorMapping asserts and skips.
					registerSudCollectorMapping(agent, sud == null ? existingSudOfAgent : sud);

					addHostForProfile(agent.getSystemProfileName(), host);
				}

				// Runs for both database and ordinary agents, still inside the lock.
				updateHostStatus(agent, host);
			}
		} finally {
			logSuspiciousMappings("registerAgent %s", agent); // outside sync block
		}
	}

	/** Use FQDN equivalently, if host names match either way. */
	@Deprecated
	private boolean matchesExistingHost(Host existingHost, AgentInfo agentInfo) {
		// the host name of the agent might be upper case - lowercase it to match the host
		if (Objects.equals(existingHost.getHostname(), agentInfo.getHost().toLowerCase())) {
			return true;
		}
		// The temporary Host is built only to get the agent's address; the lookup is synchronous
		// and the caller holds lock, so a slow resolver blocks every other user of the lock.
		Host host = new Host(agentInfo);
		String fqdn = resolveFqdnLowercase(host.getAddress());
		// If one name has a domain part and the other does not, compare them also to the FQDN.
		if (hasDomainPart(existingHost.getHostname())) {
			return Objects.equals(existingHost.getHostname(), fqdn);
		} else if (hasDomainPart(host.getHostname())) {
			return Objects.equals(existingHost.getFQDN(), host.getHostname());
		}
		// When neither name has a domain part, a name mismatch means a different host, and the
		// caller creates a new one.
		return false;
	}

	private static boolean isFqdnString(String hostname) {
		return hostname.contains(".") && !InetAddresses.isInetAddress(hostname);
	}

	private static boolean hasDomainPart(String hostnameOrFqdn) {
		// Also true for IPv4 literals, so getHost tries hostsByFqdn for them before
		// hostsByAddress.
		return hostnameOrFqdn.contains(".");
	}

	private static boolean containsDotOrColon(String hostOrAddress) {
		// IPv4 addresses contain dots and IPv6 addresses colons, so a plain name like web01 never
		// reaches hostsByAddress.
		return StringUtils.containsAny(hostOrAddress, '.', ':');
	}


	private void addDbAgentInfo(final DbAgentInfo dbAgentInfo) {
		synchronized (lock) {
			// Reuses any inner map already stored for this database host, so agents of other
			// database types on that host are kept.
			Map<DbMonitoringDatabaseType, Set<DbAgentInfo>> map = dbAgentsByDatabaseHost.get(dbAgentInfo.getDbHostName());
			if (map == null) {
				map = new HashMap<DbMonitoringDatabaseType, Set<DbAgentInfo>>();
			}
			AgentInfo agentInfo = dbAgentInfo.getAgentInfo();
			DbMonitoringDatabaseType type = DbMonitoringDatabaseType.fromAgent(agentInfo);
			Set<DbAgentInfo> dbAgentInfos = map.get(type);
			if (dbAgentInfos == null) {
				dbAgentInfos = new HashSet<DbAgentInfo>();
			}
			dbAgentInfos.add(dbAgentInfo);
			map.put(type, dbAgentInfos);
			// The primary key is the database host name as the info reports it, while the extra
			// names below are lowercased.
			this.dbAgentsByDatabaseHost.put(dbAgentInfo.getDbHostName(), map);

			String allDbHostnames = agentInfo.getProperties().getProperty("agent.db.all.hostnames");
			if (StringUtils.isNotBlank(allDbHostnames)) {
				// For example, the value DbA;dbb; adds keys dba and dbb, both sharing the same
				// inner map; blank parts are skipped.
				for (String hostname : allDbHostnames.split(";")) {
					if (StringUtils.isNotBlank(hostname)) {
						this.dbAgentsByDatabaseHost.put(hostname.toLowerCase(), map);
					}
				}
			}
		}
	}

	@Override
	public boolean updateDbAgentInfosPerSystemProfile(final DbAgentInfo dbAgentInfo, final String systemProfileName) {
		synchronized (lock) {
			// The profile link is stored first and regardless of the result; true only when the
			// database host is registered and accepts the profile.
			addDbAgentInfoForProfile(dbAgentInfo, systemProfileName);
			final Host host = getHost(dbAgentInfo.getDbHostName());
			return host == null ? false : host.addSystemProfileToDbAgent(dbAgentInfo, systemProfileName);
		}
	}

	private void addDbAgentInfoForProfile(DbAgentInfo dbAgentInfo, String systemProfileName) {
		// Looks the set up first and creates one only when absent; the put after adding stores the
		// same set again.
		Collection<DbAgentInfo> infos = dbAgentInfosPerSystemProfile.get(systemProfileName);
		if (infos == null) {
			infos = dbAgentCollectionFor(systemProfileName);
		}
		infos.add(dbAgentInfo);
		dbAgentInfosPerSystemProfile.put(systemProfileName, infos);
	}

	private void addHostForProfile(String systemProfileName, Host host) {
		Collection<String> hostNames = hostnamesPerSystemProfile.get(systemProfileName);
		if (hostNames == null) {
			hostNames = hostnameCollectionFor(systemProfileName);
		}
		hostNames.add(host.getHostname());
		hostnamesPerSystemProfile.put(systemProfileName, hostNames);
	}


	private Collection<DbAgentInfo> dbAgentCollectionFor(String systemProfileName) {
		// putIfAbsent returns the set already stored by a concurrent caller, so both callers end
		// up adding to one shared set.
		Collection<DbAgentInfo> dbAgentInfos = new CopyOnWriteArraySet<DbAgentInfo>();
		Collection<DbAgentInfo> newInfos = dbAgentInfosPerSystemProfile.putIfAbsent(systemProfileName, dbAgentInfos);
		return (newInfos == null) ? dbAgentInfos : newInfos;
	}
	
	private Collection<String> hostnameCollectionFor(String systemProfileName) {
		// Same putIfAbsent pattern as dbAgentCollectionFor, for the hostnames of a profile.
		Collection<String> hostNames = new CopyOnWriteArraySet<String>();
		Collection<String> newHostNames = hostnamesPerSystemProfile.putIfAbsent(systemProfileName, hostNames);
		return (newHostNames == null) ? hostNames : newHostNames;
	}

	private void removeHostFromProfiles(Host host) {
		// Removes the hostname from every profile, leaving empty sets in place.
		for (Collection<String> hosts: hostnamesPerSystemProfile.values()) {
			hosts.remove(host.getHostname());
		}
	}

	private Host createHostForAgent(AgentInfo agent, String hostAddress) {
		// Without the agent.hostaddress property no host is created and the caller drops the
		// registration.
		if (hostAddress == null) {
			throttlingLogger.warning(String.format("The '%s' property is not set for the agent. Enable fine logging to see agent details.", "agent.hostaddress"));
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(String.format("The '%s' property is not set for the agent '%s'", "agent.hostaddress", agent.getAgentInstanceName()));
			}
			return null;
		}

		Host host = new Host(agent);
		if (host.getFQDN() == null) {
			// A hostname with a dot that is not an IP literal is used as FQDN; the assert, active
			// only with assertions enabled, requires it to be lowercase.
			if (isFqdnString(host.getHostname())) {
				assert Objects.equals(host.getHostname().toLowerCase(), host.getHostname()) : "Only lower case FQDNs should be added, but had " + host.getHostname();
				// If the hostname is an FQDN string, use it as FQDN.
				host.setFqdn(host.getHostname());
			}
		}

		debugLogger.debugLogFormat(Level.INFO, "No existing host entry for agent '%s' found - created new host: %s", agent, host);
		// Passing true starts an async lookup only when the host still has no FQDN and a
		// non-loopback address.
		addHost(host, true);
		return host;
	}

	private void updateHostAddress(AgentInfo agent, final Host host, final String hostInfoIp) {
		// A loopback address leaves both the stored address and the FQDN untouched, since the FQDN
		// refresh below is skipped too.
		if(this.localAddress.isLocalLoopbackIp(hostInfoIp)) {
			debugLogger.debugLogFormat(Level.INFO, "The new IP address of host '%s' is a loopback address (%s), it is ignored", host.getHostname(), hostInfoIp);
			return;
		}

		final String oldIp = host.getAddress();
		if (!Objects.equals(oldIp, hostInfoIp)) {
			debugLogger.debugLogFormat(Level.INFO, "The IP address of host '%s' is not longer valid (it was '%s'), updating it to '%s'", host.getHostname(), oldIp, hostInfoIp);
			host.setAddress(hostInfoIp);

			// The old address entry is removed only if it still points to this host, so another
			// host now holding that address keeps its entry.
			if (hostsByAddress.get(oldIp) == host) {
				hostsByAddress.remove(oldIp);
			}
			hostsByAddress.put(hostInfoIp, host);
		}

		// A null property ends the method, so no FQDN refresh is started.
		final String hostAddressProperty = agent.getProperties().getProperty("agent.hostaddress");
		if (hostAddressProperty == null) {
			return;
		}

		// Captured before the async call; the callback compares the resolved name with this value
		// rather than the current one.
		final String oldFqdn = host.getFQDN();
		this.fqdnResolver.resolveFqdnAsync(hostAddressProperty, new FqdnResolver.FqdnResolutionCallback() {
			@Override
			public void fqdnResolved(String ipAddress, String resolvedFqdn) {
				synchronized (lock) {
					final String newFqdn = resolvedFqdn == null ? null : resolvedFqdn.toLowerCase();
					// The result is applied only if a name was resolved, it differs and the host
					// is still the registered one.
					if ((newFqdn != null) && (!Objects.equals(oldFqdn, newFqdn)) && (hostsByHostname.get(host.getHostname()) == host)) {
						debugLogger.debugLogFormat(Level.INFO, "The FQDN of host '%s' is not longer valid (it was '%s'), updating it to '%s'", host.getHostname(), oldFqdn, newFqdn);

						host.setFqdn(newFqdn);

						// The old FQDN entry is removed only if it still maps to this host, so a
						// host that took over that name keeps it.
						if (hostsByFqdn.get(oldFqdn) == host) {
							hostsByFqdn.remove(oldFqdn);
						}
						hostsByFqdn.put(newFqdn, host);
					}
				}
			}

			@Override
			public void failedToResolve(String ipAddress, Throwable e) {
				// Failures keep the old FQDN and are throttled like the lookup in addHost.
				throttlingLogger.log(Level.INFO, String.format("Failed to resolve FQDN for IP '%s'", ipAddress), e);
			}
		});
	}

	@Override
	public void updateAgent(final AgentInfo agentInfo) {
		// Unlike registerAgent, this never creates a host, so updates for unknown hosts only log a
		// throttled warning.
		try {
			if (agentInfo == null) {
				return;
			}

			debugLogger.debugLogFormat(Level.INFO, "Updating agent: %s, connection state: %s, connected to Collector: %s", agentInfo,
				agentInfo.getConnected(),
				agentInfo.getCollectorInfo() == null ? "<unknown>" : agentInfo.getCollectorInfo().getInstanceName());

			synchronized (lock) {
				Host host = getHostForAgent(agentInfo);
				if (host == null) {
					throttlingLogger.warning("Cannot find a matching host for the agent '" + agentInfo.getInstanceName() + "' that should be updated");
					return;
				}

				if (agentInfo.isDbAgent()) {
					host.updateDbAgent(agentInfo);
				} else {
					SUD existingSudOfAgent = host.findSud(agentInfo);
					// checkCollectorAssignment accepts a null SUD and then returns at once.
					checkCollectorAssignment(agentInfo, existingSudOfAgent);
	
					SUD sud = host.updateAgent(agentInfo);
					if (sud == null) {
						// continue, so that the host statuses are updated anyway
						throttlingLogger.warning("Cannot find a matching SUD for the agent '" + agentInfo.getInstanceName() + "' that should be updated");
					} else {
						registerSudCollectorMapping(agentInfo, sud);
					}
				}

				// The host status and profile mapping are written even when no SUD matched, so an
				// update still marks the host available.
				updateHostStatus(agentInfo, host);
				addHostForProfile(agentInfo.getSystemProfileName(), host);
			}
		} finally {
			logSuspiciousMappings("updateAgent %s", agentInfo); // outside sync block
		}
	}


	/**
	 * @param newAgentInfo agent whose status is updated
	 * @param existingSud null if agent is new
	 */
	private void checkCollectorAssignment(AgentInfo newAgentInfo, @Nullable SUD existingSud) {
		// Without collector info on either side there is nothing to compare, so no mapping is
		// removed.
		if (newAgentInfo.getCollectorInfo() == null
			|| existingSud == null
			|| existingSud.getAgentInfo().getCollectorInfo() == null) { return; }

		// Compares collector keys only, so a collector renamed on another host counts as a change.
		if (Objects.equals(existingSud.getAgentInfo().getCollectorInfo().getKey(), newAgentInfo.getCollectorInfo().getKey())) {
			return; // same collector -> all is OK
		}

		// collector was changed
		synchronized (lock) {
			logger.info(String.format("Collector assignment of SUD '%s' changed from %s to %s", newAgentInfo.getInstanceName(),
				existingSud.getAgentInfo().getCollectorInfo().getInstanceName(), newAgentInfo.getCollectorInfo().getInstanceName()));
			// Removes only the old multimap pair; callers add the new pair through
			// registerSudCollectorMapping. The lock here is reentrant because callers already hold
			// it.
			sudsByCollectorKey.remove(existingSud.getAgentInfo().getCollectorInfo().getKey(), existingSud);
		}
	}


	private void updateHostStatus(final AgentInfo agentInfo, final Host host) {
		String systemProfileName = agentInfo.getSystemProfileName();
		// The profile name - is what removeSystemProfile writes, so agents of a removed profile
		// get no status at all.
		if ("-".equals(systemProfileName)) {
			return;
		}

		assert host != null;

		// mark the host available
		statusCenter.addHostStatus(201, host);

		// Marks the host with 201 first, then closes an open lost or shutdown incident for a
		// connected agent.
		if (agentInfo.getConnected() && this.incidentFactory != null) {
			this.incidentFactory.closeAgentLostOrShutdownIncident(agentInfo);
		}
		// A connected agent gets 211 and a disconnected one 212 under the process key of agent
		// name and hostname.
		int currentStatusId = agentInfo.getConnected() ? 211 : 212;
		statusCenter.addStatus(currentStatusId, systemProfileName, StatusIdentifiers.createProcessStatusKey(agentInfo.getName(), host.getHostname()));
	}

	private void registerSudCollectorMapping(final AgentInfo agentInfo, final SUD sud) {
		// Agents without collector info are not put into the multimap, so removeSudsOfCollector
		// will not find them.
		if (agentInfo.getCollectorInfo() == null) {
			return;
		}
		if (sud == null) {
			assert false : "the SUD for '" + agentInfo + "' was null";
			return;
		}
		final String collectorKey = agentInfo.getCollectorInfo().getKey();
		synchronized (lock) {
			sudsByCollectorKey.put(collectorKey, sud);
		}
	}

	@Override
	public void unregisterAgent(final AgentInfo agentInfo) {
		try {
			if (agentInfo == null) {
				return;
			}
			// While the agent's collector reports any state but connected, the unregistration is
			// ignored and the host and SUD stay as they are.
			if (agentInfo.getCollectorInfo() != null && agentInfo.getCollectorInfo().getStatus().getConnectionStatus() != CollectorStatus.ConnectionStatus.connected) {
				debugLogger.debugLogFormat(Level.WARNING, "The agent '%s' is not unregistered, because its Collector conection status is '%s'", agentInfo.getInstanceName(),
					agentInfo.getCollectorInfo().getStatus().getConnectionStatus());
				return;
			}
			debugLogger.debugLogFormat(Level.INFO, "Unregistered agent: %s", agentInfo);
			Host host;
			String hostname = null;
			synchronized (lock) {
				host = getHostForAgent(agentInfo);
				if (host != null) {
					// The hostname is read while the lock is held and later used in the status
					// keys written outside it.
					hostname = hostnameOrNull(host); // retrieve hostname inside lock
					if (agentInfo.isDbAgent()) {
						host.unregisterDbAgent(agentInfo);
					} else {
						host.unregisterAgent(agentInfo);
					}

					// Once no connected agent is left, the host gets 202 with machine agents and
					// 203 without.
					if (!host.hasConnectedAgents()) {
						int currentHostStatusId = host.hasMachineAgents() ? 202
							: 203;
						statusCenter.addHostStatus(currentHostStatusId, host);
					}
				}
			}

			// Status and incident calls are made after the lock is released, and only if the host
			// was found.
			if (host != null) {
				if (this.incidentFactory != null) {
					this.incidentFactory.closeJVMStuckIncident(agentInfo.getAgentId(), TimeProvider.currentTimeMillis());
					this.incidentFactory.closeAgentCapturingDisabledIncident(agentInfo);
				}

				// For example, an agent that completed startup and disconnected UNEXPECTED gets
				// 214 and a lost incident; every other case gets 212 and, unless the state is
				// FOR_RECONNECT, a shutdown incident.
				AgentDisconnectState disconnectState = agentInfo.getAgentDisconnectState();
				// Only report a connection loss if the startup was completed and the disconnect was unexpected.
				if (!agentInfo.isStartupCompleted() || disconnectState != AgentDisconnectState.UNEXPECTED) {
					statusCenter.addStatus(212, agentInfo.getSystemProfileName(),
							StatusIdentifiers.createProcessStatusKey(agentInfo.getName(), hostname));
					if (this.incidentFactory != null) {
						if (disconnectState != AgentDisconnectState.FOR_RECONNECT) {
							// no shutdown incident for an agent that disconnects in order to reconnect
							this.incidentFactory.createAgentShutdownIncident(agentInfo);
						}
					}
				} else {
					statusCenter.addStatus(214, agentInfo.getSystemProfileName(),
							StatusIdentifiers.createProcessStatusKey(agentInfo.getName(), hostname));
					if (this.incidentFactory != null) {
						this.incidentFactory.createAgentLostIncident(agentInfo);
					}
				}
			}
		} finally {
			logSuspiciousMappings("unregisterAgent %s", agentInfo); // outside sync block
		}
	}

	private String hostnameOrNull(Host host) {
		// A null host yields the text null, so the status key can still be built.
		return host != null ? host.getHostname() : "null";
	}

	protected Host getHostForAgent(final PersistedAgentInfo agent) {
		// Accepts PersistedAgentInfo so the agent info of a SUD can be looked up as well as a live
		// AgentInfo.
		if (agent == null) {
			return null;
		}

		return getHost(agent.getHost());
	}

	/**
	 * Looks up a host by name.
	 * 
	 * @param hostname may be an IP address
	 * @return if <code>hostname</code> is <code>null</code>, <code>null</code> is returned.
	 */
	@Override
	public Host getHost(String hostname) {
		if (hostname == null) {
			return null;
		}
		synchronized (lock) {
			final String lowercaseHost = hostname.toLowerCase();
			Host host = hostsByHostname.get(lowercaseHost);
			if (host != null) {
				return host;
			}
			if (hasDomainPart(hostname)) {
				// The host name might be the FQDN of a known host.
				host = hostsByFqdn.get(lowercaseHost);
				if (host != null) {
					return host;
				}
			}
			if (containsDotOrColon(hostname)) {
				// The host name might be an IP address of a known host.
				return hostsByAddress.get(hostname);
			}
			return null;
		}
	}
	
	/**
	 * Remove the collector from the map with registered collectors.
	 *
	 * @return true if collector was present and removed
	 */
	@Override
	public boolean removeCollector(final CollectorInfoInterface collectorInfo) {
		// Listeners are notified only when an entry with the collector's key was actually removed.
		final boolean isRemoved = removeCollectorEntry(collectorInfo);
		if (isRemoved) {
			notifyCollectorListeners();
		}
		return isRemoved;
	}

	@Override
	public boolean removeCollectors(final Collection<? extends CollectorInfoInterface> collectorInfos) {
		boolean isRemoved = false;
		for (CollectorInfoInterface collectorInfo : collectorInfos) {
			// Uses non-short-circuit OR so every collector is removed, and listeners are notified
			// once for the whole batch.
			isRemoved |= removeCollectorEntry(collectorInfo);
		}
		if (isRemoved) {
			notifyCollectorListeners();
		}
		return isRemoved;
	}

	private boolean removeCollectorEntry(final CollectorInfoInterface collectorInfo) {
		if (collectorInfo == null) {
			return false;
		}
		// Removes by key, so any entry with the same key is removed, even if it is another
		// instance.
		return this.collectorsByKey.remove(collectorInfo.getKey()) != null;
	}

	@Override
	public void renameCollector(CollectorInfoInterface collectorInfo, String oldName, String newName) {
		try {
			if (collectorInfo == null) {
				return;
			}
			// The old and new multimap keys are built with CollectorInfo.getInstanceName from each
			// name and the collector's host.
			final String oldKey = CollectorInfo.getInstanceName(oldName, collectorInfo.getHost());
			final String newKey = CollectorInfo.getInstanceName(newName, collectorInfo.getHost());
	
			synchronized (lock) {
				// Re-adds a renamed copy only when the collector was registered; addCollector then
				// notifies listeners while lock is held.
				replaceCollectorWithName(collectorInfo, newName);
				final Collection<SUD> suds = this.sudsByCollectorKey.get(oldKey);
				if (suds == null) {
					return;
				}
				for (SUD sud : suds) {
					// Both the collector info and the collector name stored in each agent info are
					// renamed.
					sud.getAgentInfo().getCollectorInfo().setName(newName);
					sud.getAgentInfo().setCollectorName(newName);
				}
				// The SUDs are copied to the new key before the old key is cleared, since suds is
				// a live view of the old key's values and removing first would empty it.
				this.sudsByCollectorKey.putAll(newKey, suds);
				this.sudsByCollectorKey.removeAll(oldKey);
			}
		} finally {
			logSuspiciousMappings("renameCollector %s => %s: %s", oldName, newName, collectorInfo); // outside sync block
		}
	}

	private void replaceCollectorWithName(final CollectorInfoInterface collectorInfo, final String newName) {
		if (removeCollectorEntry(collectorInfo)) {
			CollectorInfo newCollectorInfo = new CollectorInfo(collectorInfo);
			newCollectorInfo.setName(newName);
			addCollector(newCollectorInfo);
		}
	}

	@Override
	public void clear() {
		// Clears the host, SUD and profile maps; collectorsByKey and dbAgentsByDatabaseHost are
		// left untouched.
		synchronized (lock) {
			hostsByFqdn.clear();
			hostsByHostname.clear();
			hostsByAddress.clear();
			sudsByCollectorKey.clear();
			hostnamesPerSystemProfile.clear();
			dbAgentInfosPerSystemProfile.clear();
		}
	}

	/**
	 * Sets the new collector for the SUDs of that collector and disconnects them.
	 */
	@Override
	public void reconnectAgentsToCollector(final CollectorInfo collectorInfo) {
		try {
			// collectorInfo must not be null, since its key is read before anything else.
			final String collectorKey = collectorInfo.getKey();
			synchronized (lock) {
				for (Host host : hostsByHostname.values()) {
					for (Map.Entry<String, List<SUD>> entryOfSuds : host.getAllSUDs().entrySet()) {
						for (SUD sud : entryOfSuds.getValue()) {
							// SUDs without collector info are skipped. Every database agent on
							// every host must carry collector info here. A null one throws
							// NullPointerException in the middle of the loop, after earlier hosts
							// were already changed.
							if (sud.getAgentInfo().getCollectorInfo() != null && collectorKey.equals(sud.getAgentInfo().getCollectorInfo().getKey())) {
								// Each matching SUD is mapped under the collector's key again
								// before it is unregistered and given the new collector info.
								sudsByCollectorKey.put(collectorKey, sud);
								sud.unregisterAgent(true); // BEFORE modification of collector
								sud.getAgentInfo().setCollectorInfo(collectorInfo);
							}
						}
					}
					for(DbAgentInfo dbAgentInfo:host.getDbAgents()){
						// Matching database agents are unregistered from their host, but their
						// collector info is not replaced.
						if (collectorKey.equals(dbAgentInfo.getAgentInfo().getCollectorInfo().getKey())) {
							host.unregisterDbAgent(dbAgentInfo.getAgentInfo());
						}
					}
				}
			}
		} finally {
			logSuspiciousMappings("reconnectAgentsToCollector %s", collectorInfo); // outside sync block
		}
	}

	@Override
	public void removeSystemProfile(final ApplicationConfig appconf) {
		synchronized (lock) {
			for (Host host : hostsByHostname.values()) {
				for (Map.Entry<String, List<SUD>> entryOfSuds : host.getAllSUDs().entrySet()) {
					for (SUD sud : entryOfSuds.getValue()) {
						String sudSP = sud.getSystemProfileName();
						// Matching SUDs are kept but get the profile name -, which
						// updateHostStatus then skips.
						if (sudSP.equals(appconf.getName())) {
							sud.getAgentInfo().setSystemProfileName("-");
						}
					}
				}
			}
			// Only the hostname mapping of the profile is dropped; dbAgentInfosPerSystemProfile
			// keeps its entry.
			hostnamesPerSystemProfile.remove(appconf.getName());
		}
	}

	@Override
	public void removeExpiredHostsAndAgents() {
		boolean anyHostTimedOut = false;

		synchronized (lock) {
			Iterator<Host> iterator = hostsByHostname.values().iterator();
			while (iterator.hasNext()) {
				Host host = iterator.next();
				// Each host gets its own timeout from the provider, also used for its agents,
				// database agents and the host itself.
				long timeout = hostTimeOutProvider.getTimeoutForHost(host.getHostname());
				final List<SUD> suds = host.removeExpiredAgents(timeout);
				// for all suds which are removed, the statuses will be removed, too.
				if (suds != null) {
					for (SUD sud : suds) {
						final String processSource = StatusIdentifiers.createProcessStatusKey(sud.getAgentName(), host.getHostname());
						// Statuses of kinds 7, 5 and 8 are removed for each expired SUD's process
						// key.
						statusCenter.removeStatus(sud.getSystemProfileName(), processSource, 7);
						statusCenter.removeStatus(sud.getSystemProfileName(), processSource, 5);
						statusCenter.removeStatus(sud.getSystemProfileName(), processSource, 8);
						
						final PersistedAgentInfo agentInfo = sud.getAgentInfo();
						if ((agentInfo != null) && (this.incidentFactory != null)) {
							// create a new AgentInfo carrying the identifying properties of the expired agent
							AgentInfo agent = new AgentInfo();
							// Only host, name and profile are copied into the new AgentInfo, the
							// fields this incident close receives.
							agent.setHost(agentInfo.getHost());
							agent.setName(agentInfo.getName());
							agent.setSystemProfileName(agentInfo.getSystemProfileName());
							this.incidentFactory.closeAgentLostOrShutdownIncident(agent);
						}
					}
				}
				
				// clean up dbagent data
				Map<DbAgentInfo, Collection<String>> map = host.removeExpiredDbAgents(timeout);
				if (map != null) {
					for (DbAgentInfo dbai : map.keySet()) {
						// only completely remove dbagentinfo objects if the db agent is expired
						if(dbai.isExpired(timeout)){
							// Removed from every profile first, then from the database-host index,
							// so no profile set keeps an expired agent.
							removeDbAgentInfoEverywhere(dbai);
							removeDbAgentInfo(dbai);
						}
						// always remove the dbagents from the profiles to match the state in the host object
						for(String sp: map.get(dbai)) {
							removeDbAgentInfoForProfile(dbai,sp);
						}
					}
				}

				if(host.isExpired(timeout)){
					anyHostTimedOut = true;
					// The timeout is shown in whole hours, so 86400000 ms prints 24.
					logger.info(String.format("Removing expired host '%s', because no SUD from this host has been connected for %s hours", host, TimeUnit.MILLISECONDS.toHours(timeout)));
					// Removing through the iterator avoids the ConcurrentModificationException
					// that a direct remove on hostsByHostname would cause while iterating.
					iterator.remove();
					removeHostFqdnEntry(host);
					removeHostAddressEntry(host);
					removeHostFromProfiles(host);
					statusCenter.removeExpiredHost(host.getHostname());
					// Each timed-out host is reported on its own while the lock is held; the
					// summary notification follows once after the loop.
					hostTimeOutProvider.hostTimedOut(host.getHostname());
				}
			}
		}
		if (anyHostTimedOut) {
			// Called after the lock is released, once per sweep no matter how many hosts expired.
			hostTimeOutProvider.notifyHostsTimedOut();
		}
	}

	private void removeDbAgentInfo(DbAgentInfo dbAgentInfo) {
		// Only the primary database host key is looked up; because the extra hostname keys share
		// the same inner map, the removal shows under them too. Empty sets and maps are kept.
		Map<DbMonitoringDatabaseType, Set<DbAgentInfo>> infos = this.dbAgentsByDatabaseHost.get(dbAgentInfo.getDbHostName());
		if (infos == null) {
			return;
		}
		Collection<DbAgentInfo> typedInfos = infos.get(DbMonitoringDatabaseType.fromAgent(dbAgentInfo.getAgentInfo()));
		if (CollectionUtils.isEmpty(typedInfos)) {
			return;
		}
		typedInfos.remove(dbAgentInfo);
	}

	private void removeDbAgentInfoForProfile(DbAgentInfo dbAgentInfo, String profileName) {
		Collection<DbAgentInfo> dbAgentInfos = dbAgentInfosPerSystemProfile.get(profileName);
		dbAgentInfos.remove(dbAgentInfo);
	}
	
	private void removeDbAgentInfoEverywhere(DbAgentInfo dbAgentInfo) {
		for (Collection<DbAgentInfo> dbAgentInfos : dbAgentInfosPerSystemProfile.values()) {
			dbAgentInfos.remove(dbAgentInfo);
		}
	}

	private void removeHostFqdnEntry(Host host) {
		synchronized (lock) {
			// Removes the FQDN entry only if it still points to this host, so a host that took
			// over the FQDN keeps it.
			if (Objects.equals(hostsByFqdn.get(host.getFQDN()), host)) {
				hostsByFqdn.remove(host.getFQDN());
			}
		}
	}

	private void removeHostAddressEntry(Host host) {
		synchronized (lock) {
			// Same guard for the address entry.
			if (Objects.equals(hostsByAddress.get(host.getAddress()), host)) {
				hostsByAddress.remove(host.getAddress());
			}
		}
	}

	@Override
	public Collection<CollectorInfoInterface> getCollectors() {
		// Returns the live values view of the concurrent map, which reflects later changes and can
		// be iterated while others modify it.
		return collectorsByKey.values();
	}

	@Override
	public boolean addCollector(CollectorInfoInterface collector) {
		Objects.requireNonNull(collector, "The given collector must not be null");

		// Returns true only for a new key; an existing key is overwritten with a fresh copy and
		// listeners are not notified.
		boolean wasNewlyAdded = putCollector(collector);
		if (wasNewlyAdded) {
			notifyCollectorListeners();
		}
		return wasNewlyAdded;
	}

	private boolean putCollector(CollectorInfoInterface collector) {
		// A copy is stored, so later changes to the caller's object do not reach the map.
		final boolean wasNewlyAdded = this.collectorsByKey.put(collector.getKey(), new CollectorInfo(collector)) == null;
		logCollectorChange(collector, wasNewlyAdded);
		return wasNewlyAdded;
	}

	private void notifyCollectorListeners() {
		for (CollectorChangeListener listener : this.collectorListeners) {
			// Every listener gets the live values view and runs on the caller's thread, in some
			// cases while lock is held.
			listener.notifyCollectorsChanged(this.collectorsByKey.values());
		}
	}

	private void logCollectorChange(CollectorInfoInterface collector, boolean wasNewlyAdded) {
		// Skips the work entirely unless the debug flags are active.
		if (!debugLogger.isLoggable(Level.INFO)) {
			return;
		}
		if (wasNewlyAdded) {
			debugLogger.debugLogFormat(Level.INFO, "Added new collector '%s@%s' to Collector list", collector.getName(), collector.getHost());
		} else {
			debugLogger.debugLogFormat(Level.INFO, "Updated collector '%s@%s' in Collector list", collector.getName(), collector.getHost());
		}
	}

	@Override
	public CollectorInfoInterface getCollector(String key) {
		return collectorsByKey.get(key);
	}

	@Override
	public boolean updateCollector(CollectorInfoInterface collector) {
		try {
			final CollectorStatus.ConnectionStatus newConnectionStatus = collector.getStatus().getConnectionStatus();
			// SUDs of a disconnected collector are released first, before the collector entry is
			// updated.
			if (newConnectionStatus == CollectorStatus.ConnectionStatus.disconnected) {
				removeSudsOfCollector(collector);
			}
	
			// a new entry stores a copy of the given collector info
			if (!this.collectorsByKey.containsKey(collector.getKey()) && putCollector(collector)) {
				notifyCollectorListeners();
				return true;
			}
	
			// An existing key is replaced with the caller's object itself; null here means the
			// entry vanished concurrently and false is returned.
			CollectorInfoInterface oldCollector = this.collectorsByKey.put(collector.getKey(), collector);
			if (oldCollector == null) {
				return false;
			}
	
			// True and a listener notification only when the connection status differs from the
			// stored entry; other field changes are stored silently.
			boolean changed = oldCollector.getStatus().getConnectionStatus() != newConnectionStatus;
			if (changed) {
				debugLogger.debugLogFormat(Level.INFO, "The connection status of Collector '%s' changed from '%s' to '%s'", collector, oldCollector.getStatus()
					.getConnectionStatus(), newConnectionStatus);
				notifyCollectorListeners();
			}
			return changed;
		} finally {
			logSuspiciousMappings("updateCollector %s", collector); // outside sync block
		}
	}

	private void removeSudsOfCollector(CollectorInfoInterface collector) {
		final String collectorKey = collector.getKey();
		synchronized (lock) {
			// The SUDs are taken out of the multimap at once; removeAll returns what was stored
			// under the key.
			final Collection<SUD> suds = this.sudsByCollectorKey.removeAll(collectorKey);
			if (suds == null) {
				return;
			}
			for (SUD sud : suds) {
				if (sud.getAgentInfo().getCollectorInfo() == null) {
					continue;
				}
				// Only SUDs whose agent still reports this collector have it cleared; a mismatch
				// also fails the assert when assertions are enabled.
				boolean sudBelongsToThisCollector = collectorKey.equals(sud.getAgentInfo().getCollectorInfo().getKey());
				assert sudBelongsToThisCollector : String.format(
					"SUD '%s' is no longer connected to Collector '%s', instead it is connected to Collector '%s'", sud.getAgentInfo().getInstanceName(),
					collector.getInstanceName(), sud.getAgentInfo().getCollectorInfo().getInstanceName());
				consistencyDebugLogger.info(String.format(
						"removeAgentCollectorMapping: SUD '%s' disconnecting, collectorInfo.getInstanceName() = '%s', agent.getCollectorInfo().getInstanceName() = '%s'",
						sud.getAgentInfo().getInstanceName(), collector.getInstanceName(), sud.getAgentInfo().getCollectorInfo().getInstanceName()));
	
				Host host = getHostForAgent(sud.getAgentInfo());
				if (host != null) {
					// The SUD is unregistered from its host with false as second argument, unlike
					// reconnectAgentsToCollector's true for SUD.unregisterAgent.
					host.unregisterSud(sud, false);
				}
				if (sudBelongsToThisCollector) {
					sud.removeCollector();
				}
				String hostname = hostnameOrNull(host);
	
				// Each released SUD gets status 213 under its process key, even when its host is
				// gone, because the key then uses the text null.
				statusCenter.addStatus(213, sud.getSystemProfileName(),
						StatusIdentifiers.createProcessStatusKey(sud.getAgentName(), hostname));
	
				// The host gets 204 once no connected agent of that SUD's profile remains on it.
				if ((host != null) && !host.hasConnectedAgents(sud.getSystemProfileName())) {
					statusCenter.addHostStatus(204, host);
				}
			}
		}
	}

	@Override
	public void save() {
		// Writes to the file given at construction; with none, saveState logs and returns.
		saveState(storageFile);
	}

	private void loadFromStorageFile() {
		// Called only by loadAvailabilityCenterFrom, right after construction.
		restoreState(storageFile);
	}

	@Override
	public void addCollectorListener(CollectorChangeListener collectorChangeListener) {
		// Listeners receive every later collector change; nothing here replays the current state
		// to them.
		collectorListeners.add(collectorChangeListener);
	}

	/**
	 * Creates a copy of the current state.
	 */
	@Override
	public Collection<SUD> getSuds(Predicate<? super SUD> filter) {
		List<SUD> result = new ArrayList<SUD>();
		synchronized (lock) {
			for (Host host : hostsByHostname.values()) {
				// Each host applies the predicate to its own SUDs; the result list is new, but the
				// SUDs are shared.
				result.addAll(host.getMatchingSuds(filter));
			}
		}
		return result;
	}

	@Override
	public Collection<String> getHostsForSystemProfile(@Nullable String systemProfileId) {
		if (systemProfileId == null) {
			return Collections.emptyList();
		}
		final Collection<String> hostNames = hostnamesPerSystemProfile.get(systemProfileId);
		// Returns the live CopyOnWriteArraySet, so it can change after return, while iterating it
		// always works on a snapshot.
		return (hostNames == null) ? Collections.<String> emptyList() : hostNames;
	}

	@Override
	public void hostRemoved(InfrastructureHost host) {
		if (host == null) {
			return;
		}
		synchronized (lock) {
			// Looked up by the infrastructure name as given, without lowercasing, while
			// hostsByHostname uses lowercase keys elsewhere.
			final Host removedHost = hostsByHostname.remove(host.getName());
			if (removedHost == null) {
				return;
			}
			removeHostFqdnEntry(removedHost);
			removeHostAddressEntry(removedHost);
			removeHostFromProfiles(removedHost);
			// Unlike the expiry sweep, the timeout provider is not told and the SUD statuses are
			// not removed one by one.
			statusCenter.removeExpiredHost(removedHost.getHostname());
		}
	}

	/**
	 * @return all hosts that have an agent with the given system profile name.
	 */
	@Deprecated
	public List<Host> getHostsOnlyForTests(String systemProfileName) {
		List<Host> result = new ArrayList<Host>();
		synchronized (lock) {
			for (Host host : hostsByHostname.values()) {
				// Checks each host's SUDs directly, unlike getHosts(String), which goes through
				// the profile mapping.
				if (host.hasSuds(systemProfileName)) {
					result.add(host);
				}
			}
		}
		return result;
	}

	@Override
	public Collection<DbAgentInfo> getDbAgentInfoForSystemProfile(final String systemProfileName) {
		// The live set when the profile is known, otherwise an immutable empty set.
		final Collection<DbAgentInfo> dbAgentInfos = this.dbAgentInfosPerSystemProfile.get(systemProfileName);
		if (dbAgentInfos == null) {
			return Collections.emptySet();
		} else {
			return dbAgentInfos;
		}
	}

	@Override
	public Set<DbAgentInfo> getAllDbAgents() {
		final Set<DbAgentInfo> dbAgentInfos = new HashSet<DbAgentInfo>();
		synchronized (lock) {
			for (Host host : hostsByHostname.values()) {
				// The set merges database agents from every host, so equal infos on several hosts
				// appear once.
				dbAgentInfos.addAll(host.getDbAgents());
			}
		}
		return dbAgentInfos;
	}

	@Override
	public Map<String, Map<DbMonitoringDatabaseType, Set<DbAgentInfo>>> getDbAgentForDatabaseCopy() {
		// Shallow copy: the outer map is new, but the inner maps and sets are the shared live
		// ones.
		return new HashMap<String, Map<DbMonitoringDatabaseType, Set<DbAgentInfo>>>(this.dbAgentsByDatabaseHost);
	}

	@Override
	public void removeDbAgentsByName(final String agentName) {
		synchronized (lock) {
			for (Host host : this.hostsByHostname.values()) {
				// Each host removes its own database agents with that name; the indexes in this
				// class are not touched.
				host.removeDbAgentsByName(agentName);
			}
		}
	}

	// Returns the raw internal Map.
	Map<String, Collection<SUD>> sudsByCollectorMap() {
		// Returns the live, unsynchronized view, so callers must hold lock or tolerate concurrent
		// change.
		return sudsByCollectorKey.asMap();
	}
	
	/**
	 * Replaced as a whole when a new mismatch set is reported, never changed in place.
	 */
	private Set<String> reportedMismatchedKeys = new HashSet<String>(); // guarded by lock

	/** Logs entries where the fromCollectorInfo key is not the key of the collector where the SUD was added (because that would not be found). */
	private void logSuspiciousMappings(String message, Object... args) {
		if (!consistencyDebugLogger.isLoggable(Level.WARNING)) {
			return;
		}

		boolean isMismatch;
		List<String> lines = null;
		synchronized (lock) {
			Set<String> mismatchedKeys = new HashSet<String>();
			for (String key : sudsByCollectorKey.keySet()) {
				for (SUD sud : sudsByCollectorKey.get(key)) {
					if ((sud == null) || (sud.getAgentInfo() == null)) {
						continue;
					}
					CollectorInfo fromCollectorInfo = sud.getAgentInfo().getCollectorInfo();
					String fromCollectorKey = fromCollectorInfo == null ? "<CollectorInfo was null>" : fromCollectorInfo.getInstanceName();
					// A SUD is suspicious when its multimap key differs from the instance name of
					// the collector its agent now reports; a missing collector info compares as
					// the text <CollectorInfo was null>.
					if (!key.equals(fromCollectorKey)) {
						if (lines == null) {
							lines = new ArrayList<String>();
						}
						mismatchedKeys.add(key);
						lines.add("   key [" + key + "], fromCollectorInfo [" + fromCollectorKey + "] => " + toSudString(sud));
					}
				}
			}

			// Logs only when the mismatched key set differs from the last one reported; a clean
			// pass leaves reportedMismatchedKeys as it is, so the same set reappearing later is
			// not logged again.
			isMismatch = lines != null && !Objects.equals(reportedMismatchedKeys, mismatchedKeys); // only log once for the same set of collectors
			if (isMismatch) {
				reportedMismatchedKeys = mismatchedKeys;
				// On a report, the full multimap is listed after the mismatches for context.
				lines.add("Full list of agents:");
				for (String key : sudsByCollectorKey.keySet()) {
					lines.add(" Collector " + key);
					for (SUD sud : sudsByCollectorKey.get(key)) {
						lines.add("   " + toSudString(sud));
					}
				}
			}
		}

		if (isMismatch) {
			// Build a log message, so that we have at most one log statement that does not get interleaved with other logs.
			StringBuilder sb = new StringBuilder(String.format(message, args));
			for (String line : lines) {
				sb.append("\n  ");
				sb.append(line);
			}
			// add an exception to log the stack trace of the caller
			consistencyDebugLogger.debugLog(Level.WARNING, sb.toString(), new Exception("Trace"));
		}
	}

	public String toSudString(SUD sud) {
		// Joins the SUD's connection flags and profile into one line for the mismatch report.
		return sud + " agentConnected=" + sud.isAgentMarkedConnected() + ", collectorConnected=" + sud.isCollectorConnected()
			+ ", connected=" + sud.isConnected() + ", connectionState=" + sud.getConnectionState() + ", sp=" + sud.getSystemProfileName()
			+ ", wasConnected=" + sud.getWasConnected() + ", disconnected=" + sud.getDisconnected();
	}

}
