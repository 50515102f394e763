/*
 * Gathers server, license, repository, agent, collector and profile state into one
 * ActionCenterOutput, which getResponse builds and runCheck hands to every CheckItem from
 * CheckAdminItemsFactory. initialize starts a daemon Timer whose ActionCenterTask calls runCheck
 * and broadcasts the error and warning totals. close cancels that timer. The skipped-PurePath
 * statistics are kept in static fields, so every instance and every caller of getResponse shares
 * them; close resets most of them, and the next getResponse call starts a fresh day of hourly
 * buckets.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter;

import com.dynatrace.diagnostics.bootstrap.BaseFixpackCenter;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManager;
import com.dynatrace.diagnostics.core.datacenter.shared.BackendMemoryStatistics;
import com.dynatrace.diagnostics.core.incidents.EnvironmentIncidentPredicate;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.global.capabilities.TriState;
import com.dynatrace.diagnostics.global.configuration.CollectorConfigurationInfo;
import com.dynatrace.diagnostics.keystore.ServerKeyStore;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfigurations;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.server.interfaces.ApplicationSessionInterface;
import com.dynatrace.diagnostics.server.interfaces.IntegrableServerInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.actioncenter.item.CheckAdminItemsFactory;
import com.dynatrace.diagnostics.server.shared.actioncenter.item.CheckItem;
import com.dynatrace.diagnostics.server.shared.actioncenter.item.CheckType;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Check items for the Action Center
 */
public class ActionCenterCheck implements Closeable {

	/**
	 * Reads only FINE and INFO levels here: INFO when initialization is skipped, FINE around each
	 * periodic run and the repository query.
	 */
	private static final Logger logger = Logger.getLogger(ActionCenterCheck.class.getName());

	/**
	 * If we should enable the ActionCenterCheck or not.  <strong>Do not modify except for testing purposes!</strong>
	 */
	public static volatile boolean enabled = true;

	/**
	 * System property holding the first-run delay in milliseconds; it must parse as an int or
	 * initialize throws NumberFormatException.
	 */
	public static final String PROPERTY_DELAY = "com.dynatrace.diagnostics.actioncenter.tasktimerdelay";
	public static final String PROPERTY_PERIOD = "com.dynatrace.diagnostics.actioncenter.tasktimerperiod";

	/**
	 * With these defaults the first check runs 30 seconds after initialize and then every 180
	 * seconds, since Timer takes milliseconds.
	 */
	public static final String DEFAULT_DELAY = "30000";
	public static final String DEFAULT_PERIOD = "180000";

	/**
	 * Null whenever no task is scheduled; initialize and close both rely on this to tell whether a
	 * schedule is active.
	 */
	private Timer timer = null;
	/**
	 * Used only by ActionCenterTask, which broadcasts through it when the summed counts are
	 * non-zero.
	 */
	private final ServerClientBroadcasterInterface broadcaster;
	private final ServerInterface server;
	private final SessionManager sessionManager;

	/**
	 * One cumulative skipped-PurePath count per hour of day, indexed 0 to 23; the sum of all 24 is
	 * reported as the recent total.
	 */
	private static long[] skippedPurePathsPerHour = new long[24];
	/**
	 * -1 means no sample since class load or the last close, which forces every bucket to be
	 * cleared on the next call.
	 */
	private static int lastHour = -1;
	/**
	 * Raw value of the server's cumulative skip counter at the previous call, so each call adds
	 * only the increase since then.
	 */
	private static long lastSkippedCount = 0;
	/**
	 * Time in milliseconds of the previous call, used to detect gaps of an hour or more and of a
	 * full day.
	 */
	private static long lastCheckTime = 0;
	
	/**
	 * Stores the collaborators only; nothing is scheduled until initialize is called.
	 */
	public ActionCenterCheck(ServerClientBroadcasterInterface broadcaster, ServerInterface server, SessionManager sessionManager) {
		this.broadcaster = broadcaster;
		this.server = server;
		this.sessionManager = sessionManager;
	}

