/*
 * Answers infrastructure queries (hosts, host groups, sites, labels, processes, health,
 * availability and incidents) from one of two backends fixed at construction: a live server
 * interface or a stored PurePath file session. Private accessors such as getInfrastructure,
 * getAvailabilityCenter, getHealthStatusProvider and getStatusCenter branch on the mode. In
 * offline mode they read from the file session, and on IOException they log a throttled warning
 * and return null; otherwise they delegate to the server interface. Public methods mostly turn a
 * null backend into an empty collection or a null result. When no session reference was given,
 * health and incident queries fall back to a live session reference with the ".*Infrastructure"
 * id. Incident queries build chart requests with incident rule sources, run them through the chart
 * processor, and regroup the returned incident records by host group, or by host and rule.
 */
package com.dynatrace.diagnostics.server.infrastructure;

import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.incidents.IncidentPropertyKey;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.status.Availability;
import com.dynatrace.diagnostics.core.status.ErrorStatusCenter;
import com.dynatrace.diagnostics.core.status.ErrorStatusCenterInterface;
import com.dynatrace.diagnostics.core.status.Health;
import com.dynatrace.diagnostics.core.status.HealthStatusCenter;
import com.dynatrace.diagnostics.core.status.HostgroupHealthReason;
import com.dynatrace.diagnostics.core.status.PerformanceCounterState;
import com.dynatrace.diagnostics.core.status.Reason;
import com.dynatrace.diagnostics.core.status.Status;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;
import com.dynatrace.diagnostics.infrastructure.AgentProcess;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.infrastructure.Infrastructure;
import com.dynatrace.diagnostics.infrastructure.RuntimeAwareHost;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.HostRef;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureData;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureSite;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.HealthStatusProviderInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.availability.Host;
import com.dynatrace.diagnostics.server.shared.availability.SUD;
import com.dynatrace.diagnostics.server.shared.baseline.ApplicationBaseline;
import com.dynatrace.diagnostics.server.shared.baseline.BaselineDataForApplicationOverview;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRequest;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultIncidentRuleChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.LightChartProcessorInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ServerChartRequest;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ServerChartResponse;
import com.dynatrace.diagnostics.server.shared.util.SessionHelper;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.google.common.base.Predicate;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acts as the HostProvider handed to HostIdentifier.create in getHosts, and as an
 * ErrorStatusCenterInterface by forwarding to the mode-specific error status center.
 */
public class BackendPurestackEngine implements ErrorStatusCenterInterface, HostProvider {

    /**
     * The constructor fixes the mode. In server mode serverInterface carries the data and
     * purePathFileSession is null. In offline mode purePathFileSession carries the data and
     * serverInterface is null.
     */
    private enum Mode {
        server, offline
    }
    private static final Logger        logger = Logger.getLogger(BackendPurestackEngine.class.getName());

    /**
     * Static and passed to every LogUtil.logThrottledErrorMessage call in this class, so
     * session-read failures from all instances and all accessors share one throttle state.
     */
    private static AtomicLong throttlingLogger = new AtomicLong();
    /**
     * Null in offline mode and after the no-argument constructor; server-mode branches dereference
     * it without a check.
     */
    private final ServerInterface serverInterface;
    /**
     * Set only by the offline constructor; offline branches read every backend object from it and
     * may hit IOException on any read.
     */
    private final PurePathFileSession purePathFileSession;
    /**
     * May be null in server mode. Where it is null, health, process availability and incident
     * queries use a live ".*Infrastructure" session instead, and getApplications and
     * getParticipatingSUDs return empty lists.
     */
    private final SessionReference sessionReference;
    /**
     * Null when built from a server interface alone or with the no-argument constructor;
     * getChartResponse then returns null, so incident queries yield empty maps.
     */
    private final LightChartProcessorInterface chartProcessor;
    private final Mode mode;


    /**
     * The default constructor doesn't provide any functionality.
     */
    public BackendPurestackEngine() {
        // Every dependency is null while the mode is server, so nothing here can reach a backend.
        chartProcessor = null;
        serverInterface = null;   
        sessionReference = null;
        purePathFileSession = null;
        mode = Mode.server;
    }

    /**
     * Server mode with chart support; serverInterface and chartProcessor are required, while a
     * null sessionReference selects the infrastructure-session fallbacks.
     */
    public BackendPurestackEngine(LightChartProcessorInterface chartProcessor, ServerInterface serverInterface,
                                  final SessionReference sessionReference) {
        if (serverInterface == null) {
            throw new IllegalArgumentException("Cannot create BackendPurestackEngine: serverInterface is null.");
        }
        if (chartProcessor == null) {
            throw new IllegalArgumentException("Cannot create BackendPurestackEngine: chartProcessor is null.");
        }
        this.chartProcessor = chartProcessor;
        this.serverInterface = serverInterface;
        this.sessionReference = sessionReference;
        purePathFileSession = null;
        mode = Mode.server;
    }

    /**
     * Server mode without a chart processor: host and health data work, but getHostIncidents and
     * getHostgroupAvailability always return empty maps.
     */
    public BackendPurestackEngine(ServerInterface serverInterface) {
        if (serverInterface == null) {
            throw new IllegalArgumentException("Cannot create BackendPurestackEngine: serverInterface is null.");
        }
        chartProcessor = null;      
        this.serverInterface = serverInterface;
        sessionReference = null;
        purePathFileSession = null;
        mode = Mode.server;
    }

