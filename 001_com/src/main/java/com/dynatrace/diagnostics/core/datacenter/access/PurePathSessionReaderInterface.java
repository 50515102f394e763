package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.aggregators.LightweightBaselinesChartProviderInterface;
import com.dynatrace.diagnostics.core.aggregators.PercentilesProvider;
import com.dynatrace.diagnostics.core.analytics.PreAnalysisRequest;
import com.dynatrace.diagnostics.core.analytics.PreAnalysisResult;
import com.dynatrace.diagnostics.core.ci.CIFrontendProviderInterface;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitSearchResult;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAnalysisSkipHandler;
import com.dynatrace.diagnostics.core.datacenter.shared.SessionAnalysisContext;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordProvider;
import com.dynatrace.diagnostics.core.incidents.IncidentRuleProvider;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitIdentifier;
import com.dynatrace.diagnostics.core.threshold.ThresholdBeanSequenceProviderInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.AbstractSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.MeasureProvider;
import com.dynatrace.diagnostics.server.interfaces.SourceGroupResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.SearchVisitsQuery;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.core.dcrum.DcRumDataRecord;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.util.modern.MemoryCheckerInterface;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Reading session data is usually be done using the
 * {@link SessionPullInterface} interface. This interface exposes a read method
 * for session data along with a set of additional helper methods.
 * <p>
 * Generally all reading methods of the {@link PurePathSessionReaderInterface}
 * expose a parameter of type {@link SessionReadingOptions}. Primitive filtering
 * for execution paths or nodes can be done using this parameter.
 * <p>
 * 
 * @see {@link SessionFileReaderProvider}
 */
public interface PurePathSessionReaderInterface extends BaseSessionReaderInterface<PurePathSessionInfo>
{

	/**
	 * Convienience method for reading a session which only contains sub paths
	 * which are referenced by nodes from the main path of one root execution
	 * path.
	 * 
	 * @param pathId
	 *            identifies the referenced execution path
	 * @param progress
	 *            progress monitor
	 * @param options
	 *            reading options
	 * @param sessionLimiters
	 * @return a {@link SessionPullInterface} positioned infront of the referenced
	 *         path.
	 */
	public SessionPullInterface readPath(DefaultExecPathSelector pathId,
			ProgressInfoInterface progress,
			EnumSet<SessionPullInterface.SessionReaderOptions> options,
			SessionReadingOptions sessionLimiters)
			throws SerializationException;

	/**
	 * Returns a {@link SessionPullInterface} which pulls in session data in a
	 * linear fashion.
	 * <p>
	 * This method allows to apply various kind of filters.
	 * 
	 * @param progress
	 *            used to indicate the progress of the read process
	 * @param options
	 *            options to tweak the reading process
	 * @param direction
	 *            direction in which the session data should be read
	 * @param skipHandler
	 *            A handler which can be used to skip sub paths or remaining root paths during read.
	 * @return {@link SessionPullInterface} to iterate over the session data
	 * @see SessionPullInterface.SessionReaderOptions
	 */
	public SessionPullInterface readSession(DefaultExecPathSelector pathIdSelector, ProgressInfoInterface progress,
			EnumSet<SessionPullInterface.SessionReaderOptions> options,
			SessionReadingOptions sessionLimiters,
			SessionReadDirection direction,
			PathAnalysisSkipHandler skipHandler,
			SessionAnalysisContext analysisContext)
			throws SerializationException;
	
	/**
	 * Same as the overload above, but without a SessionReadDirection. The implementation chooses
	 * the read order; callers that depend on forward or backward order should use the overload
	 * with a direction.
	 */
	public SessionPullInterface readSession(DefaultExecPathSelector pathIdSelector, ProgressInfoInterface progress,
			EnumSet<SessionPullInterface.SessionReaderOptions> options,
			SessionReadingOptions sessionLimiters,
			PathAnalysisSkipHandler skipHandler,
			SessionAnalysisContext analysisContext)
			throws SerializationException;

