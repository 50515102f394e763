/*
 * Turns a chart request against a stored PurePath file session into a chart response. The
 * single-argument getChartResponse adds optional timing around the progress-aware overload. That
 * overload runs a session job whose reader is used to build a DefaultChartProcessor from the
 * reader's providers, and it takes the response from the job's result. Afterwards each
 * measure-type series in the response gets a stored session reference built from the session's
 * unique id and metadata. Because the session is cast to PurePathFileSession on every request, any
 * other session type fails with a ClassCastException at request time.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.aggregators.LightweightBaselinesChartProviderInterface;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobWithResult;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SessionReadingStats;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordProvider;
import com.dynatrace.diagnostics.core.incidents.IncidentRuleProvider;
import com.dynatrace.diagnostics.core.threshold.ThresholdBeanSequenceProviderInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.SystemProfileProvider;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponentIdProvider;
import com.dynatrace.diagnostics.infrastructure.InfrastructureProvider;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.DummyBaseliningConfigProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureProvider;
import com.dynatrace.diagnostics.server.interfaces.SourceGroupResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.frontend.RepositoryConfigProvider;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerPerformance;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.modern.NanoTimer;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Processes a {@link PurePathFileSession} to generate a {@link ServerChartResponse}
 */
public class FileSessionChartProcessor extends AbstractChartProcessor {

    private static final Logger logger = Logger.getLogger(FileSessionChartProcessor.class.getName());
 
    /**
     * Kept for the processor's lifetime and cast to PurePathFileSession on each request, so it
     * must be one.
     */
    private final PurePathSessionInterface purePathSession;
    /**
     * Passed to every DefaultChartProcessor created in createChartProcessor.
     */
    private final TimestampProvider timestampProvider;

    /**
     * Creates a new chart processor
     * @param s The session to operate on
     * @param timestampProvider The system timestamp provider
     */
    public FileSessionChartProcessor(PurePathSessionInterface s, TimestampProvider timestampProvider) {
	super();
	this.purePathSession = s;
	this.timestampProvider = timestampProvider;
    }

    @Override
    public ServerChartResponse getChartResponse(ServerChartRequest request) {
	// The timer exists only while analyzer performance logging is enabled; when it stays null, the
	// timing log below is skipped.
	NanoTimer nanoTimer = null;
	if (AnalyzerPerformance.LOG_ANALYZER_PERFORMANCE){
	    nanoTimer = new NanoTimer(true).start();
	}
	
	// Delegates with a new ProgressInfoAdapter because this overload receives no progress object
	// from its caller.
	ServerChartResponse ret = getChartResponse(request, new ProgressInfoAdapter());

	if( nanoTimer != null ){
	    AnalyzerPerformance.log.log(Level.INFO, "Reading chart data from session took: " + nanoTimer.stop());
	}
	
	return ret;
    }