    /**
     * Offline mode needs all three arguments. getUserId returns null here because there is no
     * server interface.
     */
    public BackendPurestackEngine(LightChartProcessorInterface chartProcessor,
                                  PurePathFileSession purePathFileSession, SessionReference sessionReference) {
        if (sessionReference == null) {
            throw new IllegalArgumentException("Cannot create BackendPurestackEngine: sessionReference null.");
        }
        if(purePathFileSession == null){
            throw new IllegalArgumentException("'Cannot create BackendPurestackEngine: purePathFileSession null.");
        }
        if (chartProcessor == null) {
            throw new IllegalArgumentException("Cannot create BackendPurestackEngine: chartProcessor is null.");
        }
        this.chartProcessor = chartProcessor;
        this.serverInterface = null;
        this.sessionReference = sessionReference;
        this.purePathFileSession = purePathFileSession;
        mode = Mode.offline;
    }

    /**
     * In offline mode a new runtime-aware infrastructure is assembled from the session on every
     * call, with nothing cached, so each caller re-reads the session and may see a failure
     * independently.
     */
    private Infrastructure<RuntimeAwareHost> getInfrastructure() {
        if (mode == Mode.offline) {
            try {
                // Pairs the session's own health provider with the session's own reference, so
                // health lookups for runtime hosts are answered from that stored session.
                SessionBasedHealthProvider sessionBasedHealthProvider = new SessionBasedHealthProvider(purePathFileSession.getHealthStatusProvider(), purePathFileSession.getSessionReference());
                // getAvailabilityCenter can itself return null after a logged IOException; that
                // null is passed on here unchanged.
                RuntimeHostDataProvider runtimeHostDataProvider = new RuntimeHostDataProvider(getAvailabilityCenter(), sessionBasedHealthProvider);
                // The meta info combines a component filter fed by the session's availability
                // center and realtime-analysis mapping with a SudToProcess mapping over a
                // HealthStatusCenter that wraps the session status center.
                return Infrastructures.createRuntimAwareInfrastructure(purePathFileSession.getInfrastructureConfigCenter(), new InfrastructureMetaInfo(new OfflineInfrastructureComponentFilter(getAvailabilityCenter(), purePathFileSession.getRealtimeAnalysisMappingCenter()), new SudToProcess(new HealthStatusCenter(purePathFileSession.getStatusCenter()))), runtimeHostDataProvider);
            } catch (IOException e) {
                // Any IOException from the session reads above ends here, and null tells callers
                // such as getRuntimeAwareHosts and getProcesses to return empty results.
                LogUtil.logThrottledErrorMessage(logger, Level.WARNING, throttlingLogger, "Failed to get Infrastructure from session.", e);
                return null;
            }
        }
        return serverInterface.getInfrastructure();
    }

    /**
     * Public counterpart of the private accessors. It returns null on an offline read failure,
     * which getInfrastructureHosts, getInfrastructureSite and getInfrastructureHostgroup check
     * for.
     */
    public InfrastructureData getInfrastructureData() {
        if (mode == Mode.offline) {
            try {
                return purePathFileSession.getInfrastructureConfigCenter().getInfrastructureData();
            } catch (IOException e) {
                LogUtil.logThrottledErrorMessage(logger, Level.WARNING, throttlingLogger, "Failed to get InfrastructureData from session.", e);
                return null;
            }
        }
        return serverInterface.getInfrastructureDataContainer();
    }

    /**
     * Offline reads come from the file session; IOException is logged throttled and yields null,
     * which getAvailabilityHosts and getParticipatingSUDs treat as no hosts or SUDs.
     */
    private AvailabilityCenterInterface getAvailabilityCenter() {
        if (mode == Mode.offline) {
            try {
                return purePathFileSession.getAvailabilityCenter();
            } catch (IOException e) {
                LogUtil.logThrottledErrorMessage(logger, Level.WARNING, throttlingLogger, "Failed to get AvailabilityCenterInterface from session.", e);
                return null;
            }
        }
        return serverInterface.getAvailabilityCenter();
    }

    /**
     * Shared by every health and availability getter below; a null result makes each of them
     * return null rather than fall back to another source.
     */
    private HealthStatusProviderInterface getHealthStatusProvider() {
        if (mode == Mode.offline) {
            try {
                return purePathFileSession.getHealthStatusProvider();
            } catch (IOException e) {
                LogUtil.logThrottledErrorMessage(logger, Level.WARNING, throttlingLogger, "Failed to get HealthStatusProviderInterface from session.", e);
                return null;
            }
        }
        return serverInterface.getHealthStatusProvider();
    }


