/*
 * Keeps end-user visits keyed by session id and application, creating a visit for the first
 * analyzed path of a session and updating it under the visit's own monitor as more paths arrive.
 * An end path moves a visit from the active map to the ended map. A periodic aging hook sweeps
 * both maps with two end policies, marks removed visits finished, and runs each one through
 * measure booking, threshold-violation analysis and business-transaction analysis before notifying
 * listeners. Licensing counters, per-application license counts and pending incident samples build
 * up here and are drained by callers. A read/write lock guards the replaceable application
 * configuration, and weak maps serve lookups by visit id and by storage position.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.LongDebugProperty;
import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractEuNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.storage.SessionStorageVisitContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.AnalyzerContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.EndUserVisitAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.ExtendedStatCounter2;
import com.dynatrace.diagnostics.core.realtime.analyzers.MapEntryCounters;
import com.dynatrace.diagnostics.core.realtime.analyzers.MetricGroupContext;
import com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.ThresholdViolationAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.TimestampMeasurements;
import com.dynatrace.diagnostics.core.realtime.measures.EndUserVisitMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.Application.AutoDetectType;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.uem.Bandwidth;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.DynamicRTAConfig;
import com.dynatrace.diagnostics.server.shared.rta.EndUserVisitsRTAConfig;
import com.dynatrace.diagnostics.server.shared.rta.MeasureAutoSubscription;
import com.dynatrace.diagnostics.server.shared.rta.VisitActionMeasureFinder;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.datacenter.access.AutoDetectedApplicationCacheInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface.LicenseRelevance;
import com.dynatrace.diagnostics.types.visit.VisitInterface.VisitEndReason;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;
import com.dynatrace.diagnostics.types.visit.VisitStoreInterface;
import com.dynatrace.diagnostics.util.collections.MapEntryList;
import com.dynatrace.diagnostics.util.collections.WeakEntryMap;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Logger;

/**
 * Visit store.
 *
 */