    @Override
    public ServerChartResponse getChartResponse(final ServerChartRequest request, final ProgressInfoInterface progressInfo) {
	final PurePathFileSession fileSession = (PurePathFileSession) purePathSession;
	// The metadata is read before the job runs and is attached to the stored session reference
	// afterwards.
	PurePathSessionInfo sessionMetaData = fileSession.getSessionMetaData();
	// The job gets a reader for the session, builds a chart processor from that reader, and stores
	// the processor's response with setResult so that getResult can return it below.
	PurePathSessionJobWithResult<ServerChartResponse> job = new PurePathSessionJobWithResult<ServerChartResponse>() {
	    public void run(PurePathSessionReaderInterface sessionReader) throws IOException {
		ChartProcessorInterface processor = createChartProcessor(sessionReader, fileSession.getInfrastructureConfigCenter());
		setResult(processor.getChartResponse(request));
	    }
	};
	ServerChartResponse ret = null;
	try {
	    fileSession.executeSessionJob(job, SessionReadingStats.nonAnalyzerReadingsStats());
	    // One stored-type reference, keyed by the session's unique id, is shared by every measure
	    // series of this response.
	    StoredSessionReference sessionRef = (StoredSessionReference) SessionReference.createSessionReference(SessionType.stored, fileSession.getSessionReference().getUniqueSessionId());
	    sessionRef.setSessionMetaData(sessionMetaData);

	    ret = job.getResult();
	    
	    // the session reference is set only for measure sources
	    for (ChartSeries<?> series : ret.getChartSeries()) {
		// Only MEASURE-type sources are cast to UmiChartSource and get the reference; series of
		// other source types keep their source unchanged.
		if( ChartSourceType.MEASURE  == series.getSource().getChartSourceType() ) {
		    ((UmiChartSource)series.getSource()).setSessionReference(sessionRef);
		}
	    }
	}  catch (IOException e) {
	    // An IOException from the session job is logged, and ret stays null, so the caller
	    // receives null instead of a response.
	    logger.log(Level.WARNING, "exception while getting chart-response", e);
	}

	return ret;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private ChartProcessorInterface createChartProcessor(
	    final PurePathSessionReaderInterface ppsri, final InfrastructureComponentIdProvider infrastructureComponentIdProvider) throws IOException {
	// Every data provider comes from the same reader, so the processor reads all incidents,
	// thresholds, time series, percentiles, measures and baselines from this one session.
	IncidentRecordProvider incidentRecordProvider = ppsri.getIncidentRecordProvider();

	ThresholdBeanSequenceProviderInterface thresholdBeanSequenceProvider = ppsri.getThresholdBeanSequenceProvider();
	TimeSeriesRecordProvider timeSeriesRecordProvider = ppsri.getTimeSeriesRecordProvider();
	PercentilesProvider pQuantilesProvider = ppsri.getPQuantilesProvider();
	MeasureProvider measureProvider = ppsri.getMeasureProvider();
	SourceGroupResolverInterface sourceGroupProvider = ppsri.getSourceGroupProvider();
	IncidentRuleProvider incidentRuleProvider = ppsri.getIncidentRuleProvider();
	// Exposes the session's infrastructure config center, which the caller passes in, as the
	// processor's infrastructure component id provider.
	InfrastructureProvider infrastructureProvider = new InfrastructureProvider() {
	    public InfrastructureComponentIdProvider getInfrastructureComponentIdProvider() {
		return infrastructureComponentIdProvider;
	    }
	};
	LightweightBaselinesChartProviderInterface baselinesChartProvider = ppsri.getBaselinesChartProvider();
	// Ignores profileId and always answers with the session's own ApplicationConfig; if reading it
	// throws an IOException, it logs a warning and returns null.
	SystemProfileProvider systemProfileProvider = new SystemProfileProvider() {
	    
	    @Override
	    public CoreApplicationConfig<?> getSystemProfile(String profileId) {
		    ApplicationConfig applicationConfig = null;
			try {
				applicationConfig = ppsri.getApplicationConfig();
			} catch (IOException e) {
				if(FileSessionChartProcessor.logger.isLoggable(Level.WARNING))
				{
					FileSessionChartProcessor.logger.warning("Unable to resolve ApplicationConfig for session");
				}
			}
			return applicationConfig;
	    }
	};
	RepositoryConfigProvider repositoryConfigProvider = new RepositoryConfigProvider() { 
		public RepositoryConfig getRepositoryConfig() { 
			// no repository config is provided for file sessions
			return null;
		}
	};
	
	// file sessions use a dummy baselining configuration
	DummyBaseliningConfigProvider defaultFiltersConfigProvider = new DummyBaseliningConfigProvider();
	
	// The arguments follow the DefaultChartProcessor constructor order, so reordering them would
	// silently swap providers of matching types.
	return new DefaultChartProcessor(timestampProvider, timeSeriesRecordProvider, pQuantilesProvider, incidentRecordProvider,
		thresholdBeanSequenceProvider, measureProvider, sourceGroupProvider, infrastructureProvider, incidentRuleProvider, repositoryConfigProvider, 
		systemProfileProvider, baselinesChartProvider, defaultFiltersConfigProvider);
    }
}
