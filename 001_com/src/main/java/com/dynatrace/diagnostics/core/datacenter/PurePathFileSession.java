/*
 * Gives read access to a stored PurePath session kept as files in one directory.
 * Configuration-like data (application config, config and status centers, sensors, measures, API
 * maps) comes from a PurePathSessionSimpleDataCache, which is handed this session as its source.
 * Per-query data (exec paths, visits, agents, incidents, session jobs) is read through a
 * short-lived SessionFileReader. Each reader is registered in openReaders and closed in a finally
 * block, and its close reaches sessionClosed, which unregisters it. Accessors stamp
 * lastAccessTime, and close compares that stamp with the close timeout, so the cache and readers
 * are released only when idle with no reader open, or when forced. Export either copies the
 * directory as-is or rewrites a filtered session through FileBasedSessionExporter.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.common.NodeInfoCreator;
import com.dynatrace.diagnostics.core.datacenter.access.FileBasedSessionWriter;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathFileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJob;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.VisitFileSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitSearchResult;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.BaseSessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.FileBasedSessionExporter;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.FileSessionReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUtil;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReaderStateListener;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.serapi.SessionFileException;
import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.core.datacenter.storage.DummyStoredSessionManager;
import com.dynatrace.diagnostics.core.incidents.AbstractIncidentRuleProvider;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRuleProvider;
import com.dynatrace.diagnostics.core.plugin.MonitorPluginScheduleConfig;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenterInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.core.status.HealthStatusCenter;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentMatcher;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.communication.NotCancelable;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.SubProgressInfoDelegator;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.interfaces.AgentGroupProviderInterface;
import com.dynatrace.diagnostics.server.interfaces.SourceGroupResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.CollectorAgentsInfo;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.HealthStatusProvider;
import com.dynatrace.diagnostics.server.shared.HealthStatusProviderInterface;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfigReference;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartProcessorInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.FileSessionChartProcessor;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.modern.FileTools;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PurePathFileSession extends AbstractFileSession<PurePathSessionInfo> implements
	PurePathFileSessionInterface, //
	VisitFileSessionInterface<PurePathSessionInfo>, //
	SessionReaderStateListener<PurePathSessionInfo> {
	
    /**
     * Read once at class load. When true, continuous recording sessions get no application config
     * or ruleset from the parameter, so the reader receives a null ruleset and the cache is not
     * seeded.
     */
    private static final boolean restoreIndividualProfiles = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.restoreIndividualSessionSystemProfiles", "false"));

    /**
     * Shared by all instances, including the anonymous resolver and incident provider classes
     * below.
     */
    static Logger logger = Logger.getLogger(PurePathFileSession.class.getName());
	
    /**
     * Both dates are filled lazily from the session metadata on first request and kept afterwards,
     * without locking.
     */
    private Date oldestExecPath = null;
    private Date newestExecPath = null;
	
    private final boolean closedForever2 = false;
    /**
     * close replaces this instance with a fresh one, and it is passed into every reader created
     * afterwards. A reader created before a close therefore keeps the old cache.
     */
    private volatile PurePathSessionSimpleDataCache simpleDataCache = null;
    
    /**
     * Wall-clock millis written by recordAccess. It stays 0 until the first access, so for an
     * untouched session the current time minus 0 meets any realistic timeout in close.
     */
    private volatile long lastAccessTime = 0;
    
    /**
     * Readers handed out by createSessionFileReader that have not yet reported closing through
     * sessionClosed. The set is synchronized because sessionClosed removes entries without holding
     * the session lock. While it is non-empty, a non-forced close does nothing.
     */
    private final Set<SessionFileReader> openReaders = Collections.synchronizedSet(new HashSet<SessionFileReader>());

	/**
	 * Supplies server-side collaborators, and the constructor rejects null. Its getters may still
	 * return null.
	 */
	private final PurePathFileSessionParameter parameter;
    
    /**
     * Uses a parameter whose four getters all return null, so readers get no visit store, ruleset
     * or invalidate listener, and the cache gets no listener.
     */
    public PurePathFileSession(PurePathSessionInfo sessionMetaData, final int closeTimeoutInSeconds) {
	this(sessionMetaData, closeTimeoutInSeconds, new PurePathFileSessionParameter() {
	    @Override
	    public ApplicationConfig getApplicationConfig() {
		return null;
	    }
	    
	    @Override
	    public RulesetProvider getInstrumentationGlobalRuleSetProvider() {
		return null;
	    }
	    
	    @Override
	    public PurePathSessionSimpleDataCacheInvalidateListener getSimpleDataCacheInvalidateListener() {
		return null;
	    }
	    
	    @Override
	    public VisitStore getVisitStore() {
		return null;
	    }
	});
    }
    
    public PurePathFileSession(PurePathSessionInfo sessionMetaData, final int closeTimeoutInSeconds, PurePathFileSessionParameter parameter) {
	this(sessionMetaData, closeTimeoutInSeconds, null, parameter);
    }
    
    /**
     * A supplied cache lets several holders share one. Otherwise a fresh cache is keyed by the
     * session reference. Either way, close later swaps it for a new one.
     */
    public PurePathFileSession(PurePathSessionInfo sessionMetaData, final int closeTimeoutInSeconds, PurePathSessionSimpleDataCache simpleDataCache, PurePathFileSessionParameter parameter) {
	super(sessionMetaData, closeTimeoutInSeconds);
	this.parameter = Objects.requireNonNull(parameter);
	
	if (simpleDataCache != null)
	    this.simpleDataCache = simpleDataCache;
	else
	    this.simpleDataCache = new PurePathSessionSimpleDataCache(getSessionMetaData().getSessionReference(), this.parameter.getSimpleDataCacheInvalidateListener());
    }

    @Override
    public synchronized SessionFileReader createSessionFileReader(SessionReadingStats sessionReadingStats) throws IOException {
	return createSessionFileReader(sessionReadingStats, null);
    }

    @Override
    public synchronized SessionFileReader createSessionFileReader(SessionReadingStats sessionReadingStats, FileSessionReaderProvider readerProvider) throws IOException {
	
	if (isClosedForever())
	    throw new SessionFileException("Unable to open a new reader for session " + getSessionReference() + " as it has already been finally closed", SessionFileException.Reason.SessionFileWasClosedForever);
	
	ApplicationConfig config = null;
	RulesetProvider ruleSetProvider = null;
	
	// Only continuous recording sessions take the server-side config and ruleset, and only when
	// the system property is off. For all other sessions both stay null.
	if (getSessionMetaData().isContinuousRecordingSession() && !restoreIndividualProfiles){
	    config = parameter.getApplicationConfig();
	    if (config != null)
		this.simpleDataCache.setApplicationConfig(config);
	    ruleSetProvider = parameter.getInstrumentationGlobalRuleSetProvider();
	}
	
	SessionFileReader reader = new SessionFileReader(getSessionMetaData().getDirectory(), parameter.getVisitStore(), ruleSetProvider, this.simpleDataCache, sessionReadingStats, parameter.getSimpleDataCacheInvalidateListener(), readerProvider);
	// The reader is registered first and the listener attached second, so a close reported by the
	// reader always finds it in the set.
	openReaders.add(reader);
	reader.addStateListener(this);
	return reader;
    }

    
    @Override
    public synchronized ApplicationConfig getApplicationConfig() throws IOException {
	recordAccess();
	return this.simpleDataCache.getApplicationConfig(this);
    }
    
    @Override
    public synchronized ConfigCenterInterface getInfrastructureConfigCenter() throws IOException {
	recordAccess();
	return this.simpleDataCache.getInfrastructureConfigCenter(this);
    }
    
    @Override
    public synchronized AvailabilityCenterInterface getAvailabilityCenter() throws IOException {
	recordAccess();
	return this.simpleDataCache.getAvailabilityCenter(this);
    }
    
    @Override
    public synchronized StatusCenterInterface getStatusCenter() throws IOException {
	recordAccess();
	return this.simpleDataCache.getStatusCenter(this);
    }
    
    @Override
    public synchronized RealtimeAnalysisMappingCenterInterface getRealtimeAnalysisMappingCenter() throws IOException {
	recordAccess();
	return this.simpleDataCache.getRealtimeAnalysisMappingCenter(this);
    }
    
    
    /**
     * A new processor and timestamp provider are built on each call; nothing is cached.
     */
    private ChartProcessorInterface createChartProcessor(){
	return new FileSessionChartProcessor(this, new DefaultTimestampProvider()); 
    }
    
    @Override
    public HealthStatusProviderInterface getHealthStatusProvider() throws IOException {
	// Builds a new provider per call, on the status center that comes from the cache.
	return new HealthStatusProvider(new HealthStatusCenter(this.getStatusCenter()), createChartProcessor());
    }

    
    @Override
    public Collection<AgentGroupReference> getAgentGroups(String[] keyIds) throws IOException {
	// Both overloads go through getApplicationConfig, so they stamp the access time and use the
	// cached config.
	return getApplicationConfig().getAgentGroups(keyIds);
    }
    
    @Override
    public Collection<AgentGroupReference> getAgentGroups() throws IOException {
	return getApplicationConfig().getAgentGroups();
    }
    
    @Override
    public void storeApplicationConfig(ApplicationConfig config) throws IOException {
	recordAccess();
	SessionFileUtil.storeApplicationConfig(config, getSessionMetaData().getDirectory());
	invalidateSimpleDataCache();
    }
    
    private void recordAccess(){
        // Not synchronized; the field is volatile, so close sees the latest stamp.
        lastAccessTime = System.currentTimeMillis();
    }

    @Override
    public synchronized boolean close(boolean forceClose) throws IOException {
	
	boolean timeoutPassed = ((System.currentTimeMillis() - this.lastAccessTime) >= getCloseTimeout());
	
	// With the debug flag set, each reader open longer than 60 s is logged with its age and its
	// creation stack, which helps find readers callers forgot to close.
	if (SessionFileReader.DEBUG_SESSION_READER_CLOSE.getValue()){
	    for(SessionFileReader openReader : openReaders){
		if(openReader.getConstructingTimestamp() < System.currentTimeMillis() - 60000){
		    logger.info("Session reader (" + System.identityHashCode(openReader) + ") is already open for: " + (System.currentTimeMillis() - openReader.getConstructingTimestamp()) / 1000 + "s");
		    logger.info(" Creation stack: " + ExceptionHelper.stackTraceToString(openReader.getConstructingStack()));
		}
	    }
	}
	// close only if timeout has passed and there are no open readers or we should force the close
	if (forceClose || (timeoutPassed && openReaders.size() == 0)){
	    // A fresh empty cache drops everything loaded so far. Later reads reload it from the
	    // session.
	    this.simpleDataCache = new PurePathSessionSimpleDataCache(getSessionMetaData().getSessionReference(), this.parameter.getSimpleDataCacheInvalidateListener());
	    // Iterates a copy, because closing a reader calls sessionClosed, which removes it from
	    // openReaders while the loop is still running.
	    new SessionFileReaderCloser(new HashSet<>(this.openReaders)).closeOpenReaders();
	    this.openReaders.clear();
	}
	return false;
    }
    
    /**
     * Count of readers not yet reported closed, read without the session lock.
     */
    public int getNumberOfOpenReaders(){
	return openReaders.size();
    }
    
    @Override
    public Date getOldestExecPathDate() {
	// Derived once from the metadata start time; later metadata changes are not reflected.
	if (oldestExecPath == null) {
	    oldestExecPath = new Date(getSessionMetaData().getDataStartTime());
	}
	return oldestExecPath;
    }
    
    @Override
    public Date getNewestExecPathDate() {
	if (newestExecPath == null) {
	    newestExecPath = new Date(getSessionMetaData().getDataEndTime());
	}
	return newestExecPath;
    }
    
    @Override
    public Collection<AgentInfo> getAgentInfos() throws IOException {
	recordAccess();
	
	SessionFileReader reader = null;
	
	try{
	    
	    reader = createSessionFileReader(SessionReadingStats.getStats(SessionReadingStats.SessionReadingStatType.NonAnalyzerRequests));
	    
	    Collection<? extends AgentRecord> allAgents = reader.resolveAllAgents();
	    Collection<AgentInfo> agentInfos = new ArrayList<>(allAgents.size());
	    
	    for(AgentRecord agentRecord : allAgents){
		
		// && binds tighter than ||, so a record is skipped only when name, host and group key all
		// match one of the two triples. An agent named "Browser (JavaScript)" on host "web01" is
		// kept.
		if("Browser (JavaScript)".equals(agentRecord.getName()) && //
		   "cloud".equals(agentRecord.getHostName()) && //
		   agentRecord.getAgentGroup() != null && "Browser (JavaScript)".equals(agentRecord.getAgentGroup().getKeyId()) || //
		   "Mobile Application".equals(agentRecord.getName()) && //
		   "mobile".equals(agentRecord.getHostName()) && //
		   agentRecord.getAgentGroup() != null && "Mobile Application".equals(agentRecord.getAgentGroup().getKeyId()))
		    continue; // skip the browser and mobile application agents

		agentInfos.add(agentRecord.createAgentInfo());
	    }
	    return agentInfos;
	    
	}finally{
	    if(reader != null)
		reader.close();
	}
    }
    
    
    
    @Override
    public Collection<AgentInfo> getCurrentConnectedAgents() throws IOException {
	// Returns the same agents as getAgentInfos.
	return getAgentInfos();
    }
    
    /**
     * Returns a one-element list: a collector named "stored" that holds every agent returned by
     * getAgentInfos.
     */
    public Collection<CollectorAgentsInfo> getCollectorAgentsInfos() throws IOException {
	ArrayList<CollectorAgentsInfo> collectors = new ArrayList<>(1);
	CollectorInfo fakeInfo = new CollectorInfo();
	fakeInfo.setName("stored");
    	
	CollectorAgentsInfo collectorAgents = new CollectorAgentsInfo(fakeInfo);
	for (AgentInfo agentInfo : getAgentInfos())
	    collectorAgents.addAgentInfo(agentInfo);
	collectors.add(collectorAgents);
	
    	return collectors;
    }
    
    @Override
    protected File createSessionExportDirectory(File baseDir, DefaultExecPathSelector selector) throws IOException {
	
	recordAccess();
	
	if (!requiresRawExport(selector)) {
    	    
	    return super.createSessionExportDirectory(baseDir, selector);
    	    
	} else {
    	    
	    return FileBasedSessionWriter.createSessionDir(baseDir, getSystemProfileName());
    	    
	}
    }

    /**
     * Decides whether export must rewrite the session through the exporter (true) or can copy its
     * directory (false). The checks run in order: continuous recording, confidential string
     * removal and any storage option other than ALL force a rewrite; otherwise a default selector
     * allows a copy.
     */
    private boolean requiresRawExport(DefaultExecPathSelector selector) {
	

	final PurePathSessionInfo storedSession = getSessionMetaData();
	
	if (storedSession.getSessionOrigin() == PurePathSessionInfo.SessionOrigin.continuous_recording)
    	    return true;

	if (selector.isRemoveConfidentialStrings())
	    return true;

	if (selector.getStorageOptions() != ExecPathSelector.StorageOptions.ALL)
	    return true;

	if (selector.isDefault())
	    return false;
	
	final ExecPathSelector.Mode mode = selector.getMode();

	if (mode == ExecPathSelector.Mode.timeSelection) {

	    // Temporarily switches to allSelection so isDefault judges only the remaining settings,
	    // then restores the original mode before the time window is examined.
	    selector.setMode(ExecPathSelector.Mode.allSelection);
	    boolean selectAll = selector.isDefault();
	    selector.setMode(mode);
	    
	    if (selectAll) {
		
		// With the other settings default, only a window that cuts off data forces a rewrite. For
		// data spanning 1000..5000, a selector of 1000..5000 gives false and one of 1500..5000
		// gives true.
		return selector.getStartTime() > storedSession.getDataStartTime() ||
		       selector.getEndTime()   < storedSession.getDataEndTime();
		
	    }
	}

	// Any other non-default selection needs the filtered rewrite.
	return true;
    }
    
    @Override
    public ApplicationSessionConfigSnapshot createConfigSnapshot(File targetDir) throws IOException {
	final PurePathSessionInfo storedSession = getSessionMetaData();
	final File sessionDirectory = storedSession.getDirectory();
	final DirectoryApplicationSessionFileProvider applicationSessionFileProvider = new DirectoryApplicationSessionFileProvider(sessionDirectory);
	return ApplicationSessionConfigSnapshot.createFromOriginal(storedSession.getServerId(), getMethodApiMaps(), storedSession.getSystemProfileId(), applicationSessionFileProvider, targetDir);
    }

    @Override
    protected void exportInternal(ProgressInfoInterface progressInfo, DefaultExecPathSelector selector, File baseDir) throws IOException {
	
	recordAccess();
	
	int[] percents = null;
	final StoredSessionMetaData storedSession = getSessionMetaData();
	
	if (requiresRawExport(selector)) {
	    
    	    percents = new int[] {10, 80, 10};
    	    progressInfo.startProgress(100);

	    createConfigSnapshot(baseDir);

    	    progressInfo.setProgress(percents[0]);

    	    final ProgressInfoInterface baseProgress = new SubProgressInfoDelegator(progressInfo, percents[0], percents[1]);
    	    // The application config passed here comes from the cache; the exporter gets a
    	    // DummyStoredSessionManager as its session manager.
    	    new FileBasedSessionExporter(this, getSessionMetaData(), getMethodApiMaps()).copy(getApplicationConfig(), baseDir, storedSession.getName(), storedSession.getDescription(), selector, baseProgress, new DummyStoredSessionManager());
	    progressInfo.setProgress(100);
    	    progressInfo.done();
    	    
	} else {
    	    
	    FileTools.copyDirectoryRecursively(storedSession.getDirectory(), baseDir, progressInfo);

	    final PurePathSessionInfo targetSession = PurePathSessionUtils.loadSessionInfo(baseDir);
    	    PurePathSessionUtils.createSessionInfoWriter(baseDir).writeSessionInfo(targetSession);
    	    
	}

    }

    @Override
    public ExecPathInterface findExecPath(PathIdentifier pathId) throws IOException {
	recordAccess();
	
	PurePathSessionReaderInterface sessionFileReader = null;
	try {

	    sessionFileReader = createSessionFileReader(null);
	    return sessionFileReader.findExecPath(pathId);
    	    
	} finally {
    	    
	    if (sessionFileReader != null)
		sessionFileReader.close();

	}
	
    }
    
    
    @Override
    public ExecPathMetaInfo findExecPathMetaInfo(PathIdentifier pathId) throws IOException {
	recordAccess();
	
	PurePathSessionReaderInterface sessionFileReader = null;
	
	try{
	    
	    sessionFileReader = createSessionFileReader(null);
	    return sessionFileReader.findExecPathMetaInfo(pathId);
    	    
	}finally{
    	    
	    if (sessionFileReader != null)
		sessionFileReader.close();

	}
    }

    @Override
    public synchronized Collection<String> getApiCollection() throws IOException {
	recordAccess();
	return simpleDataCache.getApiCollection(this);
    }
    
    @Override
    public VisitSearchResult searchVisits(SearchVisitsQuery query, boolean allowRestricting, ProgressInfoInterface info) throws IOException {
	recordAccess();
	
        SessionFileReader reader = null;
        try{
    	reader = this.createSessionFileReader(null);
    	return reader.searchVisits(query, allowRestricting, info);
    	
        }finally{
    	    if(reader != null)
    		reader.close();
        }
    }
    
    public synchronized boolean isClosed() {
	return false;
    }

    @Override
    public AgentGroupProviderInterface getSourceGroupProvider() {
	recordAccess();
	
	return new SourceGroupResolverInterface() {
	    
	    @Override
	    public AgentGroupReference getAgentGroupReference(String ipAddress, String hostname, String processname) {
		
		try {
		    for (AgentGroupReference agentGroupRef : PurePathFileSession.this.getAgentGroups()) {
			final AgentGroupConfig agentGroupConfig = agentGroupRef.getDataObjectReadOnly();
			if (agentGroupConfig == null)
			    continue;
			
			AgentMatcher.MatchLevel matchLevel = agentGroupConfig.match(processname, hostname);
			if (matchLevel.equals(AgentMatcher.MatchLevel.instancenamehost) || matchLevel.equals(AgentMatcher.MatchLevel.instancename)) {
			    return agentGroupRef;
			}
		    }
		} catch (IOException ex) {
		    if(logger.isLoggable(Level.WARNING))
			logger.log(Level.WARNING, "Unable to get AgentGroups from applicationsession", ex);
		}
		return ClientServerConstants.ALL_AGENT_GROUPS;
	    }
	    
	    @Override
	    public Set<AgentGroupReference> getAgentGroupReferences(String hostname, String ipAddress) {
		
		final Set<AgentGroupReference> result = new HashSet<>();
		try {
		    for (AgentGroupReference agentGroupRef : PurePathFileSession.this.getAgentGroups()) {
			final AgentGroupConfig agentGroupConfig = agentGroupRef.getDataObjectReadOnly();
			if (agentGroupConfig == null)
			    continue;
			
			if (agentGroupConfig.matchesHost(ipAddress)) {
			    result.add(agentGroupRef);
			}
		    }
		} catch (IOException ex) {
		    if(logger.isLoggable(Level.WARNING))
			logger.log(Level.WARNING, "Unable to get AgentGroups from applicationsession", ex);
		}
		return result;
	    }
	    
	    @Override
	    public DisplaySourceInfo getMonitorDetails(String host, String source, String path) {
		String monitorHost = "NO_NAME_FOUND";
		try {
		final ApplicationConfig applicationConfig = PurePathFileSession.this.getApplicationConfig();
		Iterator<?> allTasks = applicationConfig.getTaskScheduleContainer().iterator();
		while (allTasks.hasNext()) {
		    TaskScheduleReference singleTaskRef = (TaskScheduleReference) allTasks.next();
		    String taskId = singleTaskRef.getKeyId();
		    if (taskId.equals(source)) {
			TaskSchedule task = singleTaskRef.getDataObjectReadOnly();
			DisplaySourceInfo info = new DisplaySourceInfo();
			if (task != null) {
			    // The cast assumes every matching task carries monitor plugin parameters; any
			    // other parameter type throws ClassCastException here.
			    MonitorPluginScheduleConfig mTask = (MonitorPluginScheduleConfig) task.getParam();
			    if (mTask != null) {
				monitorHost = resolveMonitorHost(mTask, task);
				info.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost, monitorHost);
				info.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails, taskId);
				return info;
			    } else
				return null;
			} else
			    return null;
		    }
		}
		MasterMonitorConfigReference masterMonitorConfigRef = applicationConfig.getMasterMonitorConfigs().get(source);
		if (masterMonitorConfigRef != null) {
		    DisplaySourceInfo sourceInfo = new DisplaySourceInfo();
		    sourceInfo.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails, masterMonitorConfigRef.getKeyId());
		    sourceInfo.putSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost, host);
		    return sourceInfo;
		}
		} catch (IOException e) {
		    if(logger.isLoggable(Level.WARNING)){
			logger.log(Level.WARNING, e.toString(), e);
			logger.fine(ExceptionHelper.stackTraceToString(e));
		    }
		}
		return null;
	    }
	};
    }

    // uses the plugin's "host" property, falling back to the schedule target
    private String resolveMonitorHost(MonitorPluginScheduleConfig mTask, TaskSchedule<?, ?> task) {
	// The first property with type id "host" decides the result. A "host" property with a null
	// value also falls back to the task target.
	String monitorHost = null;
	// The property list is widened through a raw Collection cast to view it as
	// PluginPropertyInstanceConfig.
	Collection<PluginPropertyInstanceConfig> pluginInstancePropertiesConfigs = (Collection<PluginPropertyInstanceConfig>) (Collection) mTask.getPluginConfig().getPluginPropertyConfigs();
	for (PluginPropertyInstanceConfig instanceConfig : pluginInstancePropertiesConfigs) {
	    if (instanceConfig.getTypeId().equals("host")) {
		monitorHost = instanceConfig.getValue();
		break;
	    }
	}
	if (monitorHost == null) {
	    monitorHost = task.getTarget();
	}
	return monitorHost;
    }

    @Override
    public IncidentRuleProvider getIncidentRuleProvider() throws SerializationException {
	recordAccess();
	return new AbstractIncidentRuleProvider() {
	    
	    @Override
	    protected ApplicationConfig getApplicationConfig(SessionReference sessionRef) {
		try {
		    return PurePathFileSession.this.getApplicationConfig();
		} catch (IOException ex) {
		    logger.log(Level.WARNING, "Unable to get applicationconfig for: " + sessionRef, ex);
		    return null;
		}
	    }
	};
    }
    
    @Override
    public synchronized List<Sensor> getSensors() {
	recordAccess();
	return simpleDataCache.getSensors(this);
    }

    
    @Override
    public NodeInfoInterface readFirstNodeForAggregatedPathInfo(AggregatedPathInfo aggregatedPathInfo) {
	recordAccess();
	
	Collection<? extends PathIdentifier> extendedPathIds = aggregatedPathInfo.getExtendedPathIdentifiers();
	if(extendedPathIds == null || extendedPathIds.isEmpty())
	    return null;
	
	PathIdentifier pathIdentifier = extendedPathIds.iterator().next();
	if(pathIdentifier == null)
	    return null;
	
	SessionFileReader reader = null;
	try{
	    reader = createSessionFileReader(null);
	    final ExecPathNodeInterface execPathNode = reader.readFirstNode(pathIdentifier, null);
	    if(execPathNode == null)
		return null;
	    
	    // Builds the node info from the first node, passing 0 as the second argument.
	    return NodeInfoCreator.createNodeInfo(execPathNode, 0);
		    
	}catch(Exception ex){
	    // any failure while reading yields no node info
	    logger.log(Level.WARNING, "exception while reading first node of aggregated path", ex);
	}finally{
	    if(reader != null){
		try{
		    reader.close();
		}catch(IOException ex){
		    logger.log(Level.WARNING, "exception while closing session-reader", ex);
		}
	    }
	}
	return null;
    }

    @Override
    public VisitInterface readVisit(VisitIdentifier identifier) throws IOException {
	recordAccess();
	
	SessionFileReader reader = null;
	try{

	    reader = createSessionFileReader(null);
	    return reader.readVisit(identifier);
		    
	}finally{
	    if(reader != null)
		reader.close();

	}
    }

    @Override
    public Collection<VisitInterface> readVisits(Collection<VisitIdentifier> identifiers) throws IOException {
	recordAccess();
	
	if(identifiers == null || identifiers.isEmpty())
	    return Collections.emptyList();
	    
	Collection<VisitInterface> result = new ArrayList<>(identifiers.size());

	// The input is copied before sorting, so the caller's collection is not reordered.
	List<VisitIdentifier> allIdentifiers = new ArrayList<>(identifiers);
	Collections.sort(allIdentifiers, new Comparator<VisitIdentifier>() {
	    @Override
	    public int compare(VisitIdentifier first, VisitIdentifier second) {
		// Integer.compare avoids the overflow that subtracting two large positions could cause.
		return Integer.compare(first.getFilePos(), second.getFilePos());
	    }
	});
	
	SessionFileReader reader = null;
	
	try{
	    reader = createSessionFileReader(null);
	    for(VisitIdentifier identifier : allIdentifiers){
		final VisitInterface visit = reader.readVisit(identifier);
		if(visit != null)
		    result.add(visit);
	    }

	}finally{
	    if(reader != null)
		reader.close();
	}
	
	return result;
    }
    
    @Override
    public synchronized Collection<MethodApiMap> getMethodApiMaps() throws IOException {
	recordAccess();
	return this.simpleDataCache.getMethodApiMaps(this);
    }

    @Override
    public long getStoredSessionSize() {
        recordAccess();
	return this.getSessionMetaData().getSize();
    }
    
    @Override
    public void executeSessionJob(PurePathSessionJob sessionJob, SessionReadingStats stats, Collection<Predicate<StoredSessionMetaData>> filter) throws IOException {
	executeSessionJob(sessionJob, stats);
    }

    @Override
    public void executeSessionJob(PurePathSessionJob sessionJob, SessionReadingStats stats) throws IOException {
	recordAccess();
	SessionFileReader reader = null;
	try{
	    reader = createSessionFileReader(stats);	    
	    sessionJob.run(reader);	    
	}finally{
	    if(reader != null)
		reader.close();
	}
    }
    
    @Override 
    public synchronized List<UniqueMeasureIdentifierInterface> getAvailableMeasures() throws IOException{
	recordAccess();
	return simpleDataCache.getAvailableMeasures(this);
    }

    @Override
    public IncidentRecord getIncidentRecord(UUID uuid, String ruleId) throws IOException {
        recordAccess();
        SessionFileReader reader = null;
        try{
    	reader = this.createSessionFileReader(null);
    	return reader.getIncidentRecordProvider().getIncidentRecord(uuid, ruleId);
    	
        }finally{
    	    if(reader != null)
    		reader.close();
        }
    }

    @Override
    public Collection<IncidentRecord> getIncidentRecords(CancelableState state, Predicate<IncidentRecord> filter) throws IOException {
	recordAccess();
        SessionFileReader reader = null;
        try{
    	reader = this.createSessionFileReader(null);
    	return reader.getIncidentRecordProvider().getIncidentRecords(NotCancelable.getInstance(), filter);
    	
        }finally{
    	    if(reader != null)
    		reader.close();
        }
    }

    @Override
    public Collection<AgentInfo> getAllAgentsFromSession() {
	try {
	    return getAgentInfos();
	} catch (IOException e) {
	    logger.log(Level.WARNING, "exception while getting agents", e);
	    return Collections.emptyList();
	}
    }
    
    /**
     * True when the cache currently holds no loaded data.
     */
    public synchronized boolean cachesEmpty(){
	return this.simpleDataCache.isEmpty();
    }
    
    /**
     * Invalidates the current cache in place. close, by contrast, replaces it with a new instance.
     */
    public synchronized void invalidateSimpleDataCache(){
	this.simpleDataCache.invalidate();
    }
    
    /**
     * Path of the application config file inside the session directory, as resolved by
     * SessionFileUtil.
     */
    public File getApplicationConfigFile() throws IOException{
	return SessionFileUtil.getApplicationConfigFile(getSessionMetaData().getDirectory());
    }
    
    @Override
    public void sessionClosed(BaseSessionFileReader<PurePathSessionInfo> reader) {
	this.openReaders.remove(reader);
    }
}
