/*
 * Re-runs metric analysis over every PurePath of a stored session, read forward, and can write the
 * resulting time series and business transaction data back to that session. `initialize` first
 * checks for a lock file, then builds one shared time series center, a metric analyzer driver, a
 * subscription manager, an optional post-processing worker and, when persisting, a session
 * updater. The framework then calls the path, sub-path and node callbacks, which forward each
 * element to the worker and the driver. `analyzeExecPathEnd` flushes the series and writes them
 * whenever path end times advance by 50 minutes. `analyzeSessionFinished` does the final flush and
 * closes the updater. Both setters must be called before `initialize`.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RealtimeSubscriptionManager;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.SubscriptionManagerInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.OnDemandRealtimeMetricPathAnalyzerDriver;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricPathAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.measures.CyclicMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureCenter;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterFactory;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterInterface;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.AbstractSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.pathpostprocessing.PathPostProcessingContext;
import com.dynatrace.diagnostics.server.pathpostprocessing.PathPostProcessingWorker;
import com.dynatrace.diagnostics.server.pathpostprocessing.PathPostProcessingWorkerFactory;
import com.dynatrace.diagnostics.server.pathpostprocessing.PostProcessingTransactionAttachment;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.DefaultRTAConfigManager;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.util.SystemPropertyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Re-analyzes the PurePaths of a stored session and writes the resulting
 * time series and business transaction data back to the session.
 */
public class SessionReAnalyzer extends AbstractPurePathBasedAnalyzer {

    /**
     * Read once at class load, default false; when true the two-argument constructor gets a
     * TransactionSplitter, which also adds bit 4 to processType.
     */
    private static boolean intelligentSplittingEnabled = SystemPropertyUtil.getBooleanSystemProperty("com.dynatrace.diagnostics.session.reanalysis.useIntelligentSplitting", false);

    /**
     * The default follows whether assertions are enabled for this class; its value is checked once
     * in initialize to decide whether a post-processing worker is created.
     */
    private static final DebugFlag postProcessPathsFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.session.reanalysis.postProcessPaths", SessionReAnalyzer.class.desiredAssertionStatus());

    private static final Logger logger = Logger.getLogger(SessionReAnalyzer.class.getName());

    /**
     * Set in initialize and used for the RTA config, the metric group factory, the measure
     * subscription and the visit business transaction names.
     */
    private ApplicationConfig applicationConfig = null;

    /**
     * Created per instance in the constructor and shared by the metric analyzer and the
     * subscription manager; flushTimeSeries flushes it and may clear it, and finalize shuts it
     * down.
     */
    private TimeSeriesCenterInterface timeSeriesCenter;

    /**
     * Interval (50 minutes) after which the time series are flushed
     */
    private static final long timeSeriesFlushInterval = 1000l * 60l * 50l;

    /**
     * Null until initialize runs past the lock check; the callbacks dereference it, so they depend
     * on initialize having completed unless sessionLocked is set.
     */
    private OnDemandRealtimeMetricPathAnalyzerDriver realtimeAnalyzerDriver = null;

    private SubscriptionManagerInterface subscriptionManager = null;

    private SystemIdProvider systemIdProvider = null;

    /**
     * End time of the latest path seen in analyzeExecPathEnd, used as the flush date, including
     * the final flush; stays -1 if no path was analyzed.
     */
    private long pathEndTime = -1;

    /**
     * Path end time of the last written flush; the first path sets it to its own end time, so the
     * first write happens only once a path ends at least 50 minutes later.
     */
    private long lastFlushTime = -1;

    private SessionFileUpdater sessionUpdater;

    /**
     * When true, kept non-PurePath series are copied at start, the final flush writes series, and
     * the splitter snapshot is written at the end.
     */
    private boolean writeTimeseries;

    /**
     * True when the lock file existed at initialize; then every callback and
     * analyzeSessionFinished return without doing any work.
     */
    private boolean sessionLocked = false;

    /**
     * Sum of the counts returned by the session updater for series written from the time series
     * center.
     */
    private int purePathSeriesCount = 0;

    /**
     * Number of stored series kept by updateNonPurePathTimeSeries, counted even when no session
     * updater exists.
     */
    private int cyclicSeriesCount = 0;

    private ProgressInfoInterface progressInfo;

    /**
     * Set only at the end of a full initialize; after that the setters throw, and before it
     * analyzeSessionFinished does nothing.
     */
    private boolean initialized = false;

    private StoredSessionManagerInterface storedSessionManager;

    private PurePathSessionInfo sessionInfo;

    /**
     * When false, no session updater is created, so results stay in memory and the stored-session
     * type check is skipped.
     */
    private boolean persistData = true;
    