	/**
	 * Takes no PathAnalysisSkipHandler and no SessionAnalysisContext. No handler can skip sub
	 * paths or remaining root paths during this read; only the options and the
	 * SessionReadingOptions limiters narrow it.
	 */
	public SessionPullInterface readSessionForExport(DefaultExecPathSelector pathIdSelector, ProgressInfoInterface progress,
			EnumSet<SessionPullInterface.SessionReaderOptions> options,
			SessionReadingOptions sessionLimiters)
			throws SerializationException;

	/**
	 * Returns an {@link ExecPathInterface} based on the given {@link PathIdentifier}. If
	 * no matching path is stored within this session null will be returned.
	 * 
	 * @param pathId
	 *            {@link PathIdentifier} to search for
	 * @return {@link ExecPathInterface}
	 * @throws IOException
	 *             if path loading failed
	 */
	public ExecPathInterface findExecPath(PathIdentifier pathId) throws IOException;
	
	/**
	 * Returns a {@link ExecPathMetaInfo} based on the given {@link PathIdentifier}.
	 * 
	 * @param pathId
	 * @throws IOException
	 */
	public ExecPathMetaInfo findExecPathMetaInfo(PathIdentifier pathId) throws IOException;
	
	/**
	 * Returns the {@code ApplicationConfig} attached to this session
	 * 
	 * @throws IOException
	 */
	public ApplicationConfig getApplicationConfig() throws IOException;

	/**
	 * Constructs an {@link IncidentRecordProvider} which has access to
	 * all incident records that were stored in the session. If no such records
	 * exist, then an empty provider will be returned.
	 *
	 * @return an incident record provider
	 * @throws SerializationException in case of an error with the underlying database
	 * @see IncidentRecordProvider
	 */
	public IncidentRecordProvider getIncidentRecordProvider() throws SerializationException;

	/**
	 * Like the other provider getters here, this reports failures as SerializationException rather
	 * than IOException.
	 */
	public CIFrontendProviderInterface getCIFrontendProvider() throws SerializationException;

	/**
	 * Constructs a {@link TimeSeriesRecordProvider} which has access to
	 * the time series records reducing the need to read the whole
	 * session.
	 * 
	 * @throws SerializationException
	 */
	public TimeSeriesRecordProvider getTimeSeriesRecordProvider() throws SerializationException;

	/**
	 * One of several providers that read parts of the session store directly, without pulling the
	 * whole session. Failures are reported as SerializationException.
	 */
	public LightweightBaselinesChartProviderInterface getBaselinesChartProvider() throws SerializationException;

	/**
	 * Builds a provider from stored session data; read failures show up as SerializationException.
	 */
	public PercentilesProvider getPQuantilesProvider() throws SerializationException;

	/**
	 * Builds a provider from stored session data; read failures show up as SerializationException.
	 */
	public ThresholdBeanSequenceProviderInterface getThresholdBeanSequenceProvider() throws SerializationException;

	/**
	 * Returns a {@link MeasureProvider} for the measures contained within a snapshot.
	 * 
	 * @throws SerializationException 
	 */
	public MeasureProvider getMeasureProvider() throws SerializationException;

	/**
	 * Same name as PurePathSessionInterface.getSourceGroupProvider, but this returns a
	 * SourceGroupResolverInterface and signals failure with SerializationException instead of
	 * IOException. A class implementing both interfaces must satisfy both signatures.
	 */
	public SourceGroupResolverInterface getSourceGroupProvider() throws SerializationException;

	/**
	 * Typed as the general AbstractSessionMetaData. SessionPullInterface.getSessionInfo returns
	 * the narrower PurePathSessionInfo.
	 */
	AbstractSessionMetaData getSessionInfo();

	/**
	 * Throws SerializationException here. PurePathSessionInterface declares the same method with
	 * IOException.
	 */
	IncidentRuleProvider getIncidentRuleProvider() throws SerializationException;
	