	/**
	 * Does nothing at all while the static enabled flag is false, so no timer thread is created.
	 */
	public void initialize() {
		if (!enabled) {
			logger.info("Skipping initialization of ActionCenterCheck");
			return;
		}
		// Calling initialize twice cancels the earlier schedule first, which also resets the
		// skipped-PurePath statistics through close.
		if (timer != null)
			close();

		// The daemon flag keeps this timer thread from holding the JVM open at shutdown.
		timer = new Timer("ActionCenterTask", true);

		int delay = Integer.parseInt(System.getProperty(PROPERTY_DELAY, DEFAULT_DELAY));
		int period = Integer.parseInt(System.getProperty(PROPERTY_PERIOD, DEFAULT_PERIOD));
		// Fixed-delay scheduling: each run starts one period after the previous run started, moved
		// later if a run is delayed.
		timer.schedule(new ActionCenterTask(), delay, period);
	}

	/**
	 * Retrieves a new calendar object for the current timezone.
	 */
	public static final Calendar getCalendar() {
		// Uses the default time zone and locale, so the hour buckets follow local wall-clock
		// hours.
		return Calendar.getInstance();
	}

	/* (non-Javadoc)
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() {
		// Only an active timer triggers the reset, so calling close again while the timer is null
		// leaves the statistics untouched.
		if (timer != null) {
			timer.cancel();
			timer = null;
			// lastCheckTime is not reset, but lastHour = -1 alone makes the next getResponse clear
			// all buckets; lastSkippedCount = 0 makes its first increase the full current counter.
			skippedPurePathsPerHour = new long[24];
			lastHour = -1;
			lastSkippedCount = 0;
		}
	}

	/**
	 * Runs all the {@link CheckItem}s and returns their output as list of {@link CheckItem}. All {@link CheckItem}s
	 * share the same response on which various checks may be performed at the same time. Each {@link CheckItem} performs
	 * a particular check and knows how to present the result in a user-friendly way.
	 */
	public List<CheckItem> runCheck(final ServerInterface si) {
		// Every item receives the same response object, so getResponse runs only once per call
		// however many items there are.
		List<CheckItem> list = new ArrayList<>();

		// get the response
		final ActionCenterOutput response = getResponse(si);

		// iterate over all check items
		for (CheckItem i : CheckAdminItemsFactory.getAll(response)) {
			// clear possible results
			i.clear();
			// clear comes before setResponse so results from an earlier run of a reused item do
			// not mix with the new response.
			i.setResponse(response);

			// add to the final list
			list.add(i);
			// An item that reports isSingle ends the list there; items after it in factory order
			// are not returned.
			if (i.isSingle())
				break;
		}

		// all done
		return list;
	}

