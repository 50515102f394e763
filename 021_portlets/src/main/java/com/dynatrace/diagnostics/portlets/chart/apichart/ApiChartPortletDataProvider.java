/*
 * Builds chart refresh requests that ask for every API measure of the portlet's session and
 * reshapes the replies before the superclass charts them. createRefreshRequest sends one source
 * for all APIs, with its aggregation and measure type taken from the API data model config. When a
 * default refresh response comes back, notifyResponseReceived flattens each top-level series into
 * its per-API series, re-keys them, and records the API names it found in a set that
 * getAvailableApis exposes. The series are then pruned: filterResponse keeps only the APIs chosen
 * in an active API filter and drops empty series, and createDataset drops series whose source
 * configuration is hidden.
 */
package com.dynatrace.diagnostics.portlets.chart.apichart;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.portlets.chart.ChartDataModelConfig;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshRequest;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshResponse;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.portlets.chart.dataset.IdGeneratorUtil;
import com.dynatrace.diagnostics.sdk.dashboard.ApiDataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.APIMeasureType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.AllApiMeasuresChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The dataprovider for the portlet 
 * 
 */
public class ApiChartPortletDataProvider extends ChartPortletDataProvider implements ApiDataProviderInterface{

	/**
	 * API names seen in the last flattened default response; rebuilt by updateAvailableApis and
	 * exposed read-only by getAvailableApis.
	 */
	private Set<String> apis = new HashSet<String>();
	