    /**
     * Used by getMonitoredProcesses, getHostgroupHealthReasons and getSystemStartStopTime, each of
     * which treats null as no status available.
     */
    private StatusCenterInterface getStatusCenter() {
        if (mode == Mode.offline) {
            try {
                return purePathFileSession.getStatusCenter();
            } catch (IOException e) {
                LogUtil.logThrottledErrorMessage(logger, Level.WARNING, throttlingLogger, "Failed to get StatusCenterInterface from session.", e);
                return null;
            }
        }
        return serverInterface.getStatusCenter();
    }
    @Override
	public Collection<? extends RuntimeAwareHost> getRuntimeAwareHosts() {
        Infrastructure<RuntimeAwareHost> infrastructure = getInfrastructure();
        if (infrastructure == null) {
            return Collections.emptyList();
        } else {
            return infrastructure.getHosts();
        }
    }

    @Override
	public Collection<InfrastructureHost> getInfrastructureHosts() {
        final InfrastructureData infrastructureData = getInfrastructureData();
        if (infrastructureData == null) {
            return Collections.emptyList();
        } else {
            return infrastructureData.getHosts();
        }
    }

    @Override
	public List<Host> getAvailabilityHosts() {
        final AvailabilityCenterInterface aci = getAvailabilityCenter();
        if (aci == null) {
            return Collections.emptyList();
        } else {
            if (sessionReference == null || ".*Infrastructure".equals(sessionReference.getUniqueSessionId())) {
                return aci.getHosts();
            } else {
                return aci.getHosts(SessionHelper.getSystemProfileName(sessionReference));
            }
        }
    }

    /**
     * Keeps only availability hosts that HostIdentifier can match to an infrastructure host
     * through this provider, so hosts reporting availability but absent from the infrastructure
     * configuration are dropped.
     */
    public List<HostIdentifier> getHosts() {
        List<HostIdentifier> result = new ArrayList<HostIdentifier>();
        for (Host availabilityHost : getAvailabilityHosts()) {
            final HostIdentifier identifier = HostIdentifier.create(this, availabilityHost);
            if (identifier.getInfrastructureHost() != null) {
                result.add(identifier);
            }
        }
        return result;
    }

    /**
     * Returns null when no health provider is available; a null sessionReference queries the live
     * infrastructure session.
     */
    public Health getHostHealth(String hostname, LocationIndependentTimeframe timeframe) {
        final HealthStatusProviderInterface provider = getHealthStatusProvider();
        if (provider == null) {
            return null;
        }
        if (sessionReference == null) {
            return provider.getHostHealth(new LiveSessionReference(".*Infrastructure"), hostname, timeframe);
        } else {
            return provider.getHostHealth(sessionReference, hostname, timeframe);
        }
    }

    public Collection<InfrastructureHostGroup> getHostGroups() {
        final InfrastructureData infrastructureData = getInfrastructureData();
        return infrastructureData.getHostGroups();
    }

    public Collection<InfrastructureSite> getSites() {
        final InfrastructureData infrastructureData = getInfrastructureData();
        return infrastructureData.getSites();
    }

    /**
     * Labels come from a freshly fetched InfrastructureData on every call, like host groups and
     * sites above.
     */
    public Collection<HostLabel> getLabels() {
        final InfrastructureData infrastructureData = getInfrastructureData();
        return infrastructureData.getLabels();
    }

    /**
     * Returns the keyed reasons of the latest process threshold status for the host, or an empty
     * map when there is no status center or no such status.
     */
    public Map<String, Reason> getMonitoredProcesses(String hostname) {
        final StatusCenterInterface statusCenter = getStatusCenter();
        if (statusCenter == null) {
            return Collections.emptyMap();
        }
        final Status processThresholdStatus = statusCenter.getLatestProcessThresholdStatus(hostname);
        if (processThresholdStatus != null) {
            return processThresholdStatus.getReasonObjects();
        }
        return Collections.emptyMap();
    }

    /**
     * Inverts application-to-agent data into host-to-applications. Application names are the keys
     * of the baseline data for the timeframe, and each is added to the host of every agent in its
     * transactions. Example: apps A and B, with A's agents on h1 and h2 and B's agent on h2, give
     * {h1={A}, h2={A,B}}.
     */
    public Map<String, Set<String>> getApplicationsPerHost(LocationIndependentTimeframe timeframe) {
        final Map<String, Set<String>> applicationsPerHost = New.HashMap();
        final Collection<String> applicationsPerSystemProfile = getBaselineData(sessionReference, timeframe).keySet();
        for (String appName : applicationsPerSystemProfile) {
            addApplicationToHosts(sessionReference, applicationsPerHost, appName);
        }
        return applicationsPerHost;
    }

    /**
     * The session's unique id is used directly as the system profile key here, unlike
     * getAvailabilityHosts, which goes through SessionHelper.
     */
    public Collection<String> getApplications() {
        if(sessionReference == null){
            return Collections.emptyList();
        }
        final String systemProfileName = sessionReference.getUniqueSessionId();

        if (mode == Mode.offline) {
            try {
                // The lookup returns a map keyed by system id; get yields null when the profile
                // has no mapped applications, which falls through to the empty list below.
                List<String> apps = (purePathFileSession.getRealtimeAnalysisMappingCenter().getApplicationsForSystemIds(Collections.singletonList(systemProfileName)).get(systemProfileName));
                if(apps != null){
                    return apps;
                }
            } catch (IOException e) {
                LogUtil.logThrottledErrorMessage(logger, Level.WARNING, throttlingLogger, "Unable to get applications for systemprofile: '" + systemProfileName + "'", e);
            }
            return Collections.emptyList();
        } else {
            // Same lookup as the offline branch, against the server's mapping provider; no
            // IOException handling applies on this path.
            Collection<String> apps = serverInterface.getRealtimeAnalysisMappingProvider().getApplicationsForSystemIds(Collections.singletonList(systemProfileName)).get(systemProfileName);
            if(apps == null){
                return Collections.emptyList();
            }else{
                return apps;
            }
        }
    }
    