	/**
	 * Produces aggregated {@link ActionCenterOutput} from the Server. This method gathers a lot of
	 * information from the server - be careful when calling it.
	 */
	public static ActionCenterOutput getResponse(ServerInterface si) {
		// The analysis server probe is skipped when that check type is in the configured ignore
		// list, and -2 is stored to mark it as ignored.
		ActionCenterOutput output = new ActionCenterOutput();

		// si must also implement IntegrableServerInterface, otherwise this cast throws
		// ClassCastException before any data is gathered.
		IntegrableServerInterface impl = (IntegrableServerInterface) si;
				
		// the analysis server settings come from the server configuration
		if (impl.getServerConfiguration().getActionCenterIgnores().contains(CheckType.ANALYSIS_SERVER)) {
			// use ignored state
			output.setAnalysisServerMem(-2L);
		} else {
			// check analysis server state
			output.setAnalysisServerMem(si.testAnalysisServerConnection(impl.getServerConfiguration().getOOPAnalyzerConfig().getAddress(), impl.getServerConfiguration().getOOPAnalyzerConfig().getPort(), false));
		}

		// set warehouse information
		addRepositoryState(si, output);

		// set rest
		output.setLicenseResult(si.getLicenseResult());
		output.setAdminEmail(si.getAdminMailAddress());
		output.setRepositoryConfig(si.getRepositoryConfiguration());
		output.setServerConfig(impl.getServerConfiguration());
		// A restart counts as pending when either the deployment manager or the fixpack center
		// asks for one.
		output.setServerRestartPending(si.getDeploymentManager().isRestartPending() || BaseFixpackCenter.getInstance().isRestartRequired());
		output.setSessionManagerStatistics(si.getSessionManager().getStatistics(true));
		output.setLicenseOverbooked(si.isLicenseOverbooked());
		output.setHasUnmappedLicenseReservations(si.hasUnmappedLicenseReservations());
		output.setUemReservationStatus(si.getUemReservationStatus());
		output.setUserConfigs(getUserConfigs(si));
		output.setFixpackInfos(si.getFixpackCenter().getFixpacks());
		
		// The flag is only ever set to true, on the first session whose continuous recording was
		// aborted; otherwise the output keeps its default.
		if (si.getSessionManager().getApplicationSessionResolver() != null) {
			for (ApplicationSessionInterface appSession : si.getSessionManager().getApplicationSessionResolver().getAllApplicationSessions()) {
				if (appSession.wasContinuousRecordingAborted()) {
					output.setWasContinuousSessionRecordingAborted(true);
					break;
				}
			}
		}
		
		// Returns an empty collection instead of failing when the caller lacks permission; see
		// getOpenIncidents.
		output.setOpenEnvironmentIncidents(getOpenIncidents(si));

		//get connected collectors
		CollectorConfigurations collectors = si.getCollectorConfigurations(true, false);

		// Holds the collector info of every configuration returned, connected or not; only the
		// later version check filters by isConnected.
		List<CollectorInfoInterface> connectedCollectors = new ArrayList<CollectorInfoInterface>();
		if (collectors != null) {

			for (CollectorConfigurationInfo collectorInfo : collectors) {
				connectedCollectors.add(collectorInfo.getCollectorInfo());
			}

		}

		output.setCollectorInfos(connectedCollectors);

		//check if user has admin privileges
		List<UserGroup> userGroups = si.getUserPermissionInfo().getUserGroups();

		for (UserGroup group : userGroups) {
			// Matches the role name exactly and case-sensitively; one matching group is enough to
			// mark the caller as admin.
			if (group.getManagementRole().getName().equals("Administrator")) {
				output.setAdminGroup(true);
				break;
			}
		}

		//check server version
		Version serverVersion = Version.current;
		output.setServerVersion(serverVersion);

		//check agents' version
		Collection<AgentInfo> agents = si.getAgentInfos();
		// When getAgentInfos returns null, no agent mismatch list is set at all; a non-null result
		// always sets a list, possibly empty.
		if(agents != null) {
			List<String> agentVersionMismatch = new ArrayList<String>();
			for(AgentInfo agentInfo : agents) {
				String tmp = agentInfo.getAgentVersion();
				if(tmp != null) {
					Version agentVersion = Version.parseVersion(tmp);
					if(agentVersion != null) {
						// Versions are compared only down to revision level, and agents whose
						// version is missing or fails to parse are never reported.
						if(!agentVersion.equals(serverVersion, Version.Level.revision)) {
							agentVersionMismatch.add(agentInfo.getAgentInstanceName() + " - " + agentVersion.toString());
						}
					}
				}
			}

			output.setAgentVersionMismatch(agentVersionMismatch);
		}

		//check collectors' version
		List<String> connectedCollectorsVersionMismatch = new ArrayList<String>();
		if (collectors != null) {
			for (CollectorConfigurationInfo collectorInfo : collectors.getCollectorConfigurationInfos()) {
				CollectorInfoInterface collector =collectorInfo.getCollectorInfo();
				// Only connected collectors with a known version can be reported, as "name -
				// version".
				if(collector != null && collector.isConnected()) {
					Version collectorVersion = collector.getVersion();
					if(collectorVersion != null) {
						if(!collectorVersion.equals(serverVersion, Version.Level.revision)) {
							connectedCollectorsVersionMismatch.add(collector.getName() + " - " + collectorVersion.toString());
						}
					}
				}
			}
		}

		output.setCollectorVersionMismatch(connectedCollectorsVersionMismatch);

		// server information
		output.setServerInformation(si.getServerInformation());
		output.setServerMemoryConfig(si.getServerMemoryConfig());

		List<ApplicationConfig> systemProfiles = si.getSystemProfiles();
		Map<String, List<String>> systemProfilesWithProductionMemSnapshots = new HashMap<String, List<String>>();
		Map<String, List<String>> systemProfilesWithProductionMemSensors = new HashMap<String, List<String>>();

		// Both memory maps stay empty for a non-production license, but they are still set on the
		// output.
		if(si.getLicenseResult().isProduction()) {
			for (ApplicationConfig a : systemProfiles) {

				//System profiles with memory dumps
				List<String> gcMappings = new ArrayList<String>();

				//System profiles with map or collections sensors
				List<String> mocMappings = new ArrayList<String>();

				// Null agent group references are skipped; each group adds to both the memory-dump
				// list and the sensor list of its profile.
				for (AgentGroupReference agr : a.getAgentGroups()) {
					if (agr != null) {

						//gather mappings with memory dumps
						for (AgentMappingReference amr : ((AgentGroupConfig)agr.getDataObjectReadOnly()).getAgentMappings()) {
							if (amr != null) {
								// Collects mapping display names whose dotnet capability at index
								// 7 is FORCE_ON.
								if (((AgentInstanceConfig)amr.getDataObjectReadOnly()).getDotnetCapabilities().get(7) == TriState.FORCE_ON)
									gcMappings.add(amr.getDisplayName());
							}
						}

						//check for enabled map or collection sensors
						AgentSettingsConfig settings = a.getAgentSettingsConfig(agr);
						if (settings != null) {
							SensorConfigurations sensorConfigs = settings.getSensorConfigurations();
							if (sensorConfigs != null) {
								ArrayList<SensorConfig> mapOrCollectionSensors = new ArrayList<SensorConfig>();
								// Only the heap sensor types matching the profile's technology
								// types are considered: dotnetheap for type 2, heap for type 1.
								if (a.hasTechnologyType((byte) 2)) {
									mapOrCollectionSensors.addAll(sensorConfigs.getSensorConfigurations(Sensor.SensorType.dotnetheap));
								}
								if (a.hasTechnologyType((byte) 1)) {
									mapOrCollectionSensors.addAll(sensorConfigs.getSensorConfigurations(Sensor.SensorType.heap));
								}

								for (SensorConfig sensorConfig : mapOrCollectionSensors) {
									// A group name is added at most once, even when several of its
									// sensors qualify, thanks to the contains check.
									if (sensorConfig.isEnabled() && SensorConfig.isVisibleSensorConfig(sensorConfig, false)
											&& sensorConfig.isMapOrCollectionsSensor() && !mocMappings.contains(agr.getDisplayName())) {
										mocMappings.add(agr.getDisplayName());
									}
								}
							}
						}

					}
				}

				// Profiles with no matching mappings are left out of the map, so callers see only
				// affected profiles.
				if (gcMappings.size() > 0)
					systemProfilesWithProductionMemSnapshots.put(a.getName(), gcMappings);

				if (mocMappings.size() > 0)
					systemProfilesWithProductionMemSensors.put(a.getName(), mocMappings);

			}
		}

		output.setSystemProfilesWithProductionMemSnapshots(systemProfilesWithProductionMemSnapshots);
		output.setSystemProfilesWithProductionMemSensors(systemProfilesWithProductionMemSensors);

		// check for too many split measures
		if (!systemProfiles.isEmpty()) {
			// Keyed by profile name and listing the key ids of transactions that exceeded their
			// split limit while aggregating groups; the output is left unset when there are no
			// profiles at all.
			final Map<String, List<String>> systemProfilesWithExplodedMeasures = new HashMap<String, List<String>>();
			for (ApplicationConfig a : systemProfiles) {
				// Null or disabled profiles, empty transaction containers and null or disabled
				// transactions are all skipped.
				if ((a == null) || a.isDisabled())
					continue;
				TransactionConfigContainer transactions = a.getTransactionConfigs();
				if ((transactions == null) || transactions.isEmpty())
					continue;
				for (TransactionConfigReference t : transactions) {
					if (t == null)
						continue;
					TransactionConfigInterface tc = (TransactionConfigInterface) t.getDataObjectReadOnly();
					if ((tc == null) || !tc.isEnabled())
						continue;
					if (tc.isSplitLimitExeeded() && tc.isAggregateGroups()) {
						final String systemProfileName = a.getName();
						List<String> measures = systemProfilesWithExplodedMeasures.get(systemProfileName);
						if (measures == null) {
							measures = new ArrayList<String>();
							systemProfilesWithExplodedMeasures.put(systemProfileName, measures);
						}
						measures.add(t.getKeyId());
					}
				}
			}
			output.setSystemProfilesWithExplodedMeasures(systemProfilesWithExplodedMeasures);
		}

		// check for outdated agent bootstrap
		final List<AgentInfo> agentInfos = si.getAgents(null, false);
		final List<AgentInfo> agentsWithOutdatedBootstrap = New.ArrayList();
		final List<AgentInfo> agentsWithUnsupportedTechVersion = new ArrayList<AgentInfo>();
		// An agent can land in both lists when its bootstrap is outdated and its technology
		// version is unsupported.
		for (AgentInfo a : agentInfos) {
			if (a.isOutdatedBootstrapVersion()) {
				agentsWithOutdatedBootstrap.add(a);
			}
			if (a.isDesupportedTechnologyVersion()) {
				agentsWithUnsupportedTechVersion.add(a);
			}
		}
		output.setOutdatedBootstrapAgents(agentsWithOutdatedBootstrap);
		output.setUnsupportedTechVersionAgents(agentsWithUnsupportedTechVersion);

		// check for uninstrumented agents
		final Iterator<AgentInfo> agentIt = agentInfos.iterator();
		// Removes agents whose instrumentation state is OK straight from the list getAgents
		// returned, so that list must allow removal; the two lists above hold their own references
		// and keep those agents.
		while (agentIt.hasNext()) {
			final AgentInfo agent = agentIt.next();
			if (agent.getInstrumentationState() == BaseConstants.InstrumentationState.OK) {
				agentIt.remove();
			}
		}
		// The same list object now contains only agents whose instrumentation state is not OK.
		output.setUninstrumentedAgents(agentInfos);
		output.setAdminPasswordChanged(si.isAdminPasswordChanged());

		//count the number of recently skipped purepaths
		Calendar calendar = ActionCenterCheck.getCalendar();
		calendar.setTime(new Date());
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		// Example: with the previous check at 22:40 and this one at 01:10 the same night, buckets
		// 23 and 0 are cleared by the loop, then bucket 1 is cleared before the new counts go in.
		long now = calendar.getTimeInMillis();
		// On entering a new hour its bucket, and those of any hours passed without a check, are
		// zeroed before counts are added, dropping values older than one day.
		if (hourOfDay != lastHour || now - lastCheckTime >= 3600000L) {
			// next hour
			// after a day or more without a check, all buckets hold old values
			if (lastHour < 0 || now - lastCheckTime >= 24L * 3600000L) {
				// Also taken on the first call after class load or close, when lastHour is -1.
				Arrays.fill(skippedPurePathsPerHour, 0L);
			} else {
				// Walks forward from the hour after lastHour, wrapping at 24, and stops before the
				// current hour; with 05:10 then 05:05 next day it clears 6 through 23 and 0
				// through 4.
				for (int h = (lastHour + 1) % 24; h != hourOfDay; h = (h + 1) % 24) {
					skippedPurePathsPerHour[h] = 0;
				}
				// Cleared separately because the loop excludes the current hour, and that bucket
				// may still hold the count from the same hour a day earlier.
				skippedPurePathsPerHour[hourOfDay] = 0;
			}
			lastHour = hourOfDay;
		}
		// Updated on every call, not only on hour changes, so the gap tests always compare with
		// the latest check.
		lastCheckTime = now;
		BackendMemoryStatistics memStats = si.getMemorySessionStatistics();
		// Checked only with assertions enabled; otherwise a counter below lastSkippedCount
		// produces a negative increase that is added to the bucket.
		assert memStats.getCounterSkipExecPathsNotRealtimeAnalyzed() >= lastSkippedCount 
				: "Last remembered count of skipped PurePaths is higher than current counter, had " 
						+ lastSkippedCount + " previously and " + memStats.getCounterSkipExecPathsNotRealtimeAnalyzed() + " now";
		// Example: counter 150 now and 100 remembered gives an increase of 50, added to the
		// current hour's bucket.
		long diff = memStats.getCounterSkipExecPathsNotRealtimeAnalyzed() - lastSkippedCount;
		lastSkippedCount = memStats.getCounterSkipExecPathsNotRealtimeAnalyzed();
		// The current bucket gathers increases from every call within the same hour.
		skippedPurePathsPerHour[hourOfDay] += diff;
		long skippedPathsInTheLastHours = 0;
		// Sums all 24 buckets, so the reported number covers roughly the last day, or less after a
		// reset.
		for (long skippedPath : skippedPurePathsPerHour) {
			skippedPathsInTheLastHours += skippedPath;
		}

		output.setNumberOfRecentlySkippedPurePathsBeforeRTAnalysis(skippedPathsInTheLastHours);
		
		//transfer the server key information
		output.setServerKey(ServerKeyStore.getInstance().getUserSelectedPrivateKey());
		
		// all done
		return output;
	}