    /**
     * May be null; it is handed to the metric analyzer, and when writeTimeseries is set its
     * snapshot is written into the session directory at the end.
     */
    final TransactionSplitter transactionSplitter;
    
    /**
     * Bit flags passed to the driver at each path start and end: 1, or 5 when a transaction
     * splitter is present.
     */
    int processType = 1;


	private SessionReference sessionReference;


    /**
     * When persistData is true this must be a SessionFileReader, because initialize casts it to
     * create the updater.
     */
    protected PurePathSessionReaderInterface sessionReader;


	/**
	 * Stays null unless the post-processing flag was true at initialize; every callback checks it
	 * before forwarding.
	 */
	private PathPostProcessingWorker postProcessingWorker;

    public SessionReAnalyzer(PurePathSessionReaderInterface ppsri, StoredSessionManagerInterface ssmi) {
        this(ppsri, ssmi, createTransactionSplitter());
    }
    
    /**
     * Only wires fields; the analysis objects are built later in initialize, once the session
     * configuration is known.
     */
    public SessionReAnalyzer(PurePathSessionReaderInterface sessionReader, StoredSessionManagerInterface storedSessionManager, TransactionSplitter transactionSplitter) {
    	super(null);
    	this.sessionReader = sessionReader;
    	this.transactionSplitter = transactionSplitter;
    	this.timeSeriesCenter = TimeSeriesCenterFactory.createUnlimitedTimeSeriesCenter();
        this.storedSessionManager = storedSessionManager;
        // A splitter turns on bit 4, so processType becomes 1 | 4 = 5.
        if (this.transactionSplitter != null){
        	this.processType |= 4;
        }
    }

    /**
     * Must be called before initialize, otherwise it throws IllegalStateException.
     */
    public void setWriteTimeseries(boolean write) {
        if (initialized) {
            throw new IllegalStateException("Unable to set the write timeseries flag after session reanalysis has already been started");
        }
        this.writeTimeseries = write;
    }

    /**
     * Must be called before initialize; false skips creating the session updater.
     */
    public void setPersistData(boolean persistData) {
        if (initialized) {
            throw new IllegalStateException("Unable to set 'persistData' after session reanalysis has already been started");
        }
        this.persistData = persistData;
    }

    /**
     * The order of steps matters: the lock check comes first so a locked session builds nothing,
     * the driver is built before the subscription manager that wraps its analyzer, and the
     * subscription is synced before any path arrives.
     */
    @Override
    protected void initialize(SessionConfigProvider configProvider) throws IOException {
    	
    	sessionReference = configProvider.getSessionReference();
        
        AbstractSessionMetaData metaData = configProvider.getSessionMetadata();
        // A null metadata object also fails this instanceof test, so the null check below only
        // guards against a missing directory.
        if (!(metaData instanceof PurePathSessionInfo)) {
        	throw new IllegalArgumentException("SessionReAnalyzer can only be executed on a stored PurePath session");
        }
        sessionInfo = (PurePathSessionInfo) metaData;
        if (sessionInfo != null && sessionInfo.getDirectory() != null) {
        	sessionLocked = new File(sessionInfo.getDirectory(), "sessionupdate.lck").exists();
        }
        if (sessionLocked) {
        	if (logger.isLoggable(Level.INFO)) {
    			logger.info("Session '" + sessionReference + "' locked.");
        	}
        	// Leaves initialized false, so analyzeSessionFinished also does nothing for a locked
        	// session.
        	return;
        }
        this.applicationConfig = configProvider.getApplicationConfig();
        
        systemIdProvider = new SystemIdProvider();
        
        if (postProcessPathsFlag.getValue()) {
        	PathPostProcessingContext ppc = new PathPostProcessingContext(null);
        	PathPostProcessingWorkerFactory factory = new PathPostProcessingWorkerFactory(ppc);
        	postProcessingWorker = factory.create();
    		// The worker receives the application config before any path is reanalyzed.
    		postProcessingWorker.systemProfileChanged(null, applicationConfig);
        }

		DefaultRTAConfigManager rtaConfigManager = new DefaultRTAConfigManager(applicationConfig);
        
        realtimeAnalyzerDriver = new OnDemandRealtimeMetricPathAnalyzerDriver(
        		RealtimeMetricAnalyzer.createPathMetricAnalyzer(this.timeSeriesCenter, this.timeSeriesCenter, systemIdProvider, null, applicationConfig, new MeasureCenter(false),
                        applicationConfig.getMetricGroupFactory(), false, null, null, transactionSplitter, new DeltaGeneratorSupport(1, 1000), null, rtaConfigManager));

        // The manager writes into the same time series center as the analyzer and identifies the
        // system by the session's unique id.
        subscriptionManager = new RealtimeSubscriptionManager(this.timeSeriesCenter, realtimeAnalyzerDriver.get(), null, systemIdProvider);
        
        // Applies the application's measure subscription before the first path is analyzed.
        subscriptionManager.syncSubscription(null, applicationConfig.getMeasureSubscription(), true);

        logger.info("session re analyzing started");
        
        if(persistData) {
	        // Only persisting requires a stored session; with persistData false, other session
	        // types can be reanalyzed in memory.
	        if (sessionReference.getType() != SessionType.stored) {
	            throw new UnsupportedOperationException("only stored sessions may "
	                    + "be updated, not sessions of type " + sessionReference.getType());
	        }
	        sessionUpdater = this.storedSessionManager.createSessionUpdater((SessionFileReader) sessionReader, writeTimeseries);
        }
        
        // Runs after the updater exists so the kept series can be written; without an updater they
        // are only counted.
        if (writeTimeseries) {
            updateNonPurePathTimeSeries();
        }
        
        if (sessionUpdater != null) {
            // Opens the business transaction update that each path end adds to and
            // analyzeSessionFinished completes.
            sessionUpdater.startBusinessTransactionDataUpdate();
        }

        initialized = true;
    }
        