    /**
     * Collects the union of agent references over every transaction of the application; the set
     * removes agents shared by several transactions. An offline read failure yields an empty set,
     * so that application is attributed to no host.
     */
    private Set<AgentReference> getAgents(String systemProfileName, String applicationName) {
        Set<AgentReference> result = New.HashSet();
        if (mode == Mode.offline) {
            try {
                final Map<?, List<AgentReference>> transactionsAgents = purePathFileSession.getRealtimeAnalysisMappingCenter().getTransactionsAgents(systemProfileName, applicationName);
                for (List<AgentReference> agentReferences : transactionsAgents.values()) {
                    result.addAll(agentReferences);
                }
            } catch (IOException e) {
                LogUtil.logThrottledErrorMessage(logger, Level.WARNING, throttlingLogger, "Failed to get RealtimeAnalysisMappingCenter from session.", e);
            }
        } else {
            // get all the transactions belonging to that application
            final Map<?, List<AgentReference>> transactionsAgents = serverInterface.getRealtimeAnalysisMappingProvider().getTransactionsAgents(systemProfileName, applicationName);
            for (List<AgentReference> agentReferences : transactionsAgents.values()) {
                result.addAll(agentReferences);
            }
        }
        return result;
    }

    /**
     * The offline branch ignores the sessionReference argument and reads baseline data from the
     * file session for the timeframe; the server branch passes it through.
     */
    private Map<String, ApplicationBaseline> getBaselineData(SessionReference sessionReference, LocationIndependentTimeframe timeframe) {
        if (mode == Mode.offline) {
            return BaselineDataForApplicationOverview.getBaselineDataForApplicationOverviewOffline(purePathFileSession, timeframe);
        } else {
            return serverInterface.getBaselineDataForApplicationOverview(sessionReference, timeframe);
        }
    }

    /**
     * Creates each host's application set on first use, so hosts appear in the map only if at
     * least one agent of some application runs there.
     */
    private void addApplicationToHosts(SessionReference session, Map<String, Set<String>> applicationsPerHost, String appName) {
        final Set<AgentReference> agents = getAgents(SessionHelper.getSystemProfileName(session), appName);
        for (AgentReference agentReference : agents) {
            String host = agentReference.getHost();
            Set<String> applications = applicationsPerHost.get(host);
            if (applications == null) {
                applications = new HashSet<String>();
                applicationsPerHost.put(host, applications);
            }
            applications.add(appName);
        }
    }
    
    /**
     * Builds a map from host group id to its health reason, using only the first
     * HostgroupHealthReason found among that group's status reasons. Groups with a null status, no
     * reasons or no such reason are absent, and a missing status center gives an empty map.
     */
    public Map<String, HostgroupHealthReason> getHostgroupHealthReasons() {
        Map<String, HostgroupHealthReason> healthReasons = new HashMap<String, HostgroupHealthReason>();
        final StatusCenterInterface statusCenter = getStatusCenter();
        if (statusCenter == null) {
            return healthReasons;
        }
        Map<String, Status> allHostgroupStatuses = statusCenter.getAllHostgroupStatuses();
        if (allHostgroupStatuses == null) {
            return healthReasons;
        }
        for (Map.Entry<String, Status> entry : allHostgroupStatuses.entrySet()) {
            final Status status = entry.getValue();
            if (status != null) {
                final Map<String, Reason> reasonObjects = status.getReasonObjects();
                if (reasonObjects != null) {
                    for (Reason reason : reasonObjects.values()) {
                        if (reason instanceof HostgroupHealthReason) {
                            healthReasons.put(entry.getKey(), (HostgroupHealthReason) reason);
                            // Stops at the first match, so if a status carried several
                            // HostgroupHealthReason objects, which one wins depends on the reason
                            // map's iteration order.
                            break;
                        }
                    }
                }
            }
        }
        return healthReasons;
    }