	/**
	 * Returns the first user config whose id matches the server's current user id ignoring case,
	 * wrapped as a one-element set.
	 */
	private static Collection<UserDataConfig> getUserConfigs(final ServerInterface server) {
		final Collection<UserDataConfig> userDataConfigs = server.getUserDataConfigs();
		for (final UserDataConfig userDataConfig : userDataConfigs) {
			if (userDataConfig.getUserId().equalsIgnoreCase(server.getUserId())) {
				return Collections.singleton(userDataConfig);
			}
		}
		// When no config matches, the result is an empty collection rather than null.
		return Collections.emptyList();
	}

	/**
	 * Asks the server only for pending incidents accepted by an EnvironmentIncidentPredicate.
	 */
	private static Collection<IncidentRecord> getOpenIncidents(final ServerInterface si) {
		try {
			return si.getPendingIncidents(new EnvironmentIncidentPredicate());
		} catch (PermissionDeniedException e) {
			// A PermissionDeniedException becomes an empty list so that one missing permission
			// does not stop the whole response.
			return Collections.<IncidentRecord> emptyList();
		}
	}

    /**
	 * Periodically runs the checks and broadcasts the error and warning counts.
	 */
	class ActionCenterTask extends TimerTask {
		/**
		 * Runs on the timer thread and reads the enclosing instance's server, session manager and
		 * broadcaster.
		 */
		@Override
		public void run() {
			// check for null sessionManager and sessions
			
			if (sessionManager == null || sessionManager.getSessions() == null || sessionManager.getSessions().size() == 0) {
				// Without any client sessions the checks are skipped entirely, so the costly
				// getResponse is not called.
				return;
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Running ActionCenter checks");
			}

			// run check, send number of errors and warnings
			List<CheckItem> items = runCheck(server);
			// The ignore list is read after the checks run, so items of an ignored type are still
			// checked but left out of the totals.
			final Collection<CheckType> actionCenterIgnores = ((IntegrableServerInterface) server).getServerConfiguration().getActionCenterIgnores();
			int errors = 0;
			int warnings = 0;
			for (CheckItem item : items) {
				// Example: one error from an ignored type and two warnings from a type not ignored
				// give errors 0 and warnings 2.
				if (!actionCenterIgnores.contains(item.getType())) {
					errors += item.getErrors();
					warnings += item.getWarnings();
				}
			}
			// A run where everything is clean sends nothing, so clients get updates only while
			// problems exist.
			if (errors != 0 || warnings != 0) {
				// The arguments go in as server name, warnings, errors, in that order.
				broadcaster.broadcastActionCenter(((IntegrableServerInterface) server).getServerConfiguration().getServerName(), warnings, errors);
			}
		}
	}