public class VisitStore extends
        RealtimeAbstractAnalyzer implements
        VisitStoreInterface {

    /**
     * Auto-subscription registration for visit measures; agingFinished and addVisitMeasurements
     * test it to choose between the RTA config cache and database queries when collecting visit
     * UMIs.
     */
    public static final MeasureAutoSubscription.AutoSubscriptionRegistration VISIT_MEASURES = MeasureAutoSubscription
            .register("visits",
                    new MeasureAutoSubscription.AutoSubscriptionRegistration.AutoSubscriptionFilter() {
                        @Override
                        public boolean isEnabledFor(String measureKeyId,
                                                    String metricGroupKeyId) {
                            // Enables every measure of the "Visits" metric group except the two
                            // action measures. For example ("Visit Count", "Visits") gives true,
                            // ("Action Duration", "Visits") gives false, and any measure of
                            // another group gives false.
                            return "Visits".equals(metricGroupKeyId)
                                    && !"Action Count"
                                    .equals(measureKeyId)
                                    && !"Action Duration"
                                    .equals(measureKeyId);
                        }
                    }, true);

    public static final int FIRST_VALID_VISIT_ID = 1;

    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true" ignoring
     * case, and these flags are read once at class initialisation. LOG_VISITSTORE is not final, so
     * it can be flipped at runtime; it gates every info log line in this class.
     */
    public static boolean LOG_VISITSTORE = Boolean
            .getBoolean("com.dynatrace.diagnostics.debugVisitStore");
    final static boolean debugVisitDetails = Boolean
            .getBoolean("com.dynatrace.diagnostics.debugVisitDetails");
    final static boolean debugVisitTimeout = Boolean
            .getBoolean("com.dynatrace.diagnostics.debugVisitTimeout");
    final static boolean checkNegativeInactiveTime = Boolean
            .getBoolean("com.dynatrace.diagnostics.checkNegativeInactiveTime");

    protected final static Logger LOG = Logger.getLogger(VisitStore.class
            .getName());

    /**
     * System property names that override the visit duration and action limits checked by
     * DurationActionLimitPolicy.
     */
    public static final String VISIT_MAX_DURATION_PROP = "com.dynatrace.diagnostics.visit.maxduration";
    public static final String VISIT_MAX_ACTIONS_PROP = "com.dynatrace.diagnostics.visit.maxactions";

    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms; a visit whose duration reaches this value is ended with
     * DURATION_LIMIT.
     */
    public static final int VISIT_MAX_DURATION_DEFAULT = 8 * 60 * 60 * 1000; // 8h
    /**
     * A visit with this many page views plus actions or more is ended with ACTION_LIMIT.
     */
    public static final int VISIT_MAX_ACTIONS_DEFAULT = 1000;

    /**
     * Each call to determineEndReason asks these properties for their value, so the limits come
     * from the debug-flag utility rather than only from the defaults above.
     */
    private static final IntegerDebugProperty maxDurationProperty = DebugFlagUtils.getIntegerProperty(VISIT_MAX_DURATION_PROP, VISIT_MAX_DURATION_DEFAULT);
    private static final IntegerDebugProperty maxActionsProperty = DebugFlagUtils.getIntegerProperty(VISIT_MAX_ACTIONS_PROP, VISIT_MAX_ACTIONS_DEFAULT);

    /**
     * Seeded with startVisitId in the constructor; nextVisitId hands out the current value and
     * then increments it.
     */
    private final AtomicLong nextVisitIdCounter;

    /**
     * Returns the system id source stored by the base class, which is also used for query setup
     * and measure handling.
     */
    @Override
	public SystemIdAware getSystemIdProvider() {
		return systemIdProvider;
	}
    
    /**
     * Package-level logging helper, used by the licensing policy when LOG_VISITSTORE is set.
     */
    static void logMessage(String message) {
        LOG.info(message);
    }

    /**
     * Provides visit UMIs from the database and serves as the default action-measure finder in
     * analyze. It is also the monitor that serialises base-class subscribe and unsubscribe calls.
     */
    private final VisitStoreQueries visitStoreQueries;



    /**
     * This analyzer reports several metric groups, so the single-group accessor refuses and
     * callers must use getSupportedMetricGroups.
     */
    @Override
    public MetricGroupReference getSupportedMetrics() {
        throw new UnsupportedOperationException("isMultiMetricGroupAnalyzer");
    }

    @Override
    public ArrayList<MetricGroupReferenceInterface> getSupportedMetricGroups() {
        return supportedMetricGroups;
    }

    /**
     * activeVisits holds open visits. endedVisits holds visits closed by an end path, which stay
     * until the retention time passes so late paths can still attach to them. lookupVisit checks
     * the ended map first.
     */
    VisitStore2 activeVisits = new VisitMap();
    DuplicateKeyVisitMap endedVisits = new DuplicateKeyVisitMap();

    /**
     * 180,000 ms is three minutes after an ended visit's last modification; AdkTimeoutPolicy
     * removes the visit only once that point has been passed.
     */
    public static final long END_VISIT_RETENTION_TIME_DEFAULT = 180000;
    private static final LongDebugProperty retentionTimeProperty =
            DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.visit.retentiontime", END_VISIT_RETENTION_TIME_DEFAULT);

    /**
     * Replaced by setApplicationConfig under the write lock; the lookups in this class that walk
     * the UEM configuration take the read lock.
     */
    private ApplicationConfig applicationConfig;
    private final ArrayList<MetricGroupReferenceInterface> supportedMetricGroups;

    private final RealtimeBusinessVisitGroupingAnalyzer businessVisitGroupingAnalyzer;
    private final RealtimeBusinessVisitAnalyzer businessVisitAnalyzer;
    private final EndUserVisitAnalyzer endUserVisitAnalyzer;
    private final ThresholdViolationAnalyzer thresholdViolationAnalyzer;

    private final AutoDetectedApplicationCacheInterface autoDetectedApplicationCache;
    /**
     * Guards only applicationConfig; visits, maps and counters use their own monitors or
     * concurrent types.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();        //TODO use object-level locks?
    /**
     * Serialises lookup-then-create in analyze, recovery and the test insert, so two threads
     * cannot create two visits for the same session and application.
     */
    private final Object visitCreationLock = new Object();

    /**
     * Copy-on-write lets the notify methods iterate without locking while listeners are added or
     * removed concurrently.
     */
    private final List<VisitStoreListener> listeners = new CopyOnWriteArrayList<VisitStoreListener>();

    /**
     * Weak keys let a visit drop out once nothing else references it. The value is a WeakReference
     * to the same visit because WeakHashMap holds values strongly, and a strong value pointing at
     * its key would keep the entry alive forever.
     */
    private final Map<VisitInterface, WeakReference<VisitInterface>> liveVisits = Collections.synchronizedMap(new WeakHashMap<VisitInterface, WeakReference<VisitInterface>>());
    /**
     * Maps a (stored session, position) key to the unfinished visit stored there. Every access
     * synchronises on the map itself.
     */
    private final WeakEntryMap<StoragePositionKey, VisitInterface> storedVisitsByPosition = new WeakEntryMap<StoragePositionKey, VisitInterface>();
    /**
     * Reusable probe key, mutated only while holding its own monitor, so lookups and removals do
     * not allocate a key each time; it is never inserted into the map.
     */
    private final StoragePositionKey storageKeyLookup = new StoragePositionKey(null, 0);  //Syncro on storedVisitsByPosition needed

    /**
     * Reusable probe for findVisit, which sets its id under the key's monitor. The lookup works
     * only if LookupVisit and stored visits agree on equals and hashCode by visit id.
     */
    private final LookupVisit lookupVisitKey = new LookupVisit(this);

    // License related
    private Map<Application, IntegerWrapper> appLicenseVisitCounts = new HashMap<Application, IntegerWrapper>();
    private final AtomicInteger licenseVisitCount = new AtomicInteger(0); // number of visits for UEM licensing
    private final AtomicInteger splitVisitCount = new AtomicInteger(0); // number of split visits for UEM licensing
    /**
     * Incremented in processFinishedVisit and read or zeroed in updateStatistics.
     */
    private final AtomicInteger bounceCount = new AtomicInteger(0);
    /**
     * Incremented by the licensing policy for synthetic visits, which are not added to the license
     * count.
     */
    private final AtomicInteger syntheticVisitCount = new AtomicInteger(0);

    // System Status
    private final StatCounter analysisTimeStat = new StatCounter();

    // for statistics
    private final VisitStoreStatistics statistics = new VisitStoreStatistics();

    // aging
    private final AtomicBoolean agingSuspended = new AtomicBoolean(false);

    // policies
    private final VisitEndPolicy adkTimeoutPolicy = new AdkTimeoutPolicy();
    /**
     * Ended visits are swept with adkTimeoutPolicy and active visits with durationLimitPolicy;
     * only the latter does license counting.
     */
    private final VisitEndPolicy durationLimitPolicy = new DurationActionLimitPolicy();

    /**
     * Refreshed with update() before each finished-visit analysis and before concurrent visit
     * counts are published.
     */
    private final DynamicRTAConfig rtaConfig;

    /**
     * Filled by processIncidents after each analysis and drained by
     * processLatestSamplesForIncidents; all access holds its monitor.
     */
    private final TimestampMeasurements pendingIncidentMeasurements = new TimestampMeasurements();

    /**
     * Registers the statistics listener first so it sees every event. The business analyzers share
     * a transaction metric group context, and the violation analyzer gets a copy with the
     * violation metric group. The store registers itself with the aging timer singleton, so
     * destroy must be called to unregister it.
     */
    protected VisitStore(final Aggregator aggregator, LimitedTimeSeriesRecordProvider recordProvider, SystemIdAware systemIdProvider, ArrayList<MetricGroupReferenceInterface> supportedMetricGroups,
                         MeasureCenterInterface measureCenter, ApplicationConfig applicationConfig, long startVisitId,
			AutoDetectedApplicationCacheInterface autoDetectedApplicationCache, DynamicRTAConfig dynamicRTAConfig) {
        super(new AnalyzerContext(aggregator, recordProvider, systemIdProvider, measureCenter, dynamicRTAConfig), "Visits");
        this.addListener(statistics);
        this.applicationConfig = applicationConfig;
        this.supportedMetricGroups = supportedMetricGroups;
        this.rtaConfig = dynamicRTAConfig;

        final MetricGroupContext metricGroupContext = new MetricGroupContext(aggregator, recordProvider, systemIdProvider, measureCenter, dynamicRTAConfig,
                MetricGroupFactory.instance().createTransactionMetricGroup());
        businessVisitAnalyzer = new RealtimeBusinessVisitAnalyzer(metricGroupContext, applicationConfig);
        businessVisitGroupingAnalyzer = new RealtimeBusinessVisitGroupingAnalyzer(metricGroupContext, applicationConfig);
        thresholdViolationAnalyzer = new ThresholdViolationAnalyzer(new MetricGroupContext(metricGroupContext, MetricGroupFactory.instance().createViolationMetricGroup()), applicationConfig);

        visitStoreQueries = new VisitStoreQueries(this, systemIdProvider.getSystemId(), measureCenter);
        VisitStoreAgingTimer.getInstance().register(this);
        nextVisitIdCounter = new AtomicLong(startVisitId);
        // Uses the measurementHandler inherited from the base class, so visit measures booked by
        // this analyzer land in the same handler that analyzeTimedOutVisit processes.
        endUserVisitAnalyzer = new EndUserVisitAnalyzer(businessVisitGroupingAnalyzer, measurementHandler, systemIdProvider, measureCenter, dynamicRTAConfig);
        this.autoDetectedApplicationCache = autoDetectedApplicationCache;
    }

    /**
     * Finds or creates the visit for the attachment's session and application, then applies the
     * path to it. Returns null when the session id or app key is missing, or when creation yields
     * no visit.
     */
    public VisitInterface analyze(ProcessibleRootExecPath rootPath, ProcessibleExecPathNode owner,
                                  AbstractEuNodeAttachment euAttachment, String appKey, EndUserVisitsRTAConfig euRTAConfig) {
        if (euAttachment.getSessionId() == null || appKey == null) {
            return null; // TODO throw exception?
        }
        // The path start date is the timestamp, so an ended visit is reused only for paths that
        // started before its last modification.
        VisitInterface visit = lookupVisit(euAttachment.getSessionId(), appKey, (long) rootPath.getStartDate());
        boolean newVisit = false;
        if (visit == null) {
            // Double-checked creation: the unlocked lookup serves the common case, and the repeat
            // lookup under visitCreationLock makes sure only one thread creates the visit.
            synchronized (visitCreationLock) {
                visit = lookupVisit(euAttachment.getSessionId(), appKey, (long) rootPath.getStartDate());
                if (visit == null) {
                    visit = createVisit(rootPath, euAttachment.getSessionId(), euAttachment.getRemoteIp(), euAttachment.getUrl(), euAttachment.getTitle(), appKey, euAttachment);
                    newVisit = visit != null;
                    if (newVisit) {
                        // Listeners hear about the new visit before it is placed in activeVisits,
                        // both still inside the creation lock.
                        this.notifyCreated(visit);
                        activeVisits.put(visit);
                    }
                }
            }
        }
        if (visit != null) {
            // By default, visit action measures are found via database queries,
            // or via the RTA config if visit action measures are auto-subscribed
            VisitActionMeasureFinder measureFinder = visitStoreQueries;
            // When visit action measures are auto-subscribed, the per-call RTA config replaces the
            // database-backed finder.
            if (MeasureAutoSubscription.isEnabledFor(EndUserVisitAnalyzer.visitActionsSubscription)) {
                measureFinder = euRTAConfig;
            }

            // All changes to a visit hold its monitor, here and in the update, page-info and end
            // methods. The snapshots before and after the update let the statistics listener move
            // the visit between buckets. The cast requires every stored visit to be a Visit.
            synchronized (visit) {
                final Visit.VisitUpdate oldState = snapshot(visit);
                ((Visit) visit).update(rootPath, owner, euAttachment, measureFinder);
                final Visit.VisitUpdate newState = snapshot(visit);
                this.notifyChanged(visit, oldState, newState);
                if (newVisit) {
                    if (LOG_VISITSTORE) {
                        LOG.info("Added visit to app " + visit.getApplicationName());
                    }

                    // also add visit to cache for detached paths restoration
                    liveVisits.put(visit, new WeakReference<VisitInterface>(visit));
                }
                if (LOG_VISITSTORE) {
                    LOG.info("Updated visit: " + visit);
                }
            }
        }
        return visit;
    }

    /**
     * Resolves the application, using the default UEM config when the application has none, builds
     * meta info from the attachment type, and draws a fresh id. Meta info stays null for
     * attachments that are neither action nor info attachments.
     */
    private VisitInterface createVisit(ProcessibleRootExecPath rootPath, String sid, String remoteIp, String url,
                                       String title, String appKey, AbstractNodeAttachment euAttachment) {
        final Application app = getApplication(appKey);
        ApplicationUEMConfiguration appUEMConfig = app.getAppUEMConfig();
        // The default UEM config is read from the shared configuration, so it is fetched under the
        // read lock.
        if (appUEMConfig == null) {
            this.lock.readLock().lock();
            try {
                appUEMConfig = applicationConfig.getUEMConfig().getDefaultApplicationUEMConfig();
            } finally {
                this.lock.readLock().unlock();
            }
        }
        VisitMetaInfoInterface vmii = null;
        if(euAttachment instanceof EuActionNodeAttachment){
            vmii = VisitMetaInfoFactory.createVisitMetaInfo((EuActionNodeAttachment)euAttachment);
        }else if(euAttachment instanceof EuInfoNodeAttachment){
            vmii = VisitMetaInfoFactory.createVisitMetaInfo((EuInfoNodeAttachment)euAttachment);
        }
        // Only browser visits get a carrier name, resolved from the remote IP.
        if(vmii instanceof BrowserVisitMetaInfo){
            vmii.setCarrierName(ISPLookup.getISP(remoteIp));
        }
        
        ProcessibleExecPath pep = rootPath.getEntryPath();
        // The visit also records the entry path's agent system sequence number and a client
        // location derived from the remote IP.
        Visit visit = Visit.createVisit(nextVisitId(), pep.getTagAgent().getSystemSequenceNumber(),
                sid, app, appUEMConfig, (long) rootPath.getStartDate(),
                remoteIp, ClientLocation.createFromIpAddress(remoteIp),
                this, vmii, url);


        if (LOG_VISITSTORE) {
            LOG.info("New visit: " + visit);
        }
        return visit;
    }

    /**
     * Returns the next visit Id and increments the basic sequence value.
     * This guarantees uniqueness for visit ids.
     */
    public long nextVisitId() {
        // Atomic, so concurrent creators never share an id; for example, with the counter at 5
        // this call returns 5 and the next returns 6.
        return nextVisitIdCounter.getAndIncrement();
    }

    /**
     * Resolution order under the read lock: configured UEM application, then the auto-detected
     * cache if present, then the default application.
     */
    public Application getApplication(String appKey) {
        this.lock.readLock().lock();
        try {
            Application application = applicationConfig.getUEMConfig().getApplication(appKey);
            if (application == null && autoDetectedApplicationCache != null) {
                application = autoDetectedApplicationCache
                        .getAutodetectedApplication(applicationConfig, appKey);
            }
            if (application == null) {
                application = applicationConfig.getUEMConfig().getDefaultApplication();
            }
            return application;

        } finally {
            this.lock.readLock().unlock();
        }
    }

    /**
     * Lookups the visit for the given sessionId and applicationName.
     * Includes all visits, i.e. also terminated (but not yet aged out) visits.
     */
    public VisitInterface lookupVisit(String sessionId, String applicationName, long timestamp) {
        // Null arguments yield null. For example, with an ended visit last modified at 1000, a
        // path at 900 gets the ended visit; a path at 1100 falls through to activeVisits, and if
        // nothing is there analyze creates a new visit for the same session.
        if (sessionId == null || applicationName == null) {
            return null;
        }
        // if we have the visit attached to endedVisit aggregator and the paths timestamp is lower (older) than the last of the ended visit,
        // then return this ended visit
        // otherwise, fall back to the active visits
        VisitInterface ret = endedVisits.lookupIfCurrent(sessionId, applicationName, timestamp);
        if (ret == null) {
            ret = activeVisits.lookupVisit(sessionId, applicationName);
        }
        return ret;
    }

    public VisitStoreStatistics getStatistics() {
        return statistics;
    }

    /**
     * Returns null both when no entry matches and when the weak reference has already been
     * cleared.
     */
    public VisitInterface findVisit(long visitId) {
        synchronized (lookupVisitKey) {
            lookupVisitKey.setLookupVisitId(visitId);
            WeakReference<VisitInterface> value = liveVisits.get(lookupVisitKey);
            if (value == null) {
                return null;
            }
            return value.get();
        }
    }

    /**
     * Locks storageKeyLookup and then the map, the same order as getCachedVisitBySessionPos, so
     * the two cannot deadlock. The session reference is set once and only the position changes per
     * visit.
     */
    public void removeVisitsFromStorageCaches(Collection<VisitInterface> visits, StoredSessionReference sessionRef) {
        synchronized (storageKeyLookup) {
            storageKeyLookup.sessionRef = sessionRef;
            synchronized (storedVisitsByPosition) {
                for (VisitInterface visit : visits) {
                    storageKeyLookup.position = visit.getSessionStoragePosition(sessionRef);
                    storedVisitsByPosition.remove(storageKeyLookup);
                }
            }
        }
    }

    /**
     * Three metric groups are handed to their dedicated analyzers; every other reference goes to
     * the base class under the visitStoreQueries monitor.
     */
    @Override
    public UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> ref,
                                                             boolean allowAggregator) {

        if ("Business Transaction Evaluation/Filter/Grouping Values".equals(ref.getMetricGroupKeyId())) {
            return businessVisitGroupingAnalyzer.subscribeMeasure(ref, allowAggregator);
        } else if ("Business Transaction Results".equals(ref.getMetricGroupKeyId())) {
            return businessVisitAnalyzer.subscribeMeasure(ref, allowAggregator);
	}
	else if("Threshold Violations".equals(ref.getMetricGroupKeyId())) {
	    return thresholdViolationAnalyzer.subscribeMeasure(ref, allowAggregator);
	    }
                else {
            UniqueMeasureIdentifierInterface umi = null;
            synchronized (visitStoreQueries) {
                umi = super.subscribeMeasure(ref, allowAggregator);
            }
            return umi;
        }
    }

    /**
     * The base-class unsubscribe runs for every reference, including those first passed to a
     * dedicated analyzer.
     */
    @Override
    public void unsubscribeMeasure(MeasureReferenceInterface<?> ref) {
        if ("Business Transaction Evaluation/Filter/Grouping Values".equals(ref.getMetricGroupKeyId())) {
            businessVisitGroupingAnalyzer.unsubscribeMeasure(ref);
        } else if ("Business Transaction Results".equals(ref.getMetricGroupKeyId())) {
            businessVisitAnalyzer.unsubscribeMeasure(ref);
	}
	else if("Threshold Violations".equals(ref.getMetricGroupKeyId())) {
	    thresholdViolationAnalyzer.unsubscribeMeasure(ref);
        }
        synchronized (visitStoreQueries) {
            super.unsubscribeMeasure(ref);
        }
    }

    /**
     * Returns null for a null application; otherwise the active visits filed under the
     * application's name.
     */
    public Collection<VisitInterface> getActiveVisits(Application application) {
        if (application == null) {
            return null;
        }
        return activeVisits.getAll(application.getName());
    }

    public Collection<VisitInterface> getAllActiveVisits() {
        return activeVisits.getAll();
    }

    /**
     * Counts come from the statistics listener, not from activeVisits. The -1 for a null
     * application makes agingFinished skip that entry.
     */
    int getActiveVisitCount(Application application) {
        if (application != null) {
            return statistics.getActiveCountByApp(application);
        } 
        return -1;
    }

    public int getNumActiveVisits() {
        return activeVisits.size();
    }

    /**
     * Goes through stored visits and removes timed out visits from the map they are stored in.
     * The removed visits are marked as finished; their related measures are not updated by this method.
     *
     * @param timestamp current time to check against
     * @return a list of all timed out visits
     */
    private ArrayList<VisitInterface> collectTimedOutVisits(long timestamp, VisitStore2 visitStore, VisitEndPolicy endPolicy) {
        ArrayList<VisitInterface> timedOutVisits = new ArrayList<VisitInterface>();

        Iterator<VisitInterface> it = visitStore.values();
        while (it.hasNext()) {
            VisitInterface visit = it.next();
            VisitEndReason endReason = endPolicy.determineEndReason(timestamp, visit);
            if (endReason == VisitEndReason.NONE) {
                // visit not ended, check next one
                endPolicy.onVisitChecked(timestamp, visit);
                continue;
            }

            // visit has ended!

            if (visit.isAnalyzing()) {
                if (LOG_VISITSTORE) {
                    LOG.info("Visit cannot be timed out since still in anylsis: " + visit);
                }
                // visit cannot be removed just yet
                endPolicy.onVisitChecked(timestamp, visit);
                continue;
            }

            // remove from store
            visit.setFinished(true);
            visit.setEndReason(endReason);
            visit.setEnd(timestamp);

            it.remove();
            timedOutVisits.add(visit);

            // next one, please
            endPolicy.onVisitChecked(timestamp, visit);
        }
        return timedOutVisits;
    }

    /**
     * Hook for VisitStoreAgingTimer. Goes through visits and determines timed out visits.
     */
    public void age(long timestamp) {
        ArrayList<VisitInterface> endedVisits = new ArrayList<VisitInterface>();
        if (agingSuspended.get()) {
            return;
        }

	//collect ended visits whose retention time has passed
        endedVisits.addAll(collectTimedOutVisits(timestamp, this.endedVisits, adkTimeoutPolicy));

	//collect active visits that timed out or reached a duration/action limit
        endedVisits.addAll(collectTimedOutVisits(timestamp, activeVisits, durationLimitPolicy));

        for (VisitInterface visit : endedVisits) {
            processFinishedVisit(visit);
        }
        agingFinished();
    }

    /**
     * An auto-detected application without its own UEM config is counted under the default
     * application. For example, an auto-detected app with a null UEM config adds one to the
     * default application's counter; a configured app adds to its own.
     */
    private void recordLicenseVisit(Application application) {
        // use the default application for autodetected applications without
        // their own UEM configuration
        Application fallback = application;
        if (fallback.getAppUEMConfig() == null && fallback.getAutodetectType() != AutoDetectType.none) {
            this.lock.readLock().lock();
            try {
                fallback = applicationConfig.getUEMConfig().getDefaultApplication();
            } finally {
                this.lock.readLock().unlock();
            }
        }

        // The first visit for an application creates a counter of 1; later ones increment it. The
        // monitor matches the swap in the license getter, so no increment is lost between maps.
        synchronized (this) {
            IntegerWrapper counter = appLicenseVisitCounts.get(fallback);
            if (counter == null) {
                appLicenseVisitCounts.put(fallback, new IntegerWrapper(1));
            } else {
                counter.inc();
            }
        }
    }

    /**
     * Refreshes the RTA config, books and analyses the visit's measures, then notifies listeners.
     * A bounce is counted unless the visit is synthetic while synthetic inclusion is off.
     */
    private void processFinishedVisit(VisitInterface visit) {
        if (LOG_VISITSTORE) LOG.info("Processing finished visit: " + visit);
        rtaConfig.update();
        analyzeTimedOutVisit(visit);
        notifyFinished(visit);

        // statistics
        if (visit.isBounce() && (Visit.includeGomezSyntheticVisits || !visit.isDynatraceSynthetic())) {  //doesn't include synthetic monitor visits (as long as include synthetic is disabled)
            bounceCount.incrementAndGet();
        }
    }

    /**
     * This method is called externally upon arrival of a particular path which refers to a visit.
     * Therefore it cannot determine the VisitEndReason upfront, but must search/lookup the corresponding visit.
     *
     * @param path Path which signalizes the visit end
     */
    public VisitInterface endVisit(String sessionId, String applicationName, ProcessibleRootExecPath path) {
        if (applicationName == null || sessionId == null) {
            return null;
        }

        if (activeVisits.lookupVisit(sessionId, applicationName) != null) {
            VisitInterface visit = activeVisits.remove(sessionId, applicationName);
            if (visit != null) {
                synchronized (visit) {
                    if (LOG_VISITSTORE) {
                        LOG.info("Ending visit: " + sessionId + ", " + applicationName);
                    }
                    visit.setEnded(true, path);
                    endedVisits.put(visit);
                }
                return visit;
            }
        }

        if (LOG_VISITSTORE) {
            LOG.info("Could not find visit to end: " + sessionId + ", " + applicationName);
        }
        return null;

        //the aging timer will remove the visit from the VisitStore and finally evaluate incidents for visits measurements

    }

    /**
     * Hands every pending sample to the caller and clears the buffer under the same monitor that
     * processIncidents fills it with, so each batch is given out once.
     */
    public void processLatestSamplesForIncidents(TimestampMeasurements measurements) {
        synchronized (pendingIncidentMeasurements) {
            measurements.putAll(pendingIncidentMeasurements);
            pendingIncidentMeasurements.clear();
        }
    }

    @Override
    public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
        return true;
    }

    @Override
    public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfo, boolean detectedAnalyzer) {
        return null;
    }

    /**
     * Stops the aging timer from calling age on this store.
     */
    public void destroy() {
        VisitStoreAgingTimer.getInstance().unregister(this);
    }

    /**
     * Only the field swap holds the write lock; the sub-analyzers receive the new configuration
     * after it is released.
     */
    public void setApplicationConfig(ApplicationConfig applicationConfig) {
        this.lock.writeLock().lock();
        try {
            this.applicationConfig = applicationConfig;
        } finally {
            this.lock.writeLock().unlock();
        }
        businessVisitGroupingAnalyzer.setApplicationProfileConfig(applicationConfig);
        businessVisitAnalyzer.setApplicationConfig(applicationConfig);
        thresholdViolationAnalyzer.loadSourceKeyIds(applicationConfig);
    }

    /**
     * Null listeners are rejected with false.
     */
    public boolean addListener(VisitStoreListener listener) {
        if (listener == null) {
            return false;
        }
        return listeners.add(listener);
    }

    public boolean removeListener(VisitStoreListener listener) {
        if (listeners == null) {
            return false;
        }
        return listeners.remove(listener);
    }

    private void notifyCreated(VisitInterface newVisit) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        for (VisitStoreListener listener : listeners) {
            listener.visitCreated(newVisit);
        }
    }

    private void notifyFinished(VisitInterface visit) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        for (VisitStoreListener listener : listeners) {
            listener.visitFinished(visit);
        }
    }

    /**
     * Change events go only to statistics listeners, which use the old and new snapshots to update
     * their per-attribute counts.
     */
    private void notifyChanged(VisitInterface visit, Visit.VisitUpdate oldState, Visit.VisitUpdate newState) {
        if (listeners == null || listeners.isEmpty()) {
            return;

        }
        for (VisitStoreListener listener : listeners) {
            if (listener instanceof VisitStoreStatisticsListener) {
                ((VisitStoreStatisticsListener) listener).visitChanged(visit, oldState, newState);
            }
        }
    }

    /**
     * Like change events, restore events reach only statistics listeners.
     */
    private void notifyRestored(VisitInterface visit) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        for (VisitStoreListener listener : listeners) {
            if (listener instanceof VisitStoreStatisticsListener) {
                ((VisitStoreStatisticsListener) listener).visitRestored(visit);
            }
        }
    }

    /**
     * Records the storage position on the visit itself and maps a new key to it. A fresh key is
     * allocated because keys stored in the map must never be mutated.
     */
    @Override
    public void registerStoredButUnfinishedVisit(StoredSessionReference sessionRef, int posInSession, VisitInterface visit) {
        //TODO cache size ?!
        //TODO local storate instead ?
        //TODO removal upon VisitFinished ?

        // add session storing data to visits
        visit.addSessionStorageData(sessionRef, posInSession);
        StoragePositionKey key = new StoragePositionKey(sessionRef, posInSession);

        // the map may be accessed concurrently. Therefore we need a syncro here
        synchronized (storedVisitsByPosition) {
            storedVisitsByPosition.put(key, visit);
        }
    }

    /**
     * posInSession is unboxed into the probe key, so it must not be null. Returns null when no
     * visit is cached at that position.
     */
    public VisitInterface getCachedVisitBySessionPos(StoredSessionReference sessionRef, Integer posInSession) {

        synchronized (storageKeyLookup) {
            storageKeyLookup.sessionRef = sessionRef;
            storageKeyLookup.position = posInSession;

            // the map may be accessed concurrently. Therefore we need a syncro here
            synchronized (storedVisitsByPosition) {
                return storedVisitsByPosition.get(storageKeyLookup);
            }
        }
    }

    /**
     * Copies the matches into a HashSet while holding the map lock, so the caller gets a snapshot
     * and a visit stored at several positions appears once.
     */
    public Collection<VisitInterface> getAllStoredButUnfinishedVisitsOfSession(StoredSessionReference sessionRef) {
        // create local map to be thread-safe

        Set<VisitInterface> visits = new HashSet<VisitInterface>();
        synchronized (storedVisitsByPosition) {
            for (StoragePositionKey key : storedVisitsByPosition.keySet()) {
                if (key.sessionRef.equals(sessionRef)) {
                    visits.add(storedVisitsByPosition.get(key));
                }
            }
        }
        return visits;
    }

    /**
     * Iterating a synchronized map requires holding its monitor, so the copy is made inside the
     * block. The returned key set belongs to a new WeakHashMap, so entries can still vanish after
     * return once visits are collected.
     */
    public Collection<VisitInterface> getVisitsOfLivePaths() {
        // create local map to be thread-safe
        Set<VisitInterface> visits;
        synchronized (liveVisits) {
            visits = new WeakHashMap<VisitInterface, WeakReference<VisitInterface>>(liveVisits).keySet();
        }
        return visits;
    }

    public boolean containsVisit(Visit visit) {
        return liveVisits != null && liveVisits.containsKey(visit);
    }

    /**
     * Starts from the default application's visit timeout and raises it to the largest timeout of
     * any application with its own UEM config. For example, a default of 30 min and one app at 45
     * min gives 45 min; applications without a config are skipped.
     */
    public long calculateMaxVisitTimeout() {
        this.lock.readLock().lock();
        try {
            long maxVisitTimeout = applicationConfig.getUEMConfig().getDefaultApplicationUEMConfig().getVisitTimeout();

            Collection<Application> applications = applicationConfig.getUEMConfig().getApplications();
            if (autoDetectedApplicationCache != null) {
                applications.addAll(autoDetectedApplicationCache.getAutodetectedApplications(applicationConfig));
            }
            for (Application application : applications) {
                if (application.getAppUEMConfig() == null) {
                    continue;
                } else {
                    final long visitTimeout = application.getAppUEMConfig().getVisitTimeout();
                    if (visitTimeout > maxVisitTimeout) {
                        maxVisitTimeout = visitTimeout;
                    }
                }
            }
            return maxVisitTimeout;
        } finally {
            this.lock.readLock().unlock();
        }

    }

    /**
     * Runs under visitCreationLock so analyze cannot create a duplicate while restored visits are
     * put back. Each visit is marked online and incomplete, filed as ended or active, cached for
     * detached-path restoration, re-registered at its storage position, and announced to
     * statistics listeners.
     */
    public void visitsRecovered(Collection<VisitInterface> visits) {
        VisitStore2 store;
        // this must be the time of restoring visits from storage
        synchronized (visitCreationLock) {
            for (VisitInterface visit : visits) {
                // now we are online
                visit.setOriginsFromStoredSession(false);
                visit.setIncomplete(true);
                visit.resetLicenseCheckTimestampAfterRecovery();

                // re-add recoverd visits to the store
                if (visit.isEnded()) {
                    store = endedVisits;
                } else {
                    store = activeVisits;
                }
                store.put(visit);

                // also add visit to cache for detached paths restoration
                liveVisits.put(visit, new WeakReference<VisitInterface>(visit));

                // inform relevant listeners
                SessionStorageVisitContext ctx = visit.getProcessingContext(SessionStorageVisitContext.class);
                //we should always have a context !
                assert ctx != null : "No Storage-Context for visit found during recovery !";

                if (ctx != null) {
                    VisitPosition storagePosition = ctx.getStoragePosition();
                    registerStoredButUnfinishedVisit(storagePosition.getStoredSessionReference(),
                            storagePosition.getPositionInFile(), visit);
                }
                notifyRestored(visit);
            }
        }
    }

    /**
     * Groups visits by application name and then session id; a later visit with the same session
     * id replaces the earlier one in the inner map.
     */
    public void addToMap(VisitInterface visit, Map<String, Map<String, VisitInterface>> result) {
        // create a third map only for this analysis run
        Map<String, VisitInterface> visits = result.get(visit.getApplication().getName());
        if (visits == null) {
            visits = new ConcurrentHashMap<>();
            result.put(visit.getApplication().getName(), visits);
        }
        visits.put(visit.getSessionId(), visit);
    }

    /**
     * Empties the active map, the live cache, the storage-position cache and the statistics.
     */
    public void clear() {
        activeVisits.clear();
        liveVisits.clear();
        synchronized (storedVisitsByPosition) {
            storedVisitsByPosition.clear();
        }
        statistics.clear();
    }

    /**
     * Test helper that inserts a visit like analyze does, but without listener notification or a
     * path update.
     */
    public void addVisit_TestOnly(VisitInterface visit) {
        if (visit == null) {
            return;
        }

        synchronized (visitCreationLock) {
            liveVisits.put(visit, new WeakReference<VisitInterface>(visit));
            activeVisits.put(visit);
        }
    }

    /**
     * Test helper that drops a visit from the live cache and the active map.
     */
    public void removeVisit_TestOnly(VisitInterface visit) {
        liveVisits.remove(visit);
        activeVisits.remove(visit.getSessionId(), visit.getApplication().getName());
    }

    /**
     * With reset, getAndSet(0) reads and zeroes each counter atomically, so an increment made
     * between two reports appears in exactly one of them. Without reset the counters keep growing.
     */
    public void updateStatistics(VisitStatisticsContainer statisticsContainer, boolean reset) {
        // licensing counters
        if (reset) {
            statisticsContainer.addUemLicensingNumVisits(licenseVisitCount.getAndSet(0));
            statisticsContainer.addUemLicensingNumSplitVisits(splitVisitCount.getAndSet(0));
            statisticsContainer.addUemLicensingNumBounces(bounceCount.getAndSet(0));
            statisticsContainer.addUemLicensingNumDynatraceSyntheticVisits(syntheticVisitCount.getAndSet(0));
        } else {
            statisticsContainer.addUemLicensingNumVisits(licenseVisitCount.get());
            statisticsContainer.addUemLicensingNumSplitVisits(splitVisitCount.get());
            statisticsContainer.addUemLicensingNumBounces(bounceCount.get());
            statisticsContainer.addUemLicensingNumDynatraceSyntheticVisits(syntheticVisitCount.get());
        }

        // visit analysis time
        synchronized (analysisTimeStat) {
            statisticsContainer.addUemVisitAnalysisTime(analysisTimeStat);
            if (reset) {
                analysisTimeStat.reset();
            }
        }

        // current visits count
        statisticsContainer.addUemNumVisits(getNumActiveVisits());
    }


    /**
     * Publishes the current active visit count of each application as its "Concurrent Visits"
     * measurement, then queues the handler's measurements for incidents. The handler is cleared
     * first so only these counts are processed.
     */
    protected void agingFinished() {
        measurementHandler.clearMeasurements();
        Collection<Application> applications = null;
        this.lock.readLock().lock();
        try {
            // The application list is gathered under the read lock; the loop below runs after it
            // is released.
            applications = applicationConfig.getUEMConfig().getApplications();
            if (autoDetectedApplicationCache != null) {
                applications.addAll(autoDetectedApplicationCache.getAutodetectedApplications(applicationConfig));
            }
        } finally {
            this.lock.readLock().unlock();
        }
        rtaConfig.update();
        for (Application app : applications) {
            // Applications with a negative count are skipped.
            final int activeVisits = this.getActiveVisitCount(app);
            if (activeVisits < 0) {
                continue;
            }

            // calculate
            //TODO if visit measures are derived from visits and not from app config, then should new code be used for those measures
            Set<UniqueMeasureIdentifierInterface> visitUmis = null;
            if (MeasureAutoSubscription.isEnabledFor(VISIT_MEASURES)) {
                // SpecialCase: we use real time measures here and cache, since those are needed again and again for live snapshots
                // lock free cache to create UMIs upon demand
                visitUmis = rtaConfig.findConcurrentVisitMeasures(app.getName());
            } else {
                // use database query
                visitUmis = visitStoreQueries.getVisitUmis(app.getName());
            }

            // store
            for (UniqueMeasureIdentifierInterface umi : visitUmis) {
                String metricGroupKeyId = umi.getMeasureReference().getMetricGroupKeyId();
                String metricKeyId = umi.getMeasureReference().getMetricKeyId();
                if ("Visits".equals(metricGroupKeyId) && "Concurrent Visits".equals(metricKeyId)) {
                    measurementHandler.addMeasurement(umi, activeVisits);
                }
            }
        }
        measurementHandler.processMeasurements(-1);

        // collect data for incidents
        // the alerting framework will fetch these data at its own pace and call processLatestSamplesForIncidents() directly
        this.processIncidents();
    }

    /**
     * Books the finished visit's measures into the cleared handler and runs threshold-violation
     * analysis twice: first on the visit-level measures, then on the business-transaction path
     * measurements. Everything is then processed, forwarded to continuous integration if present,
     * queued for incidents, and the elapsed ms is added to analysisTimeStat.
     */
    protected void analyzeTimedOutVisit(VisitInterface visit) {
        this.rtaConfig.update();
        long startTime = System.currentTimeMillis();

        // 1. clear cache
        measurementHandler.clearMeasurements();

        // 2. add visits core measures of current ended visit
        //TODO if visit measures are derived from visits and not from app config, then should new code be used for those measures
        measurementHandler.getMeasurements().putAll(visit.getVisitMeasurements());

        // 3. add measures to cache
        addVisitMeasurements(visit);

        // evaluate threshold violations on current visit measures
        if (thresholdViolationAnalyzer != null) {
            // Wraps the handler's visit-level measures as counters for the violation analyzer; its
            // results are added back to the handler.
            MapEntryCounters pathMapEntryCounters = new MapEntryCounters(new MapEntryList<UniqueMeasureIdentifierInterface, StatCounter>(
                    measurementHandler.getMeasurements()));

            thresholdViolationAnalyzer.analyzeCounters(pathMapEntryCounters, null);
            measurementHandler.addMeasurements(thresholdViolationAnalyzer.getPathMeasurements());
        }

        // 4. add path related measurements
        addPathMeasurements(visit);

        // evaluate threshold violations on current visit measures
        if (thresholdViolationAnalyzer != null) {
            // Clears the first run's violation results so the second run reports only violations
            // of the business-transaction measures.
            thresholdViolationAnalyzer.clearPathMeasurements();
            MapEntryCounters pathMapEntryCounters = new MapEntryCounters(new MapEntryList<UniqueMeasureIdentifierInterface, StatCounter>(
                    businessVisitAnalyzer.getPathMeasurements()));

            thresholdViolationAnalyzer.analyzeCounters(pathMapEntryCounters, null);
            measurementHandler.addMeasurements(thresholdViolationAnalyzer.getPathMeasurements());
        }


        // 5. process cache (without active regroulation)
        measurementHandler.processMeasurements(-1);

        // collect measurements for continuous integration if any
        if (visit.getContinuousIntegration() != null) {
            visit.getContinuousIntegration().add(measurementHandler.getMeasurements());
        }

        // now collect measures for incidents and call listener
        // the alerting framework will fetch these data at its own pace and call processLatestSamplesForIncidents() directly
        this.processIncidents();
        synchronized (analysisTimeStat) {
            this.analysisTimeStat.add(System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Copies the handler's current measurements into the pending buffer under its monitor.
     */
    protected void processIncidents() {
        synchronized (pendingIncidentMeasurements) {
            pendingIncidentMeasurements.putAll(measurementHandler.getMeasurements());
        }
    }

    /**
     * Books one value per subscribed "Visits" measure of the visit's application; measures of
     * other groups and unknown keys get nothing. For example, a bounced visit gets 1.0 for "Bounce
     * Count" and 1.0 for "Visit Count".
     */
    private void addVisitMeasurements(VisitInterface visit) {
        Set<UniqueMeasureIdentifierInterface> visitUmis = null;
        if (MeasureAutoSubscription.isEnabledFor(VISIT_MEASURES)) {
            // SpecialCase: we use real time measures here and cache, since those are needed again and again for live snapshots
            // lock free cache to create UMIs upon demand
            visitUmis = rtaConfig.findVisitMeasures(visit.getApplication().getName());
        } else {
            // use database query
            visitUmis = visitStoreQueries.getVisitUmis(visit.getApplication().getName());
        }

        // store
        for (UniqueMeasureIdentifierInterface umi : visitUmis) {
            String metricGroupKeyId = umi.getMeasureReference().getMetricGroupKeyId();
            String metricKeyId = umi.getMeasureReference().getMetricKeyId();

            if ("Visits".equals(metricGroupKeyId)) {
                if ("Visit Duration".equals(metricKeyId)) {
                    measurementHandler.addMeasurement(umi, visit.getDuration());
                } else if ("Visit Count".equals(metricKeyId)) {
                    measurementHandler.addMeasurement(umi, 1.0);
                } else if ("User Experience".equals(metricKeyId)) {
                    measurementHandler.addMeasurement(umi, visit.getApdex());
                } else if ("Failed Actions Count".equals(metricKeyId)) {
                    measurementHandler.addMeasurement(umi, visit.getNumFailedActions());
                } else if ("Bounce Count".equals(metricKeyId)) {
                    measurementHandler.addMeasurement(umi, visit.isBounce() ? 1.0 : 0.0);
                } else if ("Crash Count".equals(metricKeyId)) {
                    measurementHandler.addMeasurement(umi, visit.isCrashed() ? 1.0 : 0.0);
                } else if ("Bandwidth".equals(metricKeyId)) {
                    Bandwidth bandwidth = visit.getBandwidth();
                    // Bandwidth is booked only when known and positive, so visits without a
                    // measurement do not pull the figure down.
                    if (bandwidth != null && bandwidth.getBandwidth() > 0) {
                        measurementHandler.addMeasurement(umi, bandwidth.getBandwidth());
                    }
                } else if ("Conversion Count".equals(metricKeyId)) {
                    // The measure behind a "Conversion Count" UMI must be an EndUserVisitMeasure,
                    // or the cast fails.
                    EndUserVisitMeasure measure = (EndUserVisitMeasure) umi.getMeasure();
                    List<?> conversionMeasures =
                            measure.getConversionMeasures();
                    // With required conversion measures, the visit counts only if it converted on
                    // all of them. For example, required {A, B} and converted by {A} gives 0.0,
                    // while converted by {A, B, C} gives 1.0. Without required measures the
                    // visit's own converted flag decides.
                    if (conversionMeasures.size() != 0) {
                        // if and only if all specified conversion measures are converted count visit as conversion
                        double conversionCount = visit.getConvertedByMeasures().containsAll(conversionMeasures) ? 1.0 : 0.0;
                        measurementHandler.addMeasurement(umi, conversionCount);
                    } else {
                        measurementHandler.addMeasurement(umi, visit.isConverted() ? 1.0 : 0.0);
                    }
                }
            }
        }
    }

    /**
     * Evaluates path related measures, but stores them only locally.
     */
    private void addPathMeasurements(VisitInterface visit) {
        this.rtaConfig.update();
        // prepare data structures
        businessVisitGroupingAnalyzer.clearPathMeasurements();
        businessVisitAnalyzer.clearPathMeasurements();

        // book the visit measures
        endUserVisitAnalyzer.bookVisitMeasures(visit);

        // check landing measures only when not incomplete
        if (!visit.isIncomplete() && visit.getLandingPageMeasurements() != null) {
            //TODO limit number of visit source keys

            // book landing counter
            for (Map.Entry<?, ?> entry : visit.getLandingPageMeasurements().entrySet()) {
                // Landing and exit entries are cast to a UMI key and an ExtendedStatCounter2
                // value, and the counter's current key is booked as a visit count.
                endUserVisitAnalyzer.bookVisitCount((UniqueMeasureIdentifierInterface) entry.getKey(), ((ExtendedStatCounter2) entry.getValue()).getCurrentKey());
            }
        }

        // book exit counter
        if (visit.getExitPageMeasurements() != null) {
            for (Map.Entry<?, ?> entry : visit.getExitPageMeasurements().entrySet()) {
                endUserVisitAnalyzer.bookVisitCount((UniqueMeasureIdentifierInterface) entry.getKey(), ((ExtendedStatCounter2) entry.getValue()).getCurrentKey());
            }
        }


        // 1. start from the checked measurements
        Map<UniqueMeasureIdentifierInterface, StatCounter> relevantMeasuresForLocationAnalysis = measurementHandler.getCheckedMeasurements();

        // 2. evaluate attributes and store measures for attribute values
        relevantMeasuresForLocationAnalysis.putAll(businessVisitGroupingAnalyzer.getPathMeasurements());


        // get measures from PVIPs unless the visit is incomplete
        if (!visit.isIncomplete()) {
            // Incomplete visits contribute no path measurements, matching the skipped landing-page
            // counters above.
            relevantMeasuresForLocationAnalysis.putAll(visit.getPathMeasurements());
        }


        // 3. analyze
        //TODO NOCOM this may never be called with a path-id
        visit.setBusinessTransactionData(businessVisitAnalyzer.analyze(
                MapEntryCounters.of(relevantMeasuresForLocationAnalysis), visit, 47,
                visit.getApplicationName()));

        measurementHandler.addMeasurements(businessVisitAnalyzer.getPathMeasurements());
    }


    /**
     * Returns the license visit counts per application and resets them.
     *
     * @return a map, mapping the application to its counted visits
     */
    public Map<Application, IntegerWrapper> getNumApplicationVisitsForLicenseCheckAndReset() {
        synchronized (this) {
            Map<Application, IntegerWrapper> result = appLicenseVisitCounts;
            appLicenseVisitCounts = new HashMap<>();
            return result;
        }
    }

    /**
     * Test setter that assigns the configuration without taking the write lock.
     */
    public void setApplicationConfigForTest(ApplicationConfig config) {
        applicationConfig = config;
    }

    /**
     * Records num license visits for the application; zero or a negative num records nothing.
     */
    public void incNumVisitsForLicenseCheckForTest(Application app, int num) {
        for (int i = 0; i < num; i++) {
            recordLicenseVisit(app);
        }
    }

    //TODO split visits start time seems different to timestamp of check (should depend on implementation of timestamp for license check)

    //TODO user experience +/-/n

    public void updateUserExperience(VisitInterface visit, ProcessibleRootExecPath path) {
        synchronized (visit) {
            Visit.VisitUpdate oldState = this.snapshot(visit);
            visit.updateUserExperience(path);
            Visit.VisitUpdate newState = this.snapshot(visit);
            this.notifyChanged(visit, oldState, newState);
        }
    }

    /**
     * Applies the path's visit and path measures, then the visit-specific metrics, and notifies
     * statistics listeners of any attribute change, all under the visit monitor.
     */
    public void updateVisitMeasurements(VisitInterface visit, ProcessibleRootExecPath rootPath,
                                        MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> visitMeasures,
                                        MapEntryList<UniqueMeasureIdentifierInterface, StatCounter> pathMeasures) {
        synchronized (visit) {
            final Visit.VisitUpdate oldState = this.snapshot(visit);
            visit.handleMeasures(rootPath, visitMeasures, pathMeasures, systemIdProvider.getSystemId());
            visit.updateVisitMetrics(rootPath); //visit specific metrics
            final Visit.VisitUpdate newState = this.snapshot(visit);
            this.notifyChanged(visit, oldState, newState);
        }
    }

    /**
     * Passes the same path data to both the landing-page and exit-page updates under the visit
     * monitor; no change event is sent.
     */
    public void updatePageInfo(VisitInterface visit, String sessionName, long pathId, long rootPathId, boolean landPage) {
        synchronized (visit) {
            visit.updateLandingPage(pathId, sessionName, rootPathId, landPage);
            visit.updateExitPage(pathId, sessionName, rootPathId, landPage);
        }
    }

    /**
     * Captures the attributes the statistics listener groups visits by: experience zone,
     * application version, connection type and client type name.
     */
    private Visit.VisitUpdate snapshot(VisitInterface visit) {
        return new Visit.VisitUpdate(
                visit.getExperienceZone(),
                visit.getApplicationVersion(),
                visit.getConnectionType(),
                statistics.getClientTypeName(visit)
        );
    }

    public ApplicationConfig getSystemProfile() {
        return applicationConfig;
    }

    @Override
    public String getSystemProfileName() {
        return applicationConfig.getName();
    }

    /**
     * Key for the storage-position cache. Equality covers the owning store, the position and the
     * session reference, so keys from different stores never match. Its fields are mutable for the
     * shared probe, so a key must not change once inserted.
     */
    class StoragePositionKey {
        StoredSessionReference sessionRef;
        int position;

        public StoragePositionKey(StoredSessionReference sessionRef, int position) {
            super();
            this.sessionRef = sessionRef;
            this.position = position;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Mixes the owning store's hash, the position and the session reference hash with the
            // usual prime 31; a null reference contributes 0.
            result = prime * result + VisitStore.this.hashCode();
            result = prime * result + position;
            result = prime * result + ((sessionRef == null) ? 0 : sessionRef.hashCode());
            return result;
        }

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
            StoragePositionKey other = (StoragePositionKey) obj;
            // Keys of different store instances are never equal, even for the same session and
            // position.
            if (!VisitStore.this.equals(other.owningStore())) {
                return false;
            }
            if (position != other.position) {
                return false;
            }
            if (sessionRef == null) {
                if (other.sessionRef != null) {
                    return false;
                }
            } else if (!sessionRef.equals(other.sessionRef)) {
                return false;
            }
            return true;
        }

        private VisitStore owningStore() {
            return VisitStore.this;
        }
    }

    /**
     * determineEndReason returns NONE to keep a visit; onVisitChecked is called after every
     * decision for that visit, whatever the outcome.
     */
    private interface VisitEndPolicy {
        VisitEndReason determineEndReason(long timestamp, VisitInterface visit);

        void onVisitChecked(long timestamp, VisitInterface visit);
    }

    /**
     * Triggers closing of visit due to missing events within a timeframe. 
     */
    private class AdkTimeoutPolicy implements VisitEndPolicy {

        /**
         * Ends an ended-map visit only once the time is strictly past last modification plus
         * retention. For example, last modified at 10,000 ms with 180,000 ms retention: 190,000
         * keeps it and 190,001 removes it with reason ADK.
         */
        @Override
        public VisitEndReason determineEndReason(long timestamp, VisitInterface visit) {
            if (timestamp > visit.getLastModified() + retentionTimeProperty.getValue()) {
                return VisitEndReason.ADK;
            }
            return VisitEndReason.NONE;
        }

        @Override
        public void onVisitChecked(long timestamp, VisitInterface visit) {
            // nothing to do here
        }
    }

    /**
     * Triggers closing of visit due to timeout or the duration/action limits,
     * and counts checked visits for licensing.
     */
    private class DurationActionLimitPolicy implements VisitEndPolicy {

        /**
         * Checks the idle timeout first, then duration, then the action count, and the first match
         * decides the reason. For example, a visit that is not timed out with exactly 28,800,000
         * ms duration gets DURATION_LIMIT even if it also has 1000 actions.
         */
        @Override
        public VisitEndReason determineEndReason(long timestamp, VisitInterface visit) {
            if (visit.isTimedOut(timestamp)) {
                return VisitEndReason.TIMEOUT;
            }
            if (visit.getDuration() >= maxDurationProperty.getValue()) {
                return VisitEndReason.DURATION_LIMIT;
            }
            if (visit.getNumPageViewsAndActions() >= maxActionsProperty.getValue()) {
                return VisitEndReason.ACTION_LIMIT;
            }
            return VisitEndReason.NONE;
        }

        /**
         * SINGLE adds to the total and per-application license counts, SPLIT also adds a split
         * visit, a synthetic visit only adds to the synthetic count, and any other relevance
         * counts nothing.
         */
        @Override
        public void onVisitChecked(long timestamp, VisitInterface visit) {
            final LicenseRelevance license = visit.checkLicenseRelevance(Visit.VISIT_SPLIT_INTERVAL_FOR_LICENSING, timestamp);
            if (LOG_VISITSTORE) {
                logMessage("License relevance " + license + " for visit " + visit.getSessionId());
            }
            switch (license) {
                case SINGLE:
                    licenseVisitCount.incrementAndGet();
                    VisitStore.this.recordLicenseVisit(visit.getApplication());
                    return;
                case SPLIT:
                    licenseVisitCount.incrementAndGet();
                    VisitStore.this.recordLicenseVisit(visit.getApplication());
                    splitVisitCount.incrementAndGet();
                    return;
                case DYNATRACE_SYNTHETIC:
                    syntheticVisitCount.incrementAndGet();
                    return;
                default:
                    break;
            }
        }
    }
    
    /*
     * There may be multiple endendVisit events with the same sessionId + application combination.
     * This wrapper map will provide the visit for the timely closest event.
     * This will link following events after ended visit event with the correct ended visit, which 
     * is not yet removed by the timer.
     */
    private static class DuplicateKeyVisitMap extends VisitMap {

        /**
         * Tries to find the visit for a specified combination.
         * In case of a match, its lastEvent timestamp must be lower.
         */
        public VisitInterface lookupIfCurrent(String sessionId, String application, long timestamp) {
            VisitInterface visit = super.lookupVisit(sessionId, application);
            if (visit != null && timestamp < visit.getLastModified()) {
                return visit;
            }
            return null;
        }
        
        /**
         * The new visit takes the base key and each displaced visit shifts to the next suffix
         * until a free slot is found. For key k holding V1, putting V2 gives k=V2 and k.0=V1; then
         * putting V3 gives k=V3, k.0=V2, k.1=V1.
         */
        @Override
        protected void put(Map<String, VisitInterface> keyToVisit, String key, VisitInterface visit) {
            //this will move all older ended visits to new keys so they can coexist
            VisitInterface prev = keyToVisit.put(key, visit);
            int i = 0;
            while (prev != null) {
                String nextAvailableKey = key + "." + i;
                prev = keyToVisit.put(nextAvailableKey, prev);
                i++;
            }
        }
    }
}