    /**
     * Requests incidents of the host availability threshold rule for the timeframe and indexes
     * them by host group id. A null session falls back to the live ".*Infrastructure" session.
     * Without a chart processor, or with no matching incidents, the result is an empty map.
     */
    public Map<String, IncidentRecord> getHostgroupAvailability(SessionReference session, LocationIndependentTimeframe timeframe) {
        final ServerChartRequest request = new DefaultChartRequest();
        request.setChartResolution(ChartResolutions.CHART_RESOLUTION_10S); // get any chartresolution, since we're not interested in actual values, but only incidents
        request.setTimeframe(timeframe);
        if (session == null) {
            session = new LiveSessionReference(".*Infrastructure");
        }
        List sources = New.ArrayList(1); // Fetch as incidents
        sources.add(new DefaultIncidentRuleChartSource(new RuleConfigReference("Host Availability Threshold Violation", null), session, new UUID(0, 0)));
        request.setSources(sources);

        final Map<String, IncidentRecord> result = new HashMap<String, IncidentRecord>();
        // Null only when no chart processor is configured; the result then stays empty.
        final ServerChartResponse chartResponse = getChartResponse(request);
        if (chartResponse != null) {
            for (ChartSeries series : chartResponse.getChartSeries()) {
                if (series.getSource() instanceof DefaultIncidentRuleChartSource) {
                    final List<ChartRecord> data = series.getRecords().getAll();
                    if (data.size() > 0) {
                    	for (ChartRecord chartRecord : data){
                    		// Incident rule series carry IncidentRecord objects as Y values; null
                    		// entries are skipped.
                    		IncidentRecord incidentRecord = (IncidentRecord) chartRecord.getY();
                    		if (incidentRecord != null){
                    			Collection<String> propertiesByName = incidentRecord.getIncidentPropertiesByProperty(IncidentPropertyKey.InfrastructureHostgroup);
                    			// Records tagged with no host group or with several host groups
                    			// are ignored, because a single group key is required.
                    			if (propertiesByName != null && propertiesByName.size() == 1) {
                    				String hostgroupId = propertiesByName.iterator().next();
                                    // A later record for the same host group replaces an earlier
                                    // one, so each group keeps the last incident in series order.
                                    result.put(hostgroupId, incidentRecord);
                    			}
                    		}
                    	}
                    }
                }
            }
        }
        return result;
    }

    public Collection<? extends com.dynatrace.diagnostics.infrastructure.Process> getProcesses() {
        // Null host and null timeframe mean every process in scope, each with its own stored
        // availability.
        return getProcesses(null, null);
    }
    
    public Collection<? extends com.dynatrace.diagnostics.infrastructure.Process> getProcesses(LocationIndependentTimeframe timeframe){
        return getProcesses(null, timeframe);
    }
    
    /**
     * Selects processes by session and host, by session only, or across the whole infrastructure,
     * then merges processes that share agent name and host address into one AgentProcess per pair.
     * Returns an empty list when the infrastructure is unavailable, and null when the
     * infrastructure returns null.
     */
    public Collection<? extends com.dynatrace.diagnostics.infrastructure.Process> getProcesses(String hostId, LocationIndependentTimeframe timeframe){
        final Infrastructure<RuntimeAwareHost> infrastructure = getInfrastructure();
        if(infrastructure == null){
            return Collections.emptyList();
        }
         Collection<? extends com.dynatrace.diagnostics.infrastructure.Process> processes;
        if(sessionReference != null && hostId != null){
            processes = infrastructure.getProcesses(sessionReference.getUniqueSessionId(), hostId);
        }else if (sessionReference != null){
            processes = infrastructure.getProcesses(sessionReference.getUniqueSessionId());
        } else {
            processes = infrastructure.getAllProcesses();
        }
        
        if(processes != null){
            List<com.dynatrace.diagnostics.infrastructure.Process> wProcesses = new ArrayList<com.dynatrace.diagnostics.infrastructure.Process>();
            // Group the processes per agent and host and merge each group into one pseudo-process.
            Multimap<AgentReference, com.dynatrace.diagnostics.infrastructure.Process> mmProcesses = HashMultimap.create();
            for (com.dynatrace.diagnostics.infrastructure.Process process : processes) {
                // Processes with the same agent name and host address share a key; HashMultimap
                // also collapses values that are equal to one another within a key.
                mmProcesses.put(new AgentReference(process.getAgentName(), process.getHostAddress()), process);
            }
            
            for (AgentReference agent : mmProcesses.keySet()) {
                final Collection<com.dynatrace.diagnostics.infrastructure.Process> processGroup = mmProcesses.get(agent);
                // The first process of the group, in HashMultimap iteration order, supplies the
                // pid, tech type, health, times and other fields of the merged entry.
                final com.dynatrace.diagnostics.infrastructure.Process firstProcess = processGroup.iterator().next();
                Availability availability = firstProcess.getAvailability();
                String name = firstProcess.getName();
                // A single process keeps its own name. Its availability is replaced only when it
                // is an AgentProcess and a timeframe is given.
                if (processGroup.size() == 1) {
                    // If availability is by timeframe, we fetch the availability from a different data provider
                    if (firstProcess instanceof AgentProcess && timeframe != null) {
                        availability = getProcessAvailability(firstProcess.getAgentName(), firstProcess.getHostAddress(), timeframe);
                    }
                } else {
                    // Merged processes take the availability for the timeframe, if one is given
                    if (timeframe != null) {
                        // A merged group takes the timeframe-based availability whatever the
                        // process types are; without a timeframe it keeps the first process's
                        // availability.
                        availability = getProcessAvailability(firstProcess.getAgentName(), firstProcess.getHostAddress(), timeframe);
                    }
                    // Marks the merge in the display name with the group size, so three processes
                    // named "web" are shown as one entry "web (x3)".
                    name = TextUtils.merge("{0} (x{1})", new Object[]{firstProcess.getName(), processGroup.size()});
                }
                // Every entry is rebuilt as an AgentProcess, including groups whose first process
                // was of another Process type.
                wProcesses.add(new AgentProcess(
                        firstProcess.getPid(),
                        name,
                        firstProcess.getTechType(),
                        firstProcess.getHostAddress(),
                        firstProcess.getHealth(),
                        firstProcess.getGcHealth(),
                        availability,
                        firstProcess.getStartUpTime(), 
                        firstProcess.getStopTime(),
                        firstProcess.getAgentName(),
                        firstProcess.getInstrumentationState(),
                        firstProcess.getTechnologyDetails()));
            }
            return wProcesses;
        } else {
            return processes;
        }
    }
    