	/**
	 * Sets warning item about repository state.
	 * 
	 * @param output {@link ActionCenterOutput} to be set.
	 */
	private static void addRepositoryState(final ServerInterface server, final ActionCenterOutput output) {

		// Every handled case assigns both state and type before the break; any other state throws,
		// so both are always set at the end.
		String state;
		InformationDisplayType type;

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Requesting status of Repository...");
		}

		// A null state would make the switch throw NullPointerException, which would end
		// getResponse.
		final RepositoryStateInfo repositoryStateInfo = server.getRepositoryState();

		// Migration in progress and profile synchronisation count as Information, plain CONNECTED
		// as Ok, and all other handled states as Error.
		switch (repositoryStateInfo) {
			case MIGRATION_FAILED:
				state = Messages.ActionCenterCheck_PERFORMANCE_WAREHOUSE_MIGRATION_FAILED_STATE_MESSAGE;
				type = InformationDisplayType.Error;
				break;

			case CONNECTED_MIGRATION_NEEDED:
				state = Messages.ActionCenterCheck_PERFORMANCE_WAREHOUSE_MIGRATION_NEEDED_STATE_MESSAGE;
				type = InformationDisplayType.Error;
				break;

			case CONNECTED_MIGRATING:
				state = Messages.ActionCenterCheck_PERFORMANCE_WAREHOUSE_MIGRATING_STATE_MESSAGE;
				type = InformationDisplayType.Information;
				break;

			case UNABLE_TO_CONNECT:
				state = Messages.ActionCenterCheck_PERFORMANCE_WAREHOUSE_COULD_NOT_CONNECT_STATE_MESSAGE;
				type = InformationDisplayType.Error;
				break;

			case CONNECTED:
				state = Messages.ActionCenterCheck_PERFORMANCE_WAREHOUSE_CONNECTED_STATE_MESSAGE;
				type = InformationDisplayType.Ok;
				break;

			case CONNECTED_INCOMPATIBLE_SCHEMA:
				state = Messages.ActionCenterCheck_PERFORMANCE_WAREHOUSE_INCOMPATIBLE_SCHEMA_STATE_MESSAGE;
				type = InformationDisplayType.Error;
				break;

			case DISCONNECTED:
				state = Messages.ActionCenterCheck_PERFORMANCE_WAREHOUSE_DISCONNECTED_STATE_MESSAGE;
				type = InformationDisplayType.Error;
				break;

			case CONNECTED_NO_SCHEMA:
				state = Messages.ActionCenterCheck_PERFORMANCE_WAREHOUSE_MISSING_SCHEMA_STATE_MESSAGE;
				type = InformationDisplayType.Error;
				break;

			case CONNECTED_SYNCH_PROFILES:
				state = Messages.ActionCenterCheck_SYNCHRONIZING_SYSPROFILES_PWH;
				type = InformationDisplayType.Information;
				break;

			case OTHER_SERVER_CONNECTED:
				state = Messages.ActionCenterCheck_PERFORMANCE_WAREHOUSE_OTHER_SERVER_CONNECTED_MESSAGE;
				type = InformationDisplayType.Error;
				break;
			
			case PERMISSION_CHECK_FAILED:
				state = Messages.ActionCenterCheck_PERFORMANCE_WAREHOUSE_PERMISSION_CHECK_FAILED_MESSAGE;
				type = InformationDisplayType.Error;
				break;

			// The only case with a literal string rather than a Messages constant.
			case WRONG_PWH_DBMS_VERSION:
				state = "The selected database version is not supported by the Performance Warehouse";
				type = InformationDisplayType.Error;
				break;

			// A state without a case here throws IllegalArgumentException, which propagates out of
			// getResponse and runCheck.
			default:
				throw new IllegalArgumentException("Unexpected repository state info: " + repositoryStateInfo.toString());
		}

		// The message text and its display type are always set together, so checks can show both.
		output.setRepositoryState(state);
		output.setRepositoryStateType(type);
	}
}
