/*
 * Replays a stored PurePath session offline to compute baselines and baseline incidents, then
 * writes them back into the session files. The constructor wires a simulated one-week timeline, a
 * measure center and a time series center into an offline baselines center, an incident processor
 * and a realtime metric analyzer driver. If the session directory has a lock file, or an
 * IOException stops setup, it returns early and every analysis callback does nothing. While
 * reading, each root path moves the simulated timeline to the path's end time and is fed node by
 * node to the driver, and the time series center is flushed after each path. getRecords then
 * finalizes baselines, closes all incidents and stores incidents, baseline measurements and the
 * application config; shutdown releases the centers.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.aggregators.BaselineMeasurement;
import com.dynatrace.diagnostics.core.aggregators.BaselinesCenterInterface;
import com.dynatrace.diagnostics.core.aggregators.DefaultAggregatorManager;
import com.dynatrace.diagnostics.core.aggregators.OfflineBaselinesAnalyzer;
import com.dynatrace.diagnostics.core.aggregators.OfflineBaselinesCenter;
import com.dynatrace.diagnostics.core.aggregators.PercentilesCenterInterface;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.RealtimeSubscriptionManager;
import com.dynatrace.diagnostics.core.datacenter.SubscriptionManagerInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.baselines.AssignedBaselineChartingMeasurementPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.incident.IncidentPoolEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.core.incidents.BaselineIncidentProcessor;
import com.dynatrace.diagnostics.core.incidents.IncidentCenter;
import com.dynatrace.diagnostics.core.incidents.IncidentCenterInterface;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.core.realtime.TransactionSplitter;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.OnDemandRealtimeMetricPathAnalyzerDriver;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureCenter;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterFactory;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeriesFactoryNoTimeslots;
import com.dynatrace.diagnostics.infrastructure.InfrastructureSystemProfileProvider;
import com.dynatrace.diagnostics.sdk.communication.NotCancelable;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.rta.DefaultRTAConfigManager;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.EndUserPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.util.modern.timeline.SimulatedTimeline;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionBaselinePostAnalyzer extends AbstractPurePathBasedAnalyzer {
	private static final Logger logger = Logger.getLogger(SessionBaselinePostAnalyzer.class.getName());

	//
    // system id
    //

	private final class SystemIdProvider implements SystemIdAware {
		
		/**
		 * Lets the analyzers created in the constructor read this analyzer's final systemId
		 * through the SystemIdAware interface.
		 */
		@Override
		public String getSystemId() {
			return systemId;
		}
	}
	
	//
	// Configuration
	//

	private ApplicationConfig appConfig;

    //
    // Dummy
    //
    
	// timeline spanning one week
	private final SimulatedTimeline	simulatedTimeline = new SimulatedTimeline(604800000L, 1, false);
    private final MeasureCenter measureCenter = new MeasureCenter(false);
    /**
     * Shares simulatedTimeline and measureCenter with the baselines center and the analyzer
     * driver, so flushes and baselines all use the simulated clock rather than wall time.
     */
    private TimeSeriesCenterInterface timeSeriesCenter = TimeSeriesCenterFactory.createUnlimitedTimeSeriesCenter(simulatedTimeline, new TimeSeriesFactoryNoTimeslots(), measureCenter);

	//
	// Aggregation
	//
	
	private DefaultAggregatorManager aggregatorManager			= new DefaultAggregatorManager();

	//
	// Analyzers
	//
	
	private final IncidentCenterInterface incidentCenter;
	/**
	 * This field and the analyzer fields below are assigned only when the session is not locked.
	 * Otherwise they stay null, and each callback checks sessionLocked before touching them.
	 */
	private BaselineIncidentProcessor incidentProcessor;
	private OfflineBaselinesCenter offlineBaselinesCenter;
	private OfflineBaselinesAnalyzer offlineBaselinesAnalyzer;
	private OnDemandRealtimeMetricPathAnalyzerDriver analyzerDriver;

    /**
     * Stays null if the session is locked or setup fails before it is assigned.
     */
    private SubscriptionManagerInterface subscriptionManager;

    private SystemIdProvider systemIdProvider;

	/**
	 * Set from the session's lock file or after a failed setup. Once true, no analysis runs and
	 * getRecords returns an empty list.
	 */
	private boolean sessionLocked = false;
	private SessionFileUpdater 	sessionFileUpdater;
	

    //
    // system id
    //

    private final String systemId;

    //
    // Session reading
    //

    private PurePathFileSession purePathSession;

	/**
	 * Creates new analyzer.
	 */
	public SessionBaselinePostAnalyzer(PurePathFileSession session, SessionFileReader reader, StoredSessionManagerInterface ssmi, TimeSeriesRecordProvider timeSeriesRecordProvider, PercentilesProvider percentilesProvider, String systemId, TransactionSplitter splitter, ServerIncidentFactory incidentFactory) {
		super(null);
		this.purePathSession = session;
        this.systemId = systemId;
        // Built before the argument checks so the final field is always set.
        // findAvailabilityProvider falls back to NIL when the session's availability center cannot
        // be read.
        incidentCenter = new IncidentCenter(findAvailabilityProvider(session));

		if(timeSeriesRecordProvider == null) throw new IllegalArgumentException("time series provider unset");
		if(percentilesProvider == null) throw new IllegalArgumentException("percentiles provider unset");
		
		PurePathSessionInfo sessionInfo = reader.getSessionInfo();
		// instanceof is false for null, so this rejects a reader without session info.
		if(!(sessionInfo instanceof PurePathSessionInfo)) throw new IllegalArgumentException(this.getClass().getName() + " can only be executed on a stored PurePath session");
		final PurePathSessionInfo purePathSessionInfo = sessionInfo;

		try {
			if((reader.getSessionInfo() != null) && (purePathSessionInfo.getDirectory() != null)) {
				// A "sessionupdate.lck" file in the session directory marks the session as locked.
				// The splitter still reads its snapshot from that directory before the lock is
				// checked.
				sessionLocked = new File(purePathSessionInfo.getDirectory(), "sessionupdate.lck").exists();
				splitter.readSnap(purePathSessionInfo.getDirectory());
			}
			if(sessionLocked) {
				if(logger.isLoggable(Level.INFO))logger.info("Session '" + reader.getSessionReference() + "' locked.");
				// Returning here leaves appConfig, the baselines objects, the driver and the
				// updater null.
				return;
			}
		
			appConfig = reader.getApplicationConfig();
			// Rules are synchronized with the loaded config before any incident processor uses
			// them.
			ServerIncidentRuleFactory.synchronizeSystemProfileRules(appConfig);
			
	        systemIdProvider = new SystemIdProvider();
	        
			offlineBaselinesCenter = new OfflineBaselinesCenter(simulatedTimeline,
																timeSeriesRecordProvider,
																percentilesProvider,
																measureCenter);
			// Starts CSV logging of baseline data to a file named from the session's user session
			// id.
			offlineBaselinesCenter.initCsvFileLogging("C:/csv/" + BaselineMeasurement.CsvFileLogger.makeValidFileName(reader.getSessionReference().getUserSessionId()));

	        // The processor shares the timeline, the baselines center and the incident center, so
	        // incidents it raises land in incidentCenter and are later read back by getRecords.
	        incidentProcessor = new BaselineIncidentProcessor(simulatedTimeline, offlineBaselinesCenter, reader.getApplicationConfig(), reader, incidentCenter, systemIdProvider, incidentFactory);
			offlineBaselinesAnalyzer = new OfflineBaselinesAnalyzer(simulatedTimeline, offlineBaselinesCenter, incidentProcessor);
			
			aggregatorManager.setTimeSeriesCenter(timeSeriesCenter);
			// getTimeSeriesCenter, getPercentilesCenter and getBaselinesCenter read their values
			// back from this manager.
			aggregatorManager.setBaselinesCenter(offlineBaselinesCenter);
	
			DefaultRTAConfigManager rtaAndApplicationConfigManger = new DefaultRTAConfigManager(appConfig);
			
			// Everything the driver receives shares the same timeline-driven time series center
			// and measure center; the per-path callbacks below forward to this driver.
			analyzerDriver = new OnDemandRealtimeMetricPathAnalyzerDriver(RealtimeMetricAnalyzer.createPathMetricAnalyzer(
					aggregatorManager, 
					timeSeriesCenter, 
	                systemIdProvider,
	    		    null,
	    			appConfig,
	    		    measureCenter,
	    		    appConfig.getMetricGroupFactory(),
	    		    false,
	    		    null,
	    		    null,
					splitter,
					new DeltaGeneratorSupport(1,1000),
					purePathSession.getAvailabilityCenter(),
					rtaAndApplicationConfigManger));
			// The subscription manager gets the metric analyzer held by the driver and syncs the
			// measure subscriptions stored in the application config.
			subscriptionManager = new RealtimeSubscriptionManager(timeSeriesCenter, analyzerDriver.get(), null, systemIdProvider);
			subscriptionManager.syncSubscription(reader, appConfig.getMeasureSubscription(), true);

			// Used only in getRecords to replace stored incidents and baseline measurements.
			sessionFileUpdater 	= ssmi.createSessionUpdater(reader, false);
		} catch(IOException e) {
			// An IOException is logged and the analyzer is treated like a locked session, since
			// fields assigned after the failing step stay null.
			sessionLocked = true;
			if(logger.isLoggable(Level.SEVERE)) logger.severe("cannot load application from file session");
		}
	}
	
	/**
	 * Returns the session's availability center, or InfrastructureSystemProfileProvider.NIL if
	 * reading it throws IOException, so the incident center can always be built.
	 */
	private InfrastructureSystemProfileProvider findAvailabilityProvider(PurePathFileSession session) {
        InfrastructureSystemProfileProvider ret;
        try {
                ret = session.getAvailabilityCenter();
        } catch (IOException e1) {
                ret = InfrastructureSystemProfileProvider.NIL;
        }
        return ret;
	}

	/**
	 * @see AbstractPurePathBasedAnalyzer#getSessionReadDirection()
	 */
	@Override
	public SessionReadDirection getSessionReadDirection() {
		// Paths arrive forward, and analyzeExecPathStart moves the simulated timeline to each
		// path's end time.
		return SessionReadDirection.Forward;
	}
	
	/**
	 * @see AbstractPurePathBasedAnalyzer#previewAnalysisResult()
	 */
	@Override
	public boolean previewAnalysisResult() {
		return false;
	}

	/**
	 * @see AbstractPurePathBasedAnalyzer#alwaysPassLinkNodes()
	 */
	@Override
	public boolean alwaysPassLinkNodes() {
		return true;
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list(
			new EndUserPathMetaInfoFilterCriterion(true, true));
	}

	/**
	 * @see AbstractPurePathBasedAnalyzer#getDeserializationOptions()
	 */
	@Override
	public SessionReadingOptions getDeserializationOptions() {
		// Attachment nodes are read because every node callback below loads node attachments
		// before analysis.
		return new SessionReadingOptions(true /*beginTimeNodes*/, true /*endTimeNodes*/, true /*networkNodes*/, true /*attachmentNodes*/, false /*queryNodes*/, false /*servletNodes*/);
	}
	
	/**
	 * @see AbstractPurePathBasedAnalyzer#analyzeExecPathStart(com.dynatrace.diagnostics.types.purepath.ExecPathInterface,SessionBasedPurePathDataProvider)
	 */
	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface rootExecPathInterface, SessionBasedPurePathDataProvider dataProvider) throws IOException {
		// Returns true for a locked session, the opposite of the false "continue" result below, so
		// no driver call is made.
		if(sessionLocked) {
			return true;
		}
		
		// The root path is prepared before the timeline moves and before its start is analyzed.
		analyzerDriver.prepareRootPath(rootExecPathInterface, dataProvider);

		long pathEndTime = rootExecPathInterface.getPurePathEndTime();
		try {
			// Moves the simulated clock to the path's end time, so the metrics from this path are
			// recorded at that time. On interruption the flag is restored and analysis still goes
			// on.
			simulatedTimeline.advanceTo(pathEndTime);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		analyzerDriver.analyzeExecPathStart(rootExecPathInterface, getProcessType());
		return false; // continue
	}

    /**
     * Incremented only inside the FINE logging branch, so it counts paths only while FINE logging
     * is enabled.
     */
    int analyzedPathCount = 0;
    
	/**
	 * @see AbstractPurePathBasedAnalyzer#analyzeExecPathEnd(com.dynatrace.diagnostics.types.purepath.ExecPathInterface,SessionBasedPurePathDataProvider,SessionBasedPurePathDataUpdater)
	 */
	@Override
	public void analyzeExecPathEnd(RootExecPathInterface rootExecPathInterface, SessionBasedPurePathDataProvider dataProvider, SessionBasedPurePathDataUpdater dataUpdater) {
		if(sessionLocked) {
			return;
		}
		
		// Process type from getProcessType is passed to both the start and end calls of the
		// driver.
		analyzerDriver.analyzeExecPathEnd(rootExecPathInterface, getProcessType());

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("analyzing #: " + String.valueOf(analyzedPathCount++) + rootExecPathInterface.toString() + " end date: " + new Date(rootExecPathInterface.getPurePathEndTime()));
		}
		
		// Flushes time series data up to the current simulated timestamp, which is the last path's
		// end time set in analyzeExecPathStart.
		timeSeriesCenter.offlineFlush(simulatedTimeline.getCurrentTimestamp(), false);
	}

	/**
	 * Protected so a subclass can report a different process type to the driver.
	 */
	protected int getProcessType() {
		return 5;
	}

	@Override
	protected boolean analyzeSubPathStart(ExecPathInterface execPathInterface, ExecPathNodeInterface execPathNodeInterface, SessionBasedNodeDataProvider dataProvider, boolean rootPath) throws IOException {
		if(sessionLocked) {
			return true;
		}
		
		// Attachments must be loaded before the driver sees the node.
		dataProvider.readNodeAttachments(); // read attachments on demand
		analyzerDriver.analyzeSubPathStart(execPathInterface, execPathNodeInterface);
		return false; // continue
	}
	
	@Override
	public void analyzeSubPathEnd(ExecPathInterface execPathInterface, ExecPathNodeInterface execPathNodeInterface, SessionBasedNodeDataProvider dataProvider) throws IOException {
		if(sessionLocked) {
			return;
		}
		
		dataProvider.readNodeAttachments(); // read attachments on demand
		analyzerDriver.analyzeSubPathEnd(execPathInterface, execPathNodeInterface);
	}

	/**
	 * @see AbstractPurePathBasedAnalyzer#analyzeExecPathNode(com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface,SessionBasedNodeDataProvider)
	 */
	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface execPathNodeInterface, SessionBasedNodeDataProvider dataProvider) throws IOException {
		if(sessionLocked) {
			return;
		}
		
		dataProvider.readNodeAttachments(); // read attachments on demand
		// Clears the driver's node state before analyzing this node.
		analyzerDriver.clearStateAndAnalyzeNode(execPathNodeInterface);
	}

	/**
	 * @see AbstractAnalyzer#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// Releases the centers if shutdown was not called before; shutdown tolerates a second call
		// because it nulls each field it releases.
		shutdown();
		super.finalize();
	}
	
	/**
	 * @see AbstractPurePathBasedAnalyzer#getCurrentNumberOfResultRecords()
	 */
	@Override
	public int getCurrentNumberOfResultRecords() {
		// Results are produced only by getRecords, not counted as they arrive.
		return 0;
	}

	@Override
	public Collection<IncidentRecord> getRecords() {
		if(sessionLocked) {
			return Collections.emptyList();
		}
		
		try {
			// Advances the simulated clock by 300000 ms, five minutes past the last path, before
			// baselines are finalized.
			simulatedTimeline.advanceBy(5 * 60 * 1000); // give each baseline some time to finalize 
		} catch (InterruptedException e) {
			if(logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, "Error processing configuration changes", e);
			return Collections.emptyList();
		}

		// Passes false here, while shutdown passes true.
		offlineBaselinesAnalyzer.done(false);

		// Long.MIN_VALUE to Long.MAX_VALUE takes every incident regardless of time.
		Collection<IncidentRecord> incidentRecords = incidentCenter.getIncidentRecords(NotCancelable.getInstance(), Long.MIN_VALUE, Long.MAX_VALUE);
	
		for(IncidentRecord incidentRecord : incidentRecords) {
			// Each incident is closed at the advanced simulated timestamp, so the incidents
			// written below are all closed.
			incidentCenter.close(incidentRecord.getKey(), simulatedTimeline.getCurrentTimestamp());
		}

		try {
			// try to delete old incidents from updater
			sessionFileUpdater.deletePoolFile(IncidentPoolEntryFactory.getInstance());
			sessionFileUpdater.deletePoolFile(AssignedBaselineChartingMeasurementPoolEntryFactory.getInstance());
			purePathSession.storeApplicationConfig(appConfig);
			sessionFileUpdater.writeIncidents(incidentRecords);
			sessionFileUpdater.writeBaselinesMeasurements(offlineBaselinesCenter.getFilteredBaselineMeasurements(null, Long.MIN_VALUE, Long.MAX_VALUE));
		} catch(Exception e) {
			if(logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, "Error processing configuration changes", e);
		} finally {
			// The updater is closed only if initialized, passing whether the analysis was
			// canceled.
			if(sessionFileUpdater.isInitialized()) {
				try {
					sessionFileUpdater.close(isAnalysisCanceled());
				} catch (Exception e) {
					if(logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, "Error processing configuration changes", e);
				}
			}
		}
		// The closed incidents are returned even when writing them to the session failed.
		return incidentRecords;
	}

    public TimeSeriesCenterInterface getTimeSeriesCenter() {
		// Becomes null after shutdown, so all three getters then return null.
		if (aggregatorManager == null)
			return null;
		
		return aggregatorManager.getTimeSeriesCenter();
	}
    
    public PercentilesCenterInterface getPercentilesCenter() {
		if (aggregatorManager == null)
			return null;
		
		return aggregatorManager.getPercentilesCenter();
	}
    
    public BaselinesCenterInterface getBaselinesCenter() {
		if (aggregatorManager == null)
			return null;
		
		return aggregatorManager.getBaselinesCenter();
	}

	/**
	 * Shuts down the time series center, finishes the baselines analyzer with done(true), then
	 * shuts down the baselines center and the aggregator manager. Each field is nulled after
	 * release, so a repeat call skips it.
	 */
	public void shutdown() {
		if (timeSeriesCenter != null) {
			timeSeriesCenter.shutdown();
			timeSeriesCenter = null;
		}
		
		if (offlineBaselinesAnalyzer != null) {
			offlineBaselinesAnalyzer.done(true);
			offlineBaselinesAnalyzer = null;
		}
		
		if (offlineBaselinesCenter != null) {
			offlineBaselinesCenter.shutdown();
			offlineBaselinesCenter = null;
		}
		
		if (aggregatorManager != null) {
			aggregatorManager.shutdown();
			aggregatorManager = null;
		}		
		
		// The driver and subscription manager are only dropped, with no shutdown call.
		analyzerDriver = null;
		subscriptionManager = null;
	}
}