    /**
     * Creates a new label and associates it with the hosts.
     */
    public void addLabelToHosts(String label, Iterable<String> hosts) {
        Infrastructure<RuntimeAwareHost> infrastructure = getInfrastructure();
        if (infrastructure != null && label != null && hosts != null) {
            infrastructure.addLabelToHosts(label, hosts);
        }
    }

    /**
     * @return A mapping of every host to it's rules to incidents recorded for the given interval
     */
    public Map<String, Map<String, List<IncidentRecord>>> getHostIncidents(LocationIndependentTimeframe timeframe, List<HostIdentifier> hosts) {
        // select hosts
        final HostFilterCriterion hostCriterion = new HostFilterCriterion();
        hostCriterion.setMode(HostFilterCriterion.HostFilterMode.selectedHosts);
        // A null host list becomes an empty set of host references.
        hostCriterion.setSelectedHosts(toHostRefs(hosts));
        final GenericFilterConfig filter = new GenericFilterConfig();
        filter.addCriterion(hostCriterion);

        final ServerChartRequest request = new DefaultChartRequest();
        request.setChartResolution(ChartResolutions.CHART_RESOLUTION_10S); // get any chartresolution, since we're not interested in actual values, but only incidents
        request.setTimeframe(timeframe);
        request.setFilter(filter);

        // Without a session the rules are evaluated against the live ".*Infrastructure" session.
        SessionReference correctSession = sessionReference;
        if (correctSession == null) {
            correctSession = new LiveSessionReference(".*Infrastructure");
        }
        List sources = New.ArrayList(6); // Fetch as incidents
        sources.add(new DefaultIncidentRuleChartSource(new RuleConfigReference("Host Availability", null), correctSession, new UUID(0, 0)));
        sources.add(new DefaultIncidentRuleChartSource(new RuleConfigReference("Host CPU Unhealthy", null), correctSession, new UUID(0, 0)));
        sources.add(new DefaultIncidentRuleChartSource(new RuleConfigReference("Host Network Unhealthy", null), correctSession, new UUID(0, 0)));
        sources.add(new DefaultIncidentRuleChartSource(new RuleConfigReference("Host Disk Unhealthy", null), correctSession, new UUID(0, 0)));
        sources.add(new DefaultIncidentRuleChartSource(new RuleConfigReference("Host Memory Unhealthy", null), correctSession, new UUID(0, 0)));
        sources.add(new DefaultIncidentRuleChartSource(new RuleConfigReference("Process Threshold Violation", null), correctSession, new UUID(0, 0)));
        request.setSources(sources);

        final ServerChartResponse response = getChartResponse(request); // get only the incidents responses
        if (response == null) { // no chart processor available
            return New.HashMap();
        }
        return buildHostIncidentMap(response);
    }

    /**
     * Converts host identifiers to host references; the set drops duplicate references.
     */
    private Set<HostRef> toHostRefs(List<HostIdentifier> hosts) {
        final Set<HostRef> result = new HashSet<HostRef>();
        if (hosts == null) {
            return result;
        }
        for (HostIdentifier hostIdentifier : hosts) {
            result.add(hostIdentifier.getHostRef());
        }
        return result;
    }

