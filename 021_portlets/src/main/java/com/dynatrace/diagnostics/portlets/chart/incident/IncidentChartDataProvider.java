/*
 * Supplies the incident chart portlet with its data: it builds refresh requests from the
 * configured chart sources, then turns each refresh response into table rows and a chart dataset
 * and notifies listeners. User actions are sent as posted requests: picking rules, removing them,
 * opening incidents in a measure chart, editing rules and exporting a session. When an
 * AddMeasureResponse arrives, its picked source configurations are appended and a new refresh is
 * forced. While useCache is true, the cache rewrites the outgoing refresh request and the incoming
 * response, and it is cleared when sources are added. The timeframe is read from the portlet's
 * filter configuration, with the default chart timeframe as the fallback.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfigurationContainer;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshRequest;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshResponse;
import com.dynatrace.diagnostics.portlets.chart.cache.AbstractChartCache;
import com.dynatrace.diagnostics.portlets.chart.cache.ChartCacheInterface;
import com.dynatrace.diagnostics.portlets.chart.cache.ChartCacheProvider;
import com.dynatrace.diagnostics.portlets.chart.cache.incident.IncidentRecordCache;
import com.dynatrace.diagnostics.portlets.chart.dataset.IncidentChartDataset;
import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.DiagnoseTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.EditSystemProfileRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionsBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultIncidentRuleChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.server.shared.request.AddMeasureRequest;
import com.dynatrace.diagnostics.server.shared.request.AddMeasureResponse;
import com.dynatrace.diagnostics.server.shared.request.IncidentRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

public class IncidentChartDataProvider extends InternalDataProvider<IncidentChartDataModelConfig, IncidentChartDataModel> implements ChartCacheProvider {

	private static final Logger log = Logger.getLogger(IncidentChartDataProvider.class.getName());

	/**
	 * Smallest window, in milliseconds (300000), that getTimeFrameForIncidentRecords widens a
	 * drill-down timeframe to. It is also the length assumed when the latest incident end time is
	 * -1.
	 */
	public static final int DRILL_DOWN_MIN_TIMESPAN = 5 * 60 * 1000; //5 min


	/**
	 * Consulted only while useCache is true: it rewrites refresh requests and responses and is
	 * cleared after new sources are added.
	 */
	private final ChartCacheInterface cache = new IncidentRecordCache();
	private boolean useCache = false;

	public IncidentChartDataProvider(PortletConfig<IncidentChartDataModelConfig> portletConfig) {
		super(portletConfig);
	}


	@Override
	protected IncidentChartDataModelConfig createDefaultDataModelConfig() {
		return new IncidentChartDataModelConfig();
	}

	@Override
	protected IncidentChartDataModel createDefaultDataModel(String dataModelId) {
		// Anonymous model whose filter changes fire a data-model-changed event from this provider;
		// applying the same filter text again returns early, with no refiltering and no event.
		return new IncidentChartDataModel() {

			@Override
			public void applyFilter(String filterText) {
				if (hasEqualFilter(filterText)) {
					return;
				}
				super.applyFilter(filterText);
				TableConfiguration<?> config =
					IncidentChartDataProvider.this.getDataModelConfig().getTableConfiguration();
				// Without a table configuration the filter text is stored, but no rows are
				// refiltered and no event fires.
				if (config != null) {
					filter(config);
					IncidentChartDataProvider.this.fireDataModelChanged(null, this);
				}
			}

			@Override
			public void clearFilter() {
				super.clearFilter();
				IncidentChartDataProvider.this.fireDataModelChanged(null, this);
			}
		};
	}

	@Override
	public ChartCacheInterface getCache() {return cache;}

	@Override
	public void setUseCache(boolean useCache) {this.useCache = useCache;}

	@Override
	public boolean isUseCache() {
		return useCache;
	}

	/**
	 * Opens the incident-rule picker; the picked rules come back as an AddMeasureResponse handled
	 * in notifyResponseReceived. The cast depends on createInteractiveRequest returning an
	 * AddMeasureRequest for AddSeries.
	 */
	void addIncidentRule() {
		AddMeasureRequest addSeriesRequest = (AddMeasureRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.AddSeries);
		postRequest(addSeriesRequest, "Requesting Incident Rule Picker");
	}

	@Override
	public CustomPortletRequest createCustomRequest(int requestId) {
		return new ChartRefreshRequest(getPortletId(), requestId);
	}

	@Override
	public CustomPortletResponse createCustomResponse(int requestId) {
		return new ChartRefreshResponse(requestId);
	}

	protected MeasurePickerMode getMeasurePickerMode() {
		return MeasurePickerMode.INCIDENTS_ONLY;
	}

	@Override
	protected InteractivePortletRequest createInteractiveRequest(InteractiveRequestResponseIdentifier requestId) {
        // Only AddSeries is built here, with the picker limited by getMeasurePickerMode; every
        // other identifier is left to the superclass.
        switch (requestId) {
            case AddSeries:
                AddMeasureRequest measureRequest = new AddMeasureRequest(getPortletConfig().getId(), requestId);
                measureRequest.setMeasurePickerMode(getMeasurePickerMode());
                return measureRequest;
        }
		return super.createInteractiveRequest(requestId);
	}


	@Override
	public void createRefreshRequest(PortletRequestEvent refreshEvent) {
		// The cast expects the ChartRefreshRequest type that createCustomRequest produces.
		ChartRefreshRequest request = (ChartRefreshRequest) createDefaultRefreshRequest();

		// One chart source is taken from each configured source configuration, in the container's
		// iteration order; the resolution is always five minutes.
		List<ChartSource> chartSources = new ArrayList<ChartSource>(0);

		ChartConfiguration configuration = getDataModelConfig().getChartConfiguration();
		for (ChartSourceConfiguration sourceConfig : configuration.getChartSourceConfigurations()) {
			chartSources.add(sourceConfig.getChartSource());
		}
		request.setChartSources(chartSources);
		request.setChartResolution(ChartResolutions.CHART_RESOLUTION_5MIN);
		request.setTimeframe(getTimeframe());

		// The cache sees the request only after sources, resolution and timeframe are set, so any
		// rewrite it makes works on the complete request.
		if (useCache) {
			cache.modifyRequest(request);
		}

		refreshEvent.setPortletRequest(request);
	}

	/**
	 * A missing criterion and a DiagnoseTimeframe both fall back to
	 * Timeframes.getDefaultChartTimeframe(); only the missing criterion logs a warning.
	 */
	LocationIndependentTimeframe getTimeframe() {
		TimeframeFilterCriterion criterion =
			getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
		if (criterion == null) {
			log.warning("Could not read timeframe filter criterion."); //$NON-NLS-1$
			return Timeframes.getDefaultChartTimeframe();
		} else if (criterion.getTimeframe() instanceof DiagnoseTimeframe) {
			return Timeframes.getDefaultChartTimeframe();
		} else {
			return criterion.getTimeframe();
		}
	}

	private FilterConfigInterface getFilterConfig() {
		PortletConfig<IncidentChartDataModelConfig> config = getPortletConfig();
		return config.getFilterConfig();
	}

	/**
	 * Writes into the existing timeframe criterion; if there is none, the change is only logged
	 * and lost, so getTimeframe keeps returning the default.
	 */
	void setTimeframe(LocationIndependentTimeframe timeframe) {
		PortletConfig<IncidentChartDataModelConfig> config = getPortletConfig();
		TimeframeFilterCriterion criterion =
			config.getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
		if (criterion == null) {
			log.warning("Could not read timeframe filter criterion. Changed timeframe will not be stored!"); //$NON-NLS-1$
		} else {
			criterion.setTimeframe(timeframe);
		}
	}


	@Override
	public void notifyResponseReceived(PortletResponseInterface receivedResponse) {
		if (receivedResponse == null) {
			return;
		}

		int responseId = receivedResponse.getResponseId();
		// For a refresh response, the cache adjusts it first; then each series becomes one row,
		// and a null series list leaves the model and listeners untouched.
		if (isDefaultRefreshRequest(responseId)) {
			ChartRefreshResponse response = (ChartRefreshResponse) receivedResponse;
			if (useCache) {
				cache.modifyResponse(response);
			}
			List<ChartSeries<?>> chartSeries = response.getChartSeries();
			if (chartSeries != null) {
				List<ChartSeries<IncidentRecord>> series = AbstractChartCache.castList(chartSeries);
				List<IncidentTableRow> model = new ArrayList<IncidentTableRow>(chartSeries.size());
				ChartConfiguration chartConfiguration = getDataModelConfig().getChartConfiguration();
				for (ChartSeries<IncidentRecord> serie : series) {
					// The configuration is found by the series' parent configuration id, and its
					// chart source is replaced with the returned one so later refresh requests
					// send that updated source. A series without a matching configuration still
					// gets a row, with a null source configuration.
					ChartSourceConfiguration sourceConfig = chartConfiguration.getById(serie.getSource().getParentConfigurationId());
					// The cast assumes every series in this portlet's response comes from a
					// DefaultIncidentRuleChartSource.
					DefaultIncidentRuleChartSource iSource = (DefaultIncidentRuleChartSource) serie.getSource(); //Update chart source within configuration
					if (sourceConfig != null) {
						sourceConfig.setChartSource(iSource);
					}
					IncidentTableRow row = new IncidentTableRow(serie);
					row.setSourceConfig(sourceConfig);
					model.add(row);
				}
				long timestamp = response.getServerTimeStamp();
				// The dataset uses the current filter timeframe and the server's timestamp, not
				// the client clock.
				IncidentChartDataset dataset = new IncidentChartDataset(series, chartConfiguration, getTimeframe(), timestamp);
				getDataModel().setData(model);
				getDataModel().setDataset(dataset);
				fireDataModelChanged(null, getDataModel());
			}
		}
		// Checked separately from the refresh branch, so a response is examined for both cases.
		if (receivedResponse instanceof AddMeasureResponse) {
			AddMeasureResponse response = (AddMeasureResponse) receivedResponse;
			List<ChartSourceConfiguration> sequenceConfigurations = response.getChartSourceConfigurations();
			if (sequenceConfigurations != null) {
				ChartConfiguration workingChartConfiguration = getDataModelConfig().getChartConfiguration();
				// Picked configurations are appended to the working configuration. The cache is
				// cleared before the forced refresh so the new request is built for the changed
				// source set.
				workingChartConfiguration.getChartSourceConfigurations().addAll(sequenceConfigurations);

				if (useCache) {
					cache.clear();
				}
				forceRefreshData();
			}
		}
	}

	void editIncident(SessionReference sessionReference, String incidentRuleKeyId) {
		IncidentRequest request = new IncidentRequest(getPortletConfig().getId(), incidentRuleKeyId, sessionReference);
		postRequest(request, null);
	}

	void removeRules(List<ChartSourceConfiguration> rules) {
		IncidentChartDataModelConfig dataModelConfig = getDataModelConfig();
		// Configurations are removed by equality and a refresh is forced; the cache is not cleared
		// on this path.
		dataModelConfig.getChartConfiguration().getChartSourceConfigurations().removeAll(rules);
		forceRefreshData();
	}

	/**
	 * Builds a measure chart from every measure of the given incidents; the HashSet keeps each
	 * MeasureReference once across all incidents. Each measure gets one UmiChartSource with
	 * average aggregation, a color derived from its display name, the session of the first
	 * incident it appeared in, and a random key shared by the source and its configuration.
	 */
	void openInChart(Collection<IncidentRecord> incidents, boolean newDashboard) {
		ChartConfiguration chartConfig = new ChartConfiguration();
		chartConfig.setShowYAxisTitle(true);
		chartConfig.setShowLegend(true);
		ChartSourceConfigurationContainer sourceConfigurations = chartConfig.getChartSourceConfigurations();
		Set<MeasureReference<?>> alreadySelectedMeasures = new HashSet<MeasureReference<?>>();
		for (IncidentRecord record : incidents) {
			Set<MeasureReference<?>> measureReferences = (Set) record.getMeasurements().keySet();
			SessionReference sessionReference = record.getKey().getSessionReference();
			for (MeasureReference<?> measureReference : measureReferences) {
				if (alreadySelectedMeasures.add(measureReference)) {
					Measure<?> measure = measureReference.getDataObjectReadOnly();
					UUID parentConfigurationKey = UUID.randomUUID();

					LightweightUniqueMeasureIdentifier lumi = new LightweightUniqueMeasureIdentifier(sessionReference.getUniqueSessionId(), measureReference.getKeyId(), measureReference.getAgentName(),
						measureReference.getAgentHost(), measureReference.getMetricKeyId(), measureReference.getMetricGroupKeyId(), measureReference.getParentKeyId(), measureReference.getCollectorId());
					UmiChartSource umiSource =
						new UmiChartSource(lumi, measureReference.getDisplayName(), ColorUtils.getColorForApi(measureReference.getDisplayName()), measure.getDisplayUnit(), DisplayRates.getRate(measure.getRate()),
							measure.isRateSupported(), AggregationTypes.AVG, parentConfigurationKey, sessionReference, measure.getMeasureType());
					ChartSourceConfiguration sourceConfig = new ChartSourceConfiguration(parentConfigurationKey, umiSource);
					sourceConfigurations.add(sourceConfig);
				}
			}
		}
		// When exactly one measure was collected, its threshold is fetched as well.
		if (sourceConfigurations.size() == 1) {
			UmiChartSource source = (UmiChartSource) sourceConfigurations.get(0).getChartSource();
			source.setFetchThreshold(true);
		}

		// The request adds a chart portlet, seeded with the built configuration as initial data
		// and a timeframe covering the incidents, to the current or a new dashboard.
		PortletTypeInterface chartPortletType = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.chart.Chart");
		AddPortletToDashboardRequest request =
			new AddPortletToDashboardRequest(getPortletId(), InteractiveRequestResponseIdentifier.AddPortlet);
		request.setPortletType(chartPortletType);
		GenericFilterConfig filterConfig = new GenericFilterConfig();

		TimeframeFilterCriterion timeFrameFilter = new TimeframeFilterCriterion();
		timeFrameFilter.setTimeframe(getTimeFrameForIncidentRecords(incidents));
		filterConfig.addCriterion(timeFrameFilter);

		Object initialData[] = new Object[]{chartConfig};

		request.setInitialData(initialData);
		request.setFilterConfig(filterConfig);
		request.setOpenInNewDashboard(newDashboard);

		postRequest(request, null);

	}

	@SuppressWarnings("nls")
	static LocationIndependentTimeframe getTimeFrameForIncidentRecords(Collection<IncidentRecord> incidents) {
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;
		for (IncidentRecord incidentRecord : incidents) {
			startTime = Math.min(startTime, incidentRecord.getStartTime());
			endTime = Math.max(endTime, incidentRecord.getEndTime());
		}
		// The end stays -1 only if the latest end time of all records is -1; the window then ends
		// five minutes after the earliest start.
		if (endTime == -1) {
			endTime = startTime + DRILL_DOWN_MIN_TIMESPAN;
		}

		long filterStartTime = startTime;
		long filterEndTime = endTime;

		long incidentsDuration = endTime - startTime;
		long preferedVisibleDuration = incidentsDuration * 2;
		long sub;
		if (preferedVisibleDuration < DRILL_DOWN_MIN_TIMESPAN) {
			sub = (DRILL_DOWN_MIN_TIMESPAN - incidentsDuration) / 2;
		} else {
			sub = (preferedVisibleDuration - incidentsDuration) / 2;
		}

		filterStartTime -= sub;
		filterEndTime += sub;

		CustomTimeframe timeframe = new CustomTimeframe();
		timeframe.setStartTime(filterStartTime);
		timeframe.setEndTime(filterEndTime);
		return timeframe;
	}

	void refresh() {
		forceRefreshData();
	}

	/**
	 * Asks the host to open the system profile editor for the session with its incident rules
	 * shown.
	 */
	void editIncidentRules(SessionReference sessionReference) {
		EditSystemProfileRequest editSystemProfileRequest = new EditSystemProfileRequest(getPortletId());
		editSystemProfileRequest.setSessionReference(sessionReference);
		editSystemProfileRequest.setShowIncidentRules(true);
		postRequest(editSystemProfileRequest, null);
	}

	void exportSession(SessionReference sessionReference) {
		// The export applies to the given session, not to the charted sources.
		InteractiveSessionsBasedRequest request = new InteractiveSessionsBasedRequest(getPortletId(), InteractiveRequestResponseIdentifier.ExportSession);
		request.setSessionReference(sessionReference);

		postRequest(request, null);
	}
}