	@Override
	public SessionReadDirection getSessionReadDirection() {
		return SessionReadDirection.Forward;
	}
    

	@Override
	public boolean previewAnalysisResult() {
		return false;
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface rootPath, SessionBasedPurePathDataProvider bag) throws IOException {
    	// A locked session returns true here and does no work; normal processing returns false.
    	if (sessionLocked) {
    		return true;
    	}

    	realtimeAnalyzerDriver.prepareRootPath(rootPath, bag);
    	if (postProcessingWorker != null) {
        	// Existing post-processing attachments are removed before the worker reanalyzes the
        	// path, so the fresh results do not sit beside earlier ones.
        	RootExecPath.cast(rootPath).removeTransactionAttachments(PostProcessingTransactionAttachment.class, null);
        	postProcessingWorker.reAnalyzeRootPathStart(RootExecPath.cast(rootPath));
    	}
        realtimeAnalyzerDriver.analyzeExecPathStart(rootPath, getProcessType());
        return false;		
	}
    
    
    int analyzedPathCount = 0;

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface rep, SessionBasedPurePathDataProvider bag, SessionBasedPurePathDataUpdater updater) {
    	if (sessionLocked) {
    		return;
    	}

		this.pathEndTime = rep.getPurePathEndTime();
        
        if (lastFlushTime == -1) {
        	lastFlushTime = pathEndTime;
        }
        if (logger.isLoggable(Level.FINE)) {
	        // The counter advances only inside this logging branch, so it numbers logged paths
	        // only.
	        logger.fine("analyzing #: " + (analyzedPathCount++) + rep.toString()+" end date: "+new Date(pathEndTime));
        }
        
        if (postProcessingWorker != null) {
        	postProcessingWorker.reAnalyzeRootPathEnd(RootExecPath.cast(rep));
        }
        
        realtimeAnalyzerDriver.analyzeExecPathEnd(rep, getProcessType());
        
        // Example: with lastFlushTime 0, a path ending at 3,000,000 ms (50 minutes) sets canFlush
        // and moves lastFlushTime there, while one ending at 2,999,999 ms does not.
        boolean canFlush = pathEndTime - lastFlushTime >= timeSeriesFlushInterval;

        if (canFlush) {
            lastFlushTime = pathEndTime;
        }
        
        // Every path flushes the center offline up to its end time for this profile only; only
        // when canFlush is set are series written and the center cleared.
        flushTimeSeries(pathEndTime, false, canFlush, canFlush);
        
        if (sessionUpdater != null) {
            // Each path's business transactions are appended to the update opened in initialize.
            updater.updateBusinessTransactionData(sessionUpdater, rep.getBusinessTransactions());
        }
	}

	protected int getProcessType() {
		return processType;
	}

	@Override
	public boolean analyzeSubPathStart(ExecPathInterface parentPath, ExecPathNodeInterface parentNode, SessionBasedNodeDataProvider bag, boolean linkedSubPath) throws IOException {
    	if (sessionLocked) {
    		return true;
    	}
    	
    	// Node attachments are loaded from the session before the worker and the driver handle the
    	// node.
    	bag.readNodeAttachments();

		if (postProcessingWorker != null) {
    		postProcessingWorker.reAnalyzeSubPathStart(ExecPath.cast(parentPath), ExecPathNode.cast(parentNode));
    	}
		
		realtimeAnalyzerDriver.analyzeSubPathStart(parentPath, parentNode);

        return false;
	}

	@Override
	public void analyzeSubPathEnd(ExecPathInterface parentPath, ExecPathNodeInterface parentNode, SessionBasedNodeDataProvider bag) throws IOException {
    	if (sessionLocked) {
    		return;
    	}
    	
    	bag.readNodeAttachments();
		if (postProcessingWorker != null) {
			postProcessingWorker.reAnalyzeSubPathEnd(ExecPath.cast(parentPath), ExecPathNode.cast(parentNode));
		}
		
    	realtimeAnalyzerDriver.analyzeSubPathEnd(parentPath, parentNode);
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface node, SessionBasedNodeDataProvider bag) throws IOException  {
    	if (sessionLocked) {
    		return;
    	}
    	
    	bag.readNodeAttachments();
        if (postProcessingWorker != null) {
        	postProcessingWorker.reAnalyzeNode(ExecPathNode.cast(node));
        }

        // Node analysis clears the driver's per-node state first.
        realtimeAnalyzerDriver.clearStateAndAnalyzeNode(node);
	}

	/**
	 * The system id is read from sessionReference on each call, so it is only valid after
	 * initialize has set the reference.
	 */
	private class SystemIdProvider implements SystemIdAware {
		@Override
		public String getSystemId() {
			return sessionReference.getUniqueSessionId();
		}
	}

    @Override
	public void analyzeSessionFinished() {
    	// Because finished is set in the finally block, the body runs at most once, and never
    	// after a locked or incomplete initialize.
    	if (sessionLocked || !initialized || finished) {
    		return;
    	}

		try {
            if (progressInfo != null) {
                progressInfo.setProgressMessage("Update Business Transactions");
            }

            if (sessionUpdater != null) {
                sessionUpdater.finishBusinessTransactionUpdate();
            }
            if (writeTimeseries) {
                // Final flush: the whole system profile is flushed and written, and the center is
                // not cleared, so getTimeSeriesCenter still exposes the data.
                flushTimeSeries(pathEndTime, true, true, false);
            }
		} catch (Exception e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "Error processing configuration changes", e);
			}
		} finally {
			boolean canceled = false;
			if (progressInfo != null) {
				canceled = progressInfo.isCanceled();
			}
			if (sessionUpdater != null) {
				// The updater is closed even after an error and receives whether progress was
				// canceled.
				sessionUpdater.close(canceled);
			}
			if (writeTimeseries && transactionSplitter != null) {
				transactionSplitter.writeSnap(sessionInfo.getDirectory());
			}
			finished = true;
		}
	}


	@Override
	protected void finalize() throws Throwable {
        this.timeSeriesCenter.shutdown();
		super.finalize();
	}



	@Override
	public int getCurrentNumberOfResultRecords() {
		return 0;
	}

	@Override
	public Collection<AnalyzerResultRecordInterface> getRecords() {
		return Collections.emptyList();
	}

    public SessionFileUpdater getSessionUpdater() {
        return sessionUpdater;
    }

    /**
     * Reads every stored series over the full time range and drops those with no measure, metric
     * reference or group reference. Visit-based series and series of non-path-based groups are
     * kept. Path-based series are kept only when their measure class is a CyclicMeasure type. The
     * kept list goes to the updater when one exists.
     */
    private void updateNonPurePathTimeSeries() throws IOException {
        if (logger.isLoggable(Level.INFO)) {
        	logger.info("processing non purepath time series");
        }
        
        Iterable<AssignedStatisticalRecord> recordIterable = sessionReader.getTimeSeriesRecordProvider().getIterable(Long.MIN_VALUE, Long.MAX_VALUE); 
        List<AssignedStatisticalRecord> timeSeries = new ArrayList<AssignedStatisticalRecord>();
        
        for (AssignedStatisticalRecord series : recordIterable) {
            MeasureInterface measure = series.getUniqueMeasureIdentifier().getMeasure();
            if (measure == null) {
                continue;
            }
            MetricReferenceInterface metricReference = measure.getMetricReference();
            if (metricReference == null) {
                continue;
            }
            MetricGroupReferenceInterface metricGroupReference = metricReference.getMetricGroupReference();
            if (metricGroupReference == null) {
                continue;
            }
            // visit based records are always kept; other path based records only for cyclic measures
            boolean isVisitBased = isVisitBasedRecord(series);
            if (!isVisitBased && metricGroupReference.isPathBased()) {
                MetricInterface metric = metricReference.getDataObjectReadOnly();
                if (metric == null) {
                    continue;
                }
                Class<?> measureClass = metric.getMeasureClass();
                if (measureClass == null) {
                    continue;
                }
                if (!CyclicMeasure.class.isAssignableFrom(measureClass)) {
                    continue;
                }
            }
            cyclicSeriesCount++;
            timeSeries.add(series);
        }
        
        if (sessionUpdater != null) {
            sessionUpdater.updateTimeSeriesData(timeSeries);
        }
    }

    /**
     * Loaded on the first isVisitBasedRecord call and cached for this instance; applicationConfig
     * must be set by then.
     */
    private Set<String> businessTransactionNames;

    private boolean isVisitBasedRecord(AssignedStatisticalRecord series) {
        if (businessTransactionNames == null) {
            businessTransactionNames = applicationConfig.getBusinessTransactionNames(ServiceContext.VISIT);
        }
        return isVisitBased(series, businessTransactionNames);
    }

    /**
     * True for the "Visits" group, or for a transaction measure in the "Business Transaction
     * Results" group whose transaction name is in the given set. It walks the measure chain
     * without null checks, so callers must have checked it first, as updateNonPurePathTimeSeries
     * does.
     */
    public static boolean isVisitBased(AssignedStatisticalRecord series, Set<String> businessTransactionNames) {
        MetricGroupReferenceInterface metricGroupReference = series
                .getUniqueMeasureIdentifier().getMeasure().getMetricReference().getMetricGroupReference();
        if ("Visits".equals(metricGroupReference.getKeyId())) {
            return true;
        }
        if ("Business Transaction Results".equals(metricGroupReference.getKeyId()) 
                && series.getUniqueMeasureIdentifier().getMeasureReference().getMeasureType() == MeasureType.TransactionMeasure) {
            TransactionMeasure tm = (TransactionMeasure) series.getUniqueMeasureIdentifier().getMeasureReference().getMeasure();
            if (businessTransactionNames.contains(tm.getTransactionName())) {
                logger.fine("preserving measurement: " + series.getUniqueMeasureIdentifier());
                return true;
            }
        }
        return false;
    }
	
    private boolean finished;

    /**
     * wholeSystemProfile widens the offline flush, writeUpdatedSeries writes all series from the
     * center, and clearAfterUpdate empties the center afterwards; the path-end call passes
     * canFlush for both of the last two.
     */
    private void flushTimeSeries(long flushDate, boolean wholeSystemProfile, boolean writeUpdatedSeries, boolean clearAfterUpdate) {
        timeSeriesCenter.offlineFlush(flushDate, wholeSystemProfile);
        
        if (writeUpdatedSeries) {
    		Iterable updatedSeries = this.timeSeriesCenter.getIterable(Long.MIN_VALUE, Long.MAX_VALUE);
    		if (progressInfo != null) {
    			progressInfo.setProgressMessage("Updating Time Series");
    		}
    		if (sessionUpdater != null) {
    			// Writes only when an updater exists; with persistData false the flushed series
    			// remain in the center.
    			purePathSeriesCount += sessionUpdater.updateTimeSeriesData(updatedSeries);
    		}
            if (clearAfterUpdate) {
            	// get rid of the data already written
                this.timeSeriesCenter.clear();
            }
    	}
    }

	public void setProgressInfo(ProgressInfoInterface progressInfo) {
		this.progressInfo = progressInfo;
	}

	public int getNrPurePathSeries() {
		return purePathSeriesCount;
	}

	public int getNrCyclicSeries() {
		return cyclicSeriesCount;
	}

	public TimeSeriesCenterInterface getTimeSeriesCenter() {
		return timeSeriesCenter;
	}

	/**
	 * Valid only after initialize has created the driver.
	 */
	public RealtimeMetricPathAnalyzerInterface getRealtimeMetricAnalyzer() {
		return realtimeAnalyzerDriver.get();
	}

	@Override
	public boolean alwaysPassLinkNodes() {
		return true;
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list(new AbstractFilterCriterion[] {
				new EndUserPathMetaInfoFilterCriterion(true, true) });
	}

	/**
	 * Null when the system property is off, which leaves processType at 1.
	 */
	private static TransactionSplitter createTransactionSplitter() {
		if (intelligentSplittingEnabled) {
			return new TransactionSplitter(500, -1l);
		} else {
			return null;
		}
	}

	@Override
	public SessionReadingOptions getDeserializationOptions() {
		// Visits are read as well, since visit data is part of what this analysis uses.
		SessionReadingOptions readingOptions = new SessionReadingOptions();
		readingOptions.readVisits = true;
		return readingOptions;
	}

}