    /**
     * Groups incident records by agent host, then by rule key id. An incident whose agents run on
     * h1 and h2 is listed under both hosts; two agents on the same host add the same incident
     * twice to that host's rule list. Series from other source types, or with a null rule key, are
     * skipped.
     */
    private Map<String, Map<String, List<IncidentRecord>>> buildHostIncidentMap(ServerChartResponse chartResponse) {
        List<? extends ChartSeries> series = chartResponse.getChartSeries();

        final Map<String, Map<String, List<IncidentRecord>>> result = new HashMap<String, Map<String, List<IncidentRecord>>>();
        for (ChartSeries chartSeries : series) {
            if (chartSeries.getSource() instanceof DefaultIncidentRuleChartSource) {
                final DefaultIncidentRuleChartSource source = (DefaultIncidentRuleChartSource) chartSeries.getSource();
                RuleConfigReference ruleRef = source.getRuleConfigReference();
                
                // The rule key id becomes the inner map key; series with a null key contribute
                // nothing.
                String rule = ruleRef.getKeyId();
                if (rule != null) {
                    List<ChartRecord> data = chartSeries.getRecords().getAll();
                    if (data.size() > 0) {
                    	for (ChartRecord chartRecord : data){
                    		IncidentRecord incidentRecord = (IncidentRecord) chartRecord.getY();
                    		if (incidentRecord == null) {
                    			continue;
                    		}
                            // The host comes from each agent reference, so an incident without
                            // agents is not attributed to any host.
                            for (AgentReference agentRef: incidentRecord.getAgents()) {
                                Map<String, List<IncidentRecord>> perHostIncidents = result.get(agentRef.getHost());
                                if (perHostIncidents == null) {
                                    perHostIncidents = New.HashMap();
                                    result.put(agentRef.getHost(), perHostIncidents);
                                }
                                
                                List<IncidentRecord> incidentSeries = perHostIncidents.get(rule);
                                if (incidentSeries == null) {
                                    incidentSeries = New.ArrayList();
                                    perHostIncidents.put(rule, incidentSeries);
                                }
                                incidentSeries.add(incidentRecord);
                            }
                    	}
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null without a chart processor; otherwise runs the request synchronously with a
     * fresh progress adapter that nothing here reads.
     */
    private ServerChartResponse getChartResponse(ServerChartRequest request) {
        if (chartProcessor == null) {
            return null;
        }
        ProgressInfoAdapter progress = new ProgressInfoAdapter();
        return chartProcessor.getChartResponse(request, progress);
    }

    /**
     * Linear search of the configured sites. siteId must be non-null, since equals is called on
     * it; no match or missing infrastructure data gives null.
     */
    public InfrastructureSite getInfrastructureSite(String siteId) {
        final InfrastructureData infrastructureData = getInfrastructureData();
        if (infrastructureData == null) {
            return null;
        }

        final Collection<InfrastructureSite> sites = infrastructureData.getSites();
        for (InfrastructureSite site : sites) {
            if (siteId.equals(site.getId())) {
                return site;
            }
        }
        return null;
    }

    /**
     * Same lookup as getInfrastructureSite, for host groups; hostgroupId must be non-null.
     */
    public InfrastructureHostGroup getInfrastructureHostgroup(String hostgroupId) {
        final InfrastructureData infrastructureData = getInfrastructureData();
        if (infrastructureData == null) {
            return null;
        }

        for (InfrastructureHostGroup hostGroup : infrastructureData.getHostGroups()) {
            if (hostgroupId.equals(hostGroup.getId())) {
                return hostGroup;
            }
        }
        return null;
    }

    /**
     * Offline mode wraps the session status center in a new ErrorStatusCenter on every call;
     * server mode asks the server interface.
     */
    private ErrorStatusCenterInterface getErrorStatusCenter() {
        if (mode == Mode.offline) {
            try {
                return new ErrorStatusCenter(purePathFileSession.getStatusCenter());
            } catch (IOException e) {
                LogUtil.logThrottledErrorMessage(logger, Level.WARNING, throttlingLogger, "Failed to get ErrorStatusCenter from session.", e);
                return null;
            }
        }
        return serverInterface.getErrorStatusCenter();
    }

    @Override
	public PerformanceCounterState getProcessPerformanceCounterState(String agentName, String hostAddress, String technologyName) {
        ErrorStatusCenterInterface errorStatusCenterInterface = getErrorStatusCenter();
        if (errorStatusCenterInterface == null) {
            return null;
        }
        return errorStatusCenterInterface.getProcessPerformanceCounterState(agentName, hostAddress, technologyName);
    }

    /**
     * All the health getters below follow one pattern: null when no health provider exists, the
     * live ".*Infrastructure" session when sessionReference is null, otherwise the configured
     * session.
     */
    public Health getCpuHealth(String hostname, LocationIndependentTimeframe timeframe) {
        final HealthStatusProviderInterface provider = getHealthStatusProvider();
        if (provider == null) {
            return null;
        }
        if(sessionReference == null){
            return provider.getCpuHealth(new LiveSessionReference(".*Infrastructure"), hostname, timeframe);
        }
        return provider.getCpuHealth(sessionReference, hostname, timeframe);
    }

    public Health getDiskHealth(String hostname, LocationIndependentTimeframe timeframe) {
        final HealthStatusProviderInterface provider = getHealthStatusProvider();
        if (provider == null) {
            return null;
        }
        if(sessionReference == null){
            return provider.getDiskHealth(new LiveSessionReference(".*Infrastructure"), hostname, timeframe);
        }
        return provider.getDiskHealth(sessionReference, hostname, timeframe);
    }

    public Health getMemoryHealth(String hostname, LocationIndependentTimeframe timeframe) {
        final HealthStatusProviderInterface provider = getHealthStatusProvider();
        if (provider == null) {
            return null;
        }
        if(sessionReference == null){
            return provider.getMemoryHealth(new LiveSessionReference(".*Infrastructure"), hostname, timeframe);
        }
        return provider.getMemoryHealth(sessionReference, hostname, timeframe);
    }

    public Health getNetworkHealth(String hostname, LocationIndependentTimeframe timeframe) {
        final HealthStatusProviderInterface provider = getHealthStatusProvider();
        if (provider == null) {
            return null;
        }
        if(sessionReference == null){
            return provider.getNetworkHealth(new LiveSessionReference(".*Infrastructure"), hostname, timeframe);
        }
        return provider.getNetworkHealth(sessionReference, hostname, timeframe);
    }

    /**
     * The technology argument picks the garbage collection health of a given runtime on the host.
     */
    public Health getGcHealth(String hostname, String technology, LocationIndependentTimeframe timeframe) {
        final HealthStatusProviderInterface provider = getHealthStatusProvider();
        if (provider == null) {
            return null;
        }
        if(sessionReference == null){
            return provider.getGcHealth(new LiveSessionReference(".*Infrastructure"), hostname, technology, timeframe);
        }
        return provider.getGcHealth(sessionReference, hostname, technology, timeframe);
    }

    /**
     * Reads process threshold health for the host for the timeframe, with the same provider and
     * session fallbacks as the other health getters.
     */
    public Health getProcessThresholdHealth(String hostname, LocationIndependentTimeframe timeframe) {
        final HealthStatusProviderInterface provider = getHealthStatusProvider();
        if (provider == null) {
            return null;
        }
        if(sessionReference == null){
            return provider.getProcessThresholdHealth(new LiveSessionReference(".*Infrastructure"), hostname, timeframe);
        }
        return provider.getProcessThresholdHealth(sessionReference, hostname, timeframe);
    }

    /**
     * The technology comes before the hostname here, matching the provider method's parameter
     * order.
     */
    public Health getProcessHealth(String technology, String hostname, LocationIndependentTimeframe timeframe) {
        final HealthStatusProviderInterface provider = getHealthStatusProvider();
        if (provider == null) {
            return null;
        }
        if(sessionReference == null){
            return provider.getProcessHealth(new LiveSessionReference(".*Infrastructure"), technology, hostname, timeframe);
        }
        return provider.getProcessHealth(sessionReference, technology, hostname, timeframe);
    }

    /**
     * getProcesses calls this when a timeframe is given, to replace a process's stored
     * availability with the availability for that timeframe.
     */
    public Availability getProcessAvailability(String technology, String hostname, LocationIndependentTimeframe timeframe) {
        final HealthStatusProviderInterface provider = getHealthStatusProvider();
        if (provider == null) {
            return null;
        }
        if(sessionReference == null){
            return provider.getProcessAvailability(new LiveSessionReference(".*Infrastructure"), technology, hostname, timeframe);
        }
        return provider.getProcessAvailability(sessionReference, technology, hostname, timeframe);
    }

    /**
     * Only server mode has a user; offline mode returns null.
     */
    public String getUserId(){
        if (mode == Mode.server) {
            return serverInterface.getUserId();
        }
        return null;
    }

    /**
     * Returns an empty list without an availability center or a session. The ".*Infrastructure"
     * session gets every SUD via an accept-all predicate, offline sessions filter by the stored
     * system profile id, and live sessions filter by the session's unique id.
     */
    public List<SUD> getParticipatingSUDs() {
        final List<SUD> result = new ArrayList<SUD>();
        AvailabilityCenterInterface aci = getAvailabilityCenter();
        if (aci == null || sessionReference == null) {
            return result;
        }
        if (".*Infrastructure".equals(sessionReference.getUniqueSessionId())) {
            result.addAll(getAvailabilityCenter().getSuds(new Predicate<SUD>() {
				@Override
				public boolean apply(SUD sud) {
					return true;
				}
            }));
        } else {
            if (mode == Mode.offline) {
                // In offline mode the session reference must be a StoredSessionReference or this
                // cast throws ClassCastException; without metadata, no SUDs are added.
                StoredSessionMetaData sessionMetaData = ((StoredSessionReference) sessionReference).getSessionMetaData();
                if (sessionMetaData != null) {
                    result.addAll(aci.getSuds(sessionMetaData.getSystemProfileId()));
                }
            } else {
                if (sessionReference == null) {
                    result.addAll(aci.getSuds(new LiveSessionReference(".*Infrastructure").getUniqueSessionId()));
                } else {
                    result.addAll(aci.getSuds(sessionReference.getUniqueSessionId()));
                }
            }
        }
        return result;
    }

    /**
     * Returns start and stop times from the latest host-level status of the ".*Infrastructure"
     * session, with -1 for any time that cannot be determined. At most one of the two is set per
     * call.
     */
    public Tuple<Long, Long> getSystemStartStopTime(String hostname) {
        long startTime = -1;
        long stopTime = -1;

        // getStatusCenter is called again below, so in offline mode the session status center is
        // read twice.
        if (getStatusCenter() != null) {
            // 6 selects the host-level status
            Status hostStatus = getStatusCenter().getLatestStatus(".*Infrastructure", hostname, 6);
            if(hostStatus != null) {
                // Status id 201 supplies the start time; ids 202 and 203 supply the stop time,
                // also taken from the status's start time; id 204 leaves both at -1 without
                // logging.
                if(hostStatus.getStatusId() == 201) {
                    startTime = hostStatus.getStartTime();
                }
                else if (hostStatus.getStatusId() == 202 || hostStatus.getStatusId() == 203) {
                    stopTime = hostStatus.getStartTime();
                }
                else if (hostStatus.getStatusId() != 204) {
                    // Any other status id is logged at info level, and both times stay at -1.
                    logger.info("cannot detect system start/stop time for host: " + hostname + "; latest host-status: " + hostStatus.toString());
                }
            }
            else {
                logger.info("cannot detect system start/stop time for host: " + hostname + "; no host-status available");
            }
        }

        return Tuple.create(startTime, stopTime);
    }
}