	/**
	 * Retieves the visits that match the search criteria expressed by the query,
	 * along with some optional aggregate statistics about all the visits matching
	 * the query, if the caller specifies that they should be included.
	 * 
	 * @param query the query used for the search
	 * @param includeDetails whether to also calculate aggregate statistics on the
	 *        matching visits and include those in the result.
	 * @param progress the progress info of the ongoing operation
	 * @return a {@link VisitSearchResult} containing the visits that matched the
	 *         query, as well as optional aggregate statistics on the matching visits.
	 * @throws IOException
	 */
	public VisitSearchResult searchVisits(SearchVisitsQuery query, boolean includeDetails,
			ProgressInfoInterface progress 
	) throws IOException;
	
	/**
	 * Reads and returns the visits that match the given timeframe and matcher.
	 * 
	 * @param progress the progress info of the ongoing operation
	 * @param timeframe the timeframe to consider
	 * @param matcher the matcher used to filter out visits we're not interested in
	 * @param direction whether to read the visits forwards or backwards
	 * @return an iterable object over the results
	 * @throws IOException
	 */
	public Iterable<VisitInterface> readVisits(ProgressInfoInterface progress,
			LocationIndependentTimeframe timeframe, MatchEntryInterface<VisitMetadataProvider> matcher,
			SessionReadDirection direction
	) throws IOException;
	
	/**
	 * Reads and returns the DcRum dimension records that match the given timeframe and matcher.
	 * 
	 * @param progress the progress info of the ongoing operation
	 * @param timeframe the timeframe to consider
	 * @param matcher the matcher used to filter out dimension records we're not interested in
	 * @param direction whether to read the records forwards or backwards
	 * @return an iterable object over the results
	 */
	Iterable<DcRumDataRecord> readDcRumDimensionRecords( ProgressInfoInterface progress,
			LocationIndependentTimeframe timeframe, MatchEntryInterface<DcRumDataRecord> matcher,
			SessionReadDirection direction
		) throws SerializationException;

	/**
	 * Reads and returns the CasUem dimension records that match the given timeframe and matcher.
	 * 
	 * @param progress the progress info of the ongoing operation
	 * @param timeframe the timeframe to consider
	 * @param matcher the matcher used to filter out dimension records we're not interested in
	 * @return an iterable object over the results
	 */
	Iterable<CasUemDimensionDataInterface> readCasUemDimensionData( ProgressInfoInterface progress,
			LocationIndependentTimeframe timeframe, MatchEntryInterface<CasUemDimensionDataInterface> matcher);
	
	/* ****************************
	 * Single item query methods. *
	 **************************** */

	/**
	 * Looks for the visit with the given visit id within the session. If no
	 * matching visit is found, {@code null} will be returned.
	 * 
	 * @param visitId the identifier of the visit
	 * @return the visit or {@code null} if no matching visit is found
	 * @throws IOException if I/O operations failed.
	 */
	public VisitInterface readVisit(VisitIdentifier visitId)
			throws IOException;
	
	
	/**
	 * Looks for the ids of all the visits for the given path identifiers. Some visits might
	 * not have been found if the corresponding path identifiers are not found.
	 * 
	 * @param pathIdentifiers a collection of path identifiers
	 * @throws IOException if the search operations failed
	 */
    public Set<Long> getVisitIdsOfPathIdentifiers(Collection<PathIdentifier> pathIdentifiers)
        throws IOException;
    
    /**
     * Retrieves the BusinessTransactionData related to pure paths belonging to a specific visit.
     * 
     * @param visitMetadata pure path metadata which contains a visitId
     * @return the collection of BT data records from paths which belong to the specified visit
     * @throws IOException
     */
    public Collection<BusinessTransactionData> readVisitRelatedPurePathBtData(VisitMetadataProvider visitMetadata)
			throws IOException;
    
    
    /**
     * Make the results of a specific analysis be incorporated in advance in the current PurePathSession
     * 
     * @throws IOException
     */

    public void preAnalyze(PreAnalysisRequest request,
   		 PreAnalysisResult result,
   		 SessionBasedPurePathMetadataDataProvider sessionBasedPurePathMetadataDataProvider,
   		 SessionFileReaderProvider pureReaderProvider,
   		 MemoryCheckerInterface memoryChecker,
		SessionAnalysisContext analysisContext) throws IOException;
        
}