	/**
	 * Creates a new ApiChartPortletDataProvider, 
	 * 
	 * @param config the portlet config
	 */
	public ApiChartPortletDataProvider(PortletConfig<ChartDataModelConfig> config) {
		super(config);
		setUseCache(false);
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider#createDefaultDataModelConfig()
	 */
	@Override
	protected ChartDataModelConfig createDefaultDataModelConfig()
	{
		// Returning the API subclass here is what lets getApiDataModelConfig cast the data model
		// config without failing.
		return new ApiChartDataModelConfig();
	}
		
	/**
	 * Gets the datamodelconfig as ApiChartDataModelConfig
	 * 
	 * @return The api chart datamodel config 
	 */
	public ApiChartDataModelConfig getApiDataModelConfig(){
		return (ApiChartDataModelConfig)getDataModelConfig();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider#createRefreshRequest(com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent)
	 */
	@Override
	public void createRefreshRequest(PortletRequestEvent refreshEvent)
	{
		ChartRefreshRequest chartRefreshRequest = (ChartRefreshRequest)createDefaultRefreshRequest();
		ChartConfiguration chartConfig = (getDataModelConfig()).getChartConfiguration();
		ChartType chartType = chartConfig.getChartType();
		String systemId;
		SessionReference sessionReference = getPortletConfig().getSessionReference();
		// Without a unique session id no request is attached to the event, so this refresh sends
		// nothing.
		if ((systemId = sessionReference.getUniqueSessionId()) == null)
			return;

		// Holds a single source, the one that covers all API measures.
		List<ChartSource> sources = new ArrayList<ChartSource>(1);
		ApiChartDataModelConfig apiDataModelConfig = getApiDataModelConfig();
		
		AggregationType aggregationType = apiDataModelConfig.getAggregationType();
		// For a percentile chart the aggregation type is forced to PCT100; otherwise PCT100 falls back to AVG
		if (ChartTypes.PERCENTILE_CHART.equals(chartType)) 
		{
			aggregationType = AggregationTypes.PCT100;
		}
		else if (AggregationTypes.PCT100.equals(aggregationType))
		{
			aggregationType = AggregationTypes.AVG;
		}
		// The adjusted aggregation is written back to the config, so a stored PCT100 becomes AVG
		// once the chart type is no longer a percentile chart.
		apiDataModelConfig.setAggregationType(aggregationType);
		
		APIMeasureType measureType = apiDataModelConfig.getMeasureType();

		
		AllApiMeasuresChartSource chartSource = new AllApiMeasuresChartSource(aggregationType, systemId, measureType, sessionReference);
		// A name-based UUID built from the system id's bytes, so the same system yields the same
		// parent configuration id on every refresh; flatten derives the per-API ids from this
		// source.
		chartSource.setParentConfigurationId(UUID.nameUUIDFromBytes(systemId.getBytes()));
		chartSource.setFetchAllAttachedDynamicMeasures(apiDataModelConfig.isFetchDynamicMeasures());
		// Measure colors are not requested; reapplyColor is also a no-op here.
		chartSource.setFetchMeasureColor(false);
		sources.add(chartSource);
		chartRefreshRequest.setChartSources(sources);
		
		LocationIndependentTimeframe timeframe = getTimeframe();
		// The resolution is derived from the chart config together with the same timeframe that is
		// sent with the request.
		ChartResolution resolution = DatasetUtils.getResolution(chartConfig, timeframe);
		chartRefreshRequest.setChartResolution(resolution);
		chartRefreshRequest.setTimeframe(timeframe);
		
		refreshEvent.setPortletRequest(chartRefreshRequest);
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider#getTimeframe()
	 */
	@Override
	public LocationIndependentTimeframe getTimeframe() {
		SessionReference sessionReference = getPortletConfig().getSessionReference();
		LocationIndependentTimeframe timeframe = null;
		// Only a stored session with an automatic timeframe gets a timeframe computed from its own
		// data; all other cases use the superclass timeframe.
		if(sessionReference instanceof StoredSessionReference && isAutoTimeframe())
		{

			StoredSessionReference storedSessionReference = (StoredSessionReference)sessionReference;
			//get session details
			BlockingSessionMetaDataReceiver sessionInfoReceiver = new BlockingSessionMetaDataReceiver();
			// The blocking receiver lets the metadata be read right after this call.
			storedSessionReference.receiveSessionMetaData(sessionInfoReceiver);
			StoredSessionMetaData sessionMetaData = sessionInfoReceiver.getReceivedSessionMetaData();
			
			// Used as-is when no session metadata is received.
			timeframe = Timeframes.LAST_15_MIN;
			if(sessionMetaData != null){
				
				//get session start and end time
				long dataStartTime = 0;
				long dataEndTime = 0;
				// PurePath sessions use their data start and end times; other stored sessions use
				// their begin and end timestamps.
				if(sessionMetaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath){
					PurePathSessionInfo sessionInfo = (PurePathSessionInfo) sessionMetaData;
					dataStartTime = sessionInfo.getDataStartTime();
					dataEndTime = sessionInfo.getDataEndTime();
				} else {
					dataStartTime = sessionMetaData.getBeginTimestamp();
					dataEndTime = sessionMetaData.getEndTimestamp();
				}
				long duration = dataEndTime - dataStartTime;
				// Each side is padded by a tenth of the session length; for data from 1000 to 2000
				// ms the duration is 1000, so the range becomes 900 to 2100. The last argument is
				// 15 minutes in milliseconds.
				timeframe = Timeframes.createTimeFrame(dataStartTime - duration/10, dataEndTime + duration/10, 15l*60l*1000l);

			}
		}else{
			timeframe = super.getTimeframe();
		}
		return timeframe;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider#reapplyColor(java.util.List, com.dynatrace.diagnostics.server.shared.ChartConfiguration)
	 */
	@Override
	protected void reapplyColor(List<ChartSeries<Double>> data, ChartConfiguration config) 
	{
		// colors are not reapplied for this portlet
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider#notifyResponseReceived(com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface)
	 */
	@Override
	public void notifyResponseReceived(PortletResponseInterface portletResponse)
	{
		if (portletResponse == null)
			return;
		
		final int portletRequestId = portletResponse.getResponseId();
		
		// Only responses to the default refresh request are flattened; other responses go straight
		// to the superclass.
		if (isDefaultRefreshRequest(portletRequestId))
		{
			final ChartConfiguration chartConfiguration = this.getDataModelConfig().getChartConfiguration();
			// The existing source configurations are emptied on every default response, before the
			// series are passed on.
			chartConfiguration.getChartSourceConfigurations().clear();
			ChartRefreshResponse chartRefreshResponse = (ChartRefreshResponse) portletResponse;
			List<ChartSeries<?>> chartSeriesList = chartRefreshResponse.getChartSeries();
			if(chartSeriesList != null && !chartSeriesList.isEmpty())
			{
				// The response's series list is replaced with the flattened per-API series, so the
				// superclass only sees the flattened form.
				List<ChartSeries<?>> apiSources = flatten(chartSeriesList);
				updateAvailableApis(apiSources);
				chartRefreshResponse.setChartSeries(apiSources);
			}
		}
		
		super.notifyResponseReceived(portletResponse);
	}
	
	/**
	 * Collects the ApiName of every measure source and skips series whose name is null; the set
	 * removes duplicates.
	 */
	private void updateAvailableApis(List<ChartSeries<?>> chartSeriesList) {
		apis.clear();
		for (ChartSeries<?> chartSeries : chartSeriesList) {
			ChartSource source = chartSeries.getSource();
			if(ChartSourceType.MEASURE == source.getChartSourceType()){
				MeasureChartSource measureChartSource = (MeasureChartSource) source;
				DisplaySourceInfo sourceInfo = measureChartSource.getDisplayAgentInfo();
				String api = sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.ApiName);
				if(api != null)
					apis.add(api);
			}
		}
	}
	
	/**
	 * Each series gets a fixed scale of power 0 with autoscale off, and its display unit comes
	 * from the measure source. A series with a parent is marked dynamic. A series whose measure
	 * identifier is a dynamic measure starts hidden, which createDataset then acts on.
	 */
	@Override
	protected ChartSourceConfiguration createSourceConfiguration(ChartConfiguration chartConfiguration, ChartSeries<?> singleChartSeries) 
	{
		MeasureChartSource measureSource = (MeasureChartSource) singleChartSeries.getSource();
		ChartSourceConfiguration sourceConfiguration = new ChartSourceConfiguration(measureSource.getParentConfigurationId(), measureSource);
		sourceConfiguration.setChartSource(measureSource);
		sourceConfiguration.setAutoscale(false);
		sourceConfiguration.setDynamic(singleChartSeries.hasParent());
        sourceConfiguration.setScale(Scales.getScaleForPower(0));
        sourceConfiguration.setUnit(DisplayableUnits.getDisplayableUnit(measureSource.getDisplayUnit()));
        
        
        LightweightUniqueMeasureIdentifier measureIdentifier = measureSource.getLightweightUniqueMeasureIdentifier();
        sourceConfiguration.setVisible(!measureIdentifier.isDynamicMeasure());
		return sourceConfiguration;
	}

	/**
	 * Creates a dataset for a list of ChartSeries
	 * 
	 * @param chartSeries the list of chart series to create a dataset for
	 * @param chartConfiguration the chart config to use
	 * @param timeframe the timeframe of the portlet
	 * @param serverTimeStamp the timestamp from the server
	 * @return The dataset
	 */
	@Override
	protected ChartSeriesDataset createDataset(List<ChartSeries<Double>> chartSeries, ChartConfiguration chartConfiguration, LocationIndependentTimeframe timeframe, long serverTimeStamp) 
	{
		// Series whose source configuration is hidden are removed from the list in place. Series
		// with no matching configuration stay in.
		for (Iterator<ChartSeries<Double>> it = chartSeries.iterator(); it.hasNext();)
		{
			ChartSeries<Double> next = it.next();
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(chartConfiguration, next.getSource().getParentConfigurationId());
			if (sourceConfiguration != null && !sourceConfiguration.isVisible()) 
			{
				it.remove();
			}
		}
		return new ChartSeriesDataset(chartSeries, chartConfiguration, timeframe, serverTimeStamp);
	}
	
	/**
	 * With an active API filter, a top-level series is kept only if its ApiName is one of the
	 * selected APIs; series without display info are kept. Afterwards, series with no records and
	 * children with no records are removed.
	 */
	@Override
	protected void filterResponse(List<ChartSeries<?>> hierarchicalChartSeries, ChartConfiguration chartConfiguration) {
		PortletFilterConfig filterConfig = getPortletConfig().getFilterConfig();
		APIFilterCriterion apiFilterCriterion = filterConfig.getCriterion(APIFilterCriterion.class);
		if(apiFilterCriterion != null && apiFilterCriterion.isActive()){
			
			// This local set of selected API names hides the field of the same name, so filtering
			// leaves the available API list unchanged.
			Set<String> apis = new HashSet<String>();
			for (APIReference apiReference : apiFilterCriterion.getSelectedAPIs()) {
				apis.add(apiReference.getName());
			}
			
			for (Iterator<ChartSeries<?>> it = hierarchicalChartSeries.iterator(); it.hasNext();) {
				ChartSeries<?> series = it.next();
				MeasureChartSource measureSource = (MeasureChartSource)series.getSource();
				DisplaySourceInfo sourceInfo = measureSource.getDisplayAgentInfo();
				if(sourceInfo != null){
					String api = sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.ApiName);
					if(!apis.contains(api)){
						it.remove();
					}
				}
			}
		}
		for (Iterator<ChartSeries<?>> it = hierarchicalChartSeries.iterator(); it.hasNext();) {
			ChartSeries<?> series = it.next();
			if(series.getRecords().isEmpty())
				it.remove();

			// Children are pruned even for a series that was just removed above; removing it does
			// not skip this step.
			if(series.getChildren() != null){
				for (Iterator<?> childIter = series.getChildren().iterator(); childIter.hasNext();) {
					// An unchecked cast; children are treated as Double series.
					ChartSeries<Double> child = (ChartSeries<Double>) childIter.next();
					if(child.getRecords().isEmpty())
						childIter.remove();
				}
			}
		}
	}

	/**
	 * Replaces the hierarchy with the children of the top-level series. The result is reassigned
	 * for each top-level series that has children, so with several such series only the last one's
	 * children are returned. When no series has children, the result is the immutable empty list.
	 */
	private List<ChartSeries<?>> flatten(List<ChartSeries<?>> chartSeriesList)
	{
		List<ChartSeries<?>> returnList = Collections.emptyList();
		for(ChartSeries<?> chartSeries : chartSeriesList)
		{
			MeasureChartSource allApiChartSource = (MeasureChartSource) chartSeries.getSource();
			if(chartSeries.hasChildren()){
				// A copy is taken so the returned list does not depend on the parent's child list.
				List<ChartSeries<?>> apiChartSeriesList = new ArrayList<ChartSeries<?>>(chartSeries.getChildren());

				returnList = apiChartSeriesList;
				for(ChartSeries<?> apiChartSeries : apiChartSeriesList){
					UmiChartSource apiUmiSource = (UmiChartSource) apiChartSeries.getSource();
					// Each API series gets an id derived from the all-API source and its own
					// source, which keeps it distinct from its siblings.
					UUID dpcid = IdGeneratorUtil.createParentConfigurationIdForDynamicMeasure(allApiChartSource, apiUmiSource);
					apiUmiSource.setParentConfigurationId(dpcid);
					// Detaching the parent makes each API series top-level, so
					// createSourceConfiguration does not mark it dynamic.
					apiChartSeries.setParent(null);
					
					if(apiChartSeries.hasChildren()){
						List<ChartSeries<?>> dynamicApiChartSeriesList = new ArrayList<ChartSeries<?>>(apiChartSeries.getChildren());
						for(ChartSeries<?> dynamicApiChartSeries : dynamicApiChartSeriesList ){
							UmiChartSource dynamicApiUmiSource = (UmiChartSource) dynamicApiChartSeries.getSource();
							// Dynamic measures under an API keep their parent and take ids derived
							// from that API's source, one level further down the same scheme.
							UUID dyndpcid = IdGeneratorUtil.createParentConfigurationIdForDynamicMeasure(apiUmiSource , dynamicApiUmiSource);
							dynamicApiUmiSource.setParentConfigurationId(dyndpcid);
						}
					}
				}
			}
		}
		return returnList;
	}
	
	@Override
	public Set<String> getAvailableApis() {
		// A read-only view of the field, so later calls to updateAvailableApis show through it.
		return Collections.unmodifiableSet(apis);
	}
	
}
