/*
 * Connects a chart portlet's editable chart configuration to the server's measure data and to the
 * views built from it. createRefreshRequest turns the configuration's non-dynamic sources into a
 * refresh request, adjusting aggregation, threshold fetching or percentile sources by chart type.
 * notifyResponseReceived turns the answer into three views: a chart dataset, flat measure table
 * rows and a measure tree. The remaining methods edit that configuration (add, paste, remove,
 * reorder) or post edit requests for the selected measure, monitor or transaction. A measurement
 * cache may rewrite both the outgoing request and the incoming response when useCache is set, and
 * is cleared whenever sources, session or the cache flag change.
 */
package com.dynatrace.diagnostics.portlets.chart;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.cache.ChartCacheInterface;
import com.dynatrace.diagnostics.portlets.chart.cache.ChartCacheProvider;
import com.dynatrace.diagnostics.portlets.chart.cache.measurement.MeasurementCache;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.portlets.chart.dataset.IdGeneratorUtil;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.portlets.chart.measuretable.tree.DynamicMeasureNode;
import com.dynatrace.diagnostics.portlets.chart.measuretable.tree.MeasureConfigNode;
import com.dynatrace.diagnostics.portlets.chart.measuretable.tree.SeriesComparator;
import com.dynatrace.diagnostics.portlets.chart.part.ChartSelectionAware;
import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastValue;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletResponse;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRootNode;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfigurationContainer;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartProcessorUtil;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.server.shared.request.AddMeasureRequest;
import com.dynatrace.diagnostics.server.shared.request.AddMeasureResponse;
import com.dynatrace.diagnostics.server.shared.request.EditMeasureRequest;
import com.dynatrace.diagnostics.server.shared.request.EditScheduleRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.TransactionRequest;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Typed on ChartDataModelConfig and ChartDataModel; as a ChartCacheProvider it exposes the cache
 * and its on/off switch to other chart components.
 */
public class ChartPortletDataProvider extends InternalDataProvider<ChartDataModelConfig, ChartDataModel> implements
        ChartCacheProvider {

    /**
     * Consulted only while useCache is true: it adjusts each refresh request before sending and
     * each refresh response on arrival; cleared on source, session or flag changes so cached data
     * never outlives the sources it was built for.
     */
    protected final ChartCacheInterface cache = new MeasurementCache();
    /**
     * Invisible root whose children are rebuilt on every measure response by createMeasureTree;
     * the root object itself is kept for the provider's lifetime so views can hold on to it.
     */
    private final TreeNodeInterface measureTree;
    /**
     * Holds the UUIDs of the selected source configurations; the edit and remove actions read it,
     * and every dataset built by createDataset is given this same instance.
     */
    private final SelectionAware selectionAware;
    /**
     * Starts from the client-wide chart cache setting; setUseCache can change it per provider.
     */
    private boolean useCache = ClientUtils.isUseChartCache();

    @Override
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
        // Clearing on every toggle means entries gathered before the cache was switched off are
        // never reused after it is switched on again.
        cache.clear();
    }

    @Override
    public boolean isUseCache() {
        return useCache;
    }

    @Override
    public ChartCacheInterface getCache() {
        return cache;
    }

    /**
     * Creates an empty virtual tree root and a fresh selection holder; the property listener is
     * only registered when a configuration is passed, so a null config gives a provider that never
     * reacts to source or session changes.
     */
    public ChartPortletDataProvider(PortletConfig<ChartDataModelConfig> config) {
        super(config);
        measureTree = new VirtualRootNode();
        selectionAware = new ChartSelectionAware();
        if (config != null) {
            config.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Any change of the source property discards cached data, since it was fetched
                    // for the old sources.
                    if ("source".equals(evt.getPropertyName())) {
                        getCache().clear();
                    } else if ("sessionRef".equals(evt.getPropertyName())) {
                        getCache().clear();
                        SessionReference newSessionReference = (SessionReference) evt.getNewValue();
                        SessionReference oldSessionReference = (SessionReference) evt.getOldValue();
                        // Switching from or to no session only clears the cache; there is nothing
                        // to rebind sources from or to.
                        if (newSessionReference == null || oldSessionReference == null) {
                            return;
                        }
                        ChartConfiguration chartConfiguration = getDataModelConfig().getChartConfiguration();
                        List<ChartSourceConfiguration> sourceConfigurations = chartConfiguration
                                .getChartSourceConfigurations().getOrderedByPosition();
                        // Every source configuration is expected to hold a UmiChartSource; the
                        // cast below throws ClassCastException otherwise.
                        for (ChartSourceConfiguration chartSourceConfiguration : sourceConfigurations) {
                            UmiChartSource chartSource = (UmiChartSource) chartSourceConfiguration.getChartSource();
                            SessionReference oldChartSourceSessionReference = chartSource.getSessionReference();
                            // Only sources that pointed at the old session are rebound; sources of
                            // other sessions keep theirs.
                            if (oldSessionReference.equals(oldChartSourceSessionReference)) {
                                chartSource.setSessionReference(newSessionReference);
                                LightweightUniqueMeasureIdentifier oldLumi = chartSource
                                        .getLightweightUniqueMeasureIdentifier();
                                // The new identifier keeps every field of the old one except the
                                // session part, which becomes the new session's unique id, so the
                                // same measure is requested from the new session.
                                LightweightUniqueMeasureIdentifier newLumi = new LightweightUniqueMeasureIdentifier(
                                        newSessionReference.getUniqueSessionId(), oldLumi.getKeyId(),
                                        oldLumi.getAgentName(), oldLumi.getAgentHost(), oldLumi.getMetricKeyId(),
                                        oldLumi.getMetricGroupKeyId(), oldLumi.getParentKeyId(),
                                        oldLumi.getCollectorId());
                                chartSource.setLightweightUniqueMeasureIdentifier(newLumi);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected ChartDataModelConfig createDefaultDataModelConfig() {
        return new ChartDataModelConfig();
    }

    @Override
    protected ChartDataModel createDefaultDataModel(String identifier) {
        return new ChartDataModel();
    }

    @Override
    public void setInitialParameters(Object[] parameters) {
        // The superclass handles the parameters first; this override then looks only at the first
        // one.
        super.setInitialParameters(parameters);
        if (parameters != null && parameters.length > 0) {
            Object parameter = parameters[0];
            // getClass().equals matches ChartConfiguration exactly, so a subclass instance is
            // ignored here.
            if (parameter != null && parameter.getClass().equals(ChartConfiguration.class)) {
                ChartConfiguration chartConfiguration = (ChartConfiguration) parameter;
                // State is copied into the existing working configuration instead of replacing it,
                // so listeners already attached to that configuration stay attached.
                getDataModelConfig().getChartConfiguration().copyStateFrom(chartConfiguration);

                ChartDataModel dataModel = getDataModel();
                // An empty dataset with the default chart timeframe and the current time lets the
                // view draw the configured, still data-less chart at once; real series arrive
                // later through notifyResponseReceived.
                ChartSeriesDataset dataset = new ChartSeriesDataset(new ArrayList<ChartSeries<Double>>(0),
                        chartConfiguration, Timeframes.getDefaultChartTimeframe(), System.currentTimeMillis());
                dataModel.setData(dataset);
                fireDataModelChanged(dataModel, dataModel);
            }
        }
    }

    /**
     * Each custom request and response pair carries the same id; both return the chart-specific
     * refresh types.
     */
    public CustomPortletRequest createCustomRequest(int customRequestId) {
        return new ChartRefreshRequest(getPortletId(), customRequestId);
    }

    public CustomPortletResponse createCustomResponse(int customRequestId) {
        return new ChartRefreshResponse(customRequestId);
    }

    @Override
    protected InteractivePortletRequest createInteractiveRequest(
            InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier) {
        // AddSeries gets an add-measure request carrying the picker mode, EditMeasure an edit
        // request for this portlet; every other identifier is built by the superclass.
        switch (interactiveRequestResponseIdentifier) {
            case AddSeries:
                AddMeasureRequest addMeasureRequest = new AddMeasureRequest(getPortletConfig().getId(),
                        interactiveRequestResponseIdentifier);
                MeasurePickerMode measurePickerMode = getMeasurePickerMode();
                addMeasureRequest.setMeasurePickerMode(measurePickerMode);
                return addMeasureRequest;
            case EditMeasure:
                return new EditMeasureRequest(getPortletId());
            default:
                return super.createInteractiveRequest(interactiveRequestResponseIdentifier);
        }
    }

    /**
     * override this method to specify the measure picker mode
     */
    protected MeasurePickerMode getMeasurePickerMode() {
        return MeasurePickerMode.ALL_MEASURES;
    }

    @Override
    protected InteractivePortletResponse createInteractiveResponse(
            InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier) {
        // Only AddSeries has a response object here; null is returned for every other identifier.
        switch (interactiveRequestResponseIdentifier) {
            case AddSeries:
                return new AddMeasureResponse(getPortletConfig().getId(), interactiveRequestResponseIdentifier);
            default:
                return null;
        }
    }

    public SelectionAware getSelectionAware() {
        return selectionAware;
    }

    /**
     * Builds the default refresh request from the working configuration and either places it on
     * the event or, with no sources to fetch, answers locally. Source selection depends on the
     * chart type: a percentile chart whose first source (by position) is a MEASURE source gets
     * percentile copies, a traffic-light chart gets threshold fetching, any other chart gets the
     * plain sources. Example: a line chart with three sources of which one is dynamic sends two
     * sources.
     */
    public void createRefreshRequest(PortletRequestEvent refreshEvent) {
        ChartRefreshRequest chartRefreshRequest = (ChartRefreshRequest) createDefaultRefreshRequest();
        List<ChartSource> chartSources = new ArrayList<ChartSource>(0);
        ChartConfiguration chartConfiguration = getDataModelConfig().getChartConfiguration();
        List<ChartSourceConfiguration> chartSourceConfigurations = chartConfiguration.getChartSourceConfigurations().getOrderedByPosition();
        ChartType chartType = chartConfiguration.getChartType();
        // With no configured sources chartSources stays empty, which leads to the local empty
        // response below.
        if (!chartSourceConfigurations.isEmpty()) {
            ChartSourceConfiguration first = chartSourceConfigurations.get(0);
            if (ChartTypes.PERCENTILE_CHART.equals(chartType)
                    && ChartSourceType.MEASURE == first.getChartSource().getChartSourceType()) {
                addPercentileSources(chartSources, chartSourceConfigurations);
            } else if (ChartTypes.TRAFFIC_LIGHT_CHART.equals(chartType)) {
                addTrafficLightSources(chartSources, chartSourceConfigurations);
            } else {
                addSources(chartSources, chartSourceConfigurations);
            }
        }
        LocationIndependentTimeframe timeframe = getTimeframe();
        // The resolution is derived from the configuration and the current timeframe.
        ChartResolution resolution = DatasetUtils.getResolution(chartConfiguration, timeframe);
        // Only a fixed resolution is written back into the configuration; AUTO is kept so that it
        // is derived again for the next timeframe.
        if (!ChartResolutions.CHART_RESOLUTION_AUTO.equals(chartConfiguration.getResolution())) {
            chartConfiguration.setResolution(resolution);
        }
        chartRefreshRequest.setChartResolution(resolution);
        chartRefreshRequest.setTimeframe(timeframe);
        chartRefreshRequest.setChartSources(chartSources);
        // Nothing to fetch: the event gets no request and an empty response is processed
        // immediately, which clears the chart, the table rows and the tree.
        if (chartRefreshRequest.getChartSources().isEmpty()) {
            notifyResponseReceived(createEmptyResponse());
        } else {
            refreshEvent.setPortletRequest(chartRefreshRequest);
            // The cache may adjust the request in place before it goes out; its counterpart
            // modifyResponse runs when the answer arrives.
            if (useCache) {
                cache.modifyRequest(chartRefreshRequest);
            }
        }
    }

    public LocationIndependentTimeframe getTimeframe() {
        // The portlet configuration is assumed to be a ChartPortletConfig here and in every
        // timeframe and display flag accessor below; another type throws ClassCastException.
        return ((ChartPortletConfig) getPortletConfig()).getTimeframe();
    }

    public void setTimeframe(LocationIndependentTimeframe timeframe) {
        ((ChartPortletConfig) getPortletConfig()).setTimeframe(timeframe);
    }

    public void setOffsetTimeframe(long lastX) {
        ((ChartPortletConfig) getPortletConfig()).setOffsetTimeframe(lastX);
    }

    private PortletResponseInterface createEmptyResponse() {
        // Response id -1, no series and the current time as server timestamp.
        ChartRefreshResponse response = new ChartRefreshResponse(-1);
        response.setChartSeries(new ArrayList<ChartSeries<?>>(0));
        response.setServerTimeStamp(System.currentTimeMillis());
        return response;
    }

    /**
     * Dynamic configurations are skipped; each remaining source is replaced in the request by a
     * new percentile source, so the configured sources themselves are not changed.
     */
    private void addPercentileSources(List<ChartSource> chartSources,
            List<ChartSourceConfiguration> chartSourceConfigurations) {
        for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations) {
            if (!chartSourceConfiguration.isDynamic()) {
                ChartSource src = chartSourceConfiguration.getChartSource();
                chartSources.add(getPct100ChartSource(src));
            }
        }
    }

    /**
     * Unlike the percentile path this changes the configured source in place: a UmiChartSource
     * left at PCT100 is switched to AVG in the configuration as well, so it stays AVG after the
     * chart type changes back.
     */
    private void addSources(List<ChartSource> chartSources,
            List<ChartSourceConfiguration> chartSourceConfigurations) {
        for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations) {
            if (!chartSourceConfiguration.isDynamic()) {
                ChartSource chartSource = chartSourceConfiguration.getChartSource();
                if (chartSource instanceof UmiChartSource) {
                    UmiChartSource umiSource = (UmiChartSource) chartSource;
                    if (AggregationTypes.PCT100.equals(umiSource.getAggregationType())) {
                        umiSource.setAggregationType(AggregationTypes.AVG);
                    }
                }
                chartSources.add(chartSource);
            }
        }
    }

    /**
     * Same in-place PCT100 to AVG switch as addSources, plus threshold fetching is enabled on the
     * configured source, where it also persists.
     */
    private void addTrafficLightSources(List<ChartSource> chartSources,
            List<ChartSourceConfiguration> chartSourceConfigurations) {
        for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations) {
            if (!chartSourceConfiguration.isDynamic()) {
                ChartSource src = chartSourceConfiguration.getChartSource();
                if (src instanceof UmiChartSource) {
                    UmiChartSource umiSource = (UmiChartSource) src;
                    if (AggregationTypes.PCT100.equals(umiSource.getAggregationType())) {
                        umiSource.setAggregationType(AggregationTypes.AVG);
                    }
                    umiSource.setFetchThreshold(true);
                }
                chartSources.add(src);
            }
        }
    }

    /**
     * Builds a new UmiChartSource that asks for the same measure with Pct100 aggregation. The
     * source must be a MeasureChartSource, or the cast throws. The identifier uses the source's
     * system id and key ids together with the agent name and host of the existing identifier;
     * name, color, unit, rate settings, session and measure type are copied. Copying the parent
     * configuration id is what lets the response series be matched back to the original
     * configuration.
     */
    private ChartSource getPct100ChartSource(ChartSource chartSource) {
        String systemId = chartSource.getSystemId();
        String name = chartSource.getName();
        MeasureChartSource measureSource = (MeasureChartSource) chartSource;
        Unit displayUnit = measureSource.getDisplayUnit();
        DisplayRate rate = measureSource.getDisplayRate();
        boolean isRateSupported = measureSource.isRateSupported();
        RgbColor color = chartSource.getRgbColor();
        SessionReference sessionReference = chartSource.getSessionReference();
        LightweightUniqueMeasureIdentifier lumi = measureSource.getLightweightUniqueMeasureIdentifier();
        String agentName = lumi.getAgentName();
        String agentHost = lumi.getAgentHost();
        LightweightUniqueMeasureIdentifier umi = new LightweightUniqueMeasureIdentifier(systemId,
                measureSource.getReferenceKeyId(), agentName, agentHost, measureSource.getMetricKeyId(),
                measureSource.getMetricGroupKeyId(), measureSource.getParentKeyId(),
                measureSource.getCollectorId());
        UmiChartSource pctChartSource = new UmiChartSource(umi, name, color, displayUnit, rate, isRateSupported,
                AggregationTypes.getAggregationType(Aggregation.Pct100), chartSource.getParentConfigurationId(),
                sessionReference, measureSource.getMeasureType());
        // The three fetch flags are copied so the percentile request asks for the same extras as
        // the configured source.
        pctChartSource.setFetchAllAttachedDynamicMeasures(measureSource.fetchAllAttachedDynamicMeasures());
        pctChartSource.setFetchThreshold(measureSource.fetchThreshold());
        pctChartSource.setFetchMeasureColor(measureSource.fetchMeasureColor());
        return pctChartSource;
    }

    /**
     * Handles every response sent to this provider: default refresh responses rebuild the dataset,
     * table rows and tree; add-measure responses extend the configuration. Null and any other
     * response types are ignored.
     */
    public void notifyResponseReceived(PortletResponseInterface portletResponse) {
        if (portletResponse == null) {
            return;
        }
        int portletRequestId = portletResponse.getResponseId();
        if (isDefaultRefreshRequest(portletRequestId)) {
            ChartRefreshResponse chartRefreshResponse = (ChartRefreshResponse) portletResponse;
            // Missing resolution, series list or timestamp are filled in first, so the steps below
            // can rely on all three.
            handleEmptyResponse(chartRefreshResponse);
            long serverTimeStamp = chartRefreshResponse.getServerTimeStamp();
            setServerTimestamp(serverTimeStamp);
            List<ChartSeries<?>> hierarchicalChartSeries = chartRefreshResponse.getChartSeries();
            ChartConfiguration chartConfiguration = getDataModelConfig().getChartConfiguration();
            // Top-level series whose parent configuration id is no longer in the configuration are
            // dropped before anything else uses them.
            filterResponse(hierarchicalChartSeries, chartConfiguration);
            // Configured sources that got no series still receive an empty one, so they keep a row
            // and a tree node.
            addEmptySeries(chartConfiguration, hierarchicalChartSeries);
            List<ChartSeries<?>> flattenedChartSeries = DatasetUtils.toFlattenedList(hierarchicalChartSeries);
            // The measure path is taken only when the first flattened series comes from a MEASURE
            // source; an empty list or another source type goes to the empty-result branch.
            if (!flattenedChartSeries.isEmpty()
                    && flattenedChartSeries.get(0).getSource().getChartSourceType() == ChartSourceType.MEASURE) {
                List<ChartSeries<Double>> flatteneddoubleChartSeries = new ArrayList<ChartSeries<Double>>(
                        flattenedChartSeries.size());
                List<ChartSeries<Double>> hierarchicalDoubleChartSeries = new ArrayList<ChartSeries<Double>>();
                for (ChartSeries<?> series : hierarchicalChartSeries) {
                    hierarchicalDoubleChartSeries.add((ChartSeries<Double>) series);
                }
                // Child series get their derived configuration ids here, before
                // addMissingChartSourceConfiguration, reapplyColor and the table look them up by
                // those ids.
                addPCID(hierarchicalDoubleChartSeries);
                if (useCache) {
                    // After the cache has rewritten the response, the flattened list is rebuilt
                    // from the response's current series; the hierarchical list is refilled from
                    // the same list object read at the start.
                    cache.modifyResponse(chartRefreshResponse);
                    flattenedChartSeries = DatasetUtils.toFlattenedList(chartRefreshResponse.getChartSeries());
                    hierarchicalDoubleChartSeries.clear();
                    for (ChartSeries<?> series : hierarchicalChartSeries) {
                        hierarchicalDoubleChartSeries.add((ChartSeries<Double>) series);
                    }
                }
                // Dynamic child series without a configuration get one created here; without it
                // they would be skipped by the color, table, dataset and tree steps.
                addMissingChartSourceConfiguration(chartConfiguration, flattenedChartSeries);
                for (ChartSeries<?> series : flattenedChartSeries) {
                    flatteneddoubleChartSeries.add((ChartSeries<Double>) series);
                }
                // Bar and step charts pass the flattened series and the response resolution to
                // mergeLastSeriesRecord; other chart types keep the records as received.
                if (ChartTypes.isBar(chartConfiguration.getChartType())
                        || ChartTypes.STEP_CHART.equals(chartConfiguration.getChartType())) {
                    ChartProcessorUtil.mergeLastSeriesRecord(flatteneddoubleChartSeries,
                            chartRefreshResponse.getChartResolution());
                }

                // Colors are fixed up before the configuration is synchronised with the series and
                // before units are converted.
                reapplyColor(flatteneddoubleChartSeries, chartConfiguration);
                DatasetUtils.syncChartConfiguration(chartConfiguration, flattenedChartSeries);
                DatasetUtils.convertUnit(flatteneddoubleChartSeries, chartConfiguration);
                // The table copies are cloned after the unit conversion but before convertRate, so
                // table rows show unit-converted values while only the chart series get
                // rate-converted.
                List<ChartSeries<Double>> tableChartSeries = new ArrayList<ChartSeries<Double>>(
                        flatteneddoubleChartSeries.size());
                for (ChartSeries<Double> series : flatteneddoubleChartSeries) {
                    tableChartSeries.add(series.clone());
                }
                LocationIndependentTimeframe timeframe = getTimeframe();
                DatasetUtils.convertRate(flatteneddoubleChartSeries, chartConfiguration,
                        chartRefreshResponse.getChartResolution());
                ChartDataModel dataModel = getDataModel();
                // Identity check against the LastValue singleton: instead of that timeframe the
                // dataset gets a concrete one spanning all records received. Example: series A
                // with records at x 1000..5000 and B at 3000..9000 give start 1000 and end 9000.
                // If no series has records, start stays Long.MAX_VALUE and end stays -1.
                if (LastValue.getInstance() == timeframe) {
                    long start = Long.MAX_VALUE;
                    long end = -1;
                    for (ChartSeries<?> series : flattenedChartSeries) {
                        if (!series.getRecords().isEmpty()) {
                            start = Math.min(series.getRecords().getFirst().getX(), start);
                            end = Math.max(series.getRecords().getLast().getX(), end);
                        }
                    }
                    timeframe = Timeframes.createTimeFrame(start, end, 60000L);
                }

                // A copy of the list is handed over, so the dataset never shares the list instance
                // used for the table clones.
                ChartSeriesDataset dataset = createDataset(
                        new ArrayList<ChartSeries<Double>>(flatteneddoubleChartSeries), chartConfiguration, timeframe,
                        serverTimeStamp);
                dataModel.setData(dataset);

                // Rows use the unit-converted clones; a series whose configuration cannot be found
                // gets no row.
                List<MeasureTableRow> data = new ArrayList<MeasureTableRow>(tableChartSeries.size());
                boolean absolute = ((ChartPortletConfig) getPortletConfig()).isShowAbsoluteValues();
                for (ChartSeries<Double> series : tableChartSeries) {
                    ChartSourceConfiguration sourceConfiguration = chartConfiguration.getById(series.getSource()
                            .getParentConfigurationId());
                    if (sourceConfiguration != null) {
                        MeasureTableRow row = new MeasureTableRow(chartConfiguration, series, sourceConfiguration,
                                timeframe, serverTimeStamp, absolute);
                        data.add(row);
                    }
                }
                getDataModel().setRowData(data);
                // The tree is built from the hierarchical series, so dynamic measures become
                // children of their parent node, while the table above lists every series flat.
                createMeasureTree(hierarchicalDoubleChartSeries, chartConfiguration, timeframe, serverTimeStamp,
                        getMeasureTree());
                fireDataModelChanged(dataModel, dataModel);
            } else {
                // No measure data: an empty dataset over the configured timeframe, no table rows
                // and an emptied tree, followed by a change event so views clear.
                ChartDataModel model = getDataModel();
                List<ChartSeries<Double>> series = new ArrayList<ChartSeries<Double>>();
                ChartSeriesDataset dataset = createDataset(series, chartConfiguration, getTimeframe(), serverTimeStamp);
                model.setData(dataset);
                model.setRowData(Collections.<MeasureTableRow> emptyList());
                createMeasureTree(series, chartConfiguration, getTimeframe(), serverTimeStamp, getMeasureTree());
                fireDataModelChanged(model, model);
            }
        } else if (portletResponse instanceof AddMeasureResponse) {
            AddMeasureResponse addMeasureResponse = (AddMeasureResponse) portletResponse;
            List<ChartSourceConfiguration> sequenceConfigurations = addMeasureResponse.getChartSourceConfigurations();
            // A response without configurations (null list) leaves the chart unchanged and
            // triggers no refresh.
            if (sequenceConfigurations != null) {
                ChartConfiguration workingChartConfiguration = getDataModelConfig().getChartConfiguration();
                // New sources are added (the container renumbers them), then data is fetched again.
                workingChartConfiguration.getChartSourceConfigurations().addAll(sequenceConfigurations);
                forceRefreshData();
            }
        }
    }

    /**
     * Fills in whatever the server left out: a resolution derived from the configuration and
     * timeframe, an empty series list, and the current time when the timestamp is 0.
     */
    private void handleEmptyResponse(ChartRefreshResponse chartRefreshResponse) {
        if (chartRefreshResponse.getChartResolution() == null) {
            chartRefreshResponse.setChartResolution(DatasetUtils.getResolution(getDataModelConfig()
                    .getChartConfiguration(), getTimeframe()));
        }
        if (chartRefreshResponse.getChartSeries() == null) {
            chartRefreshResponse.setChartSeries(new ArrayList<ChartSeries<?>>());
        }
        if (chartRefreshResponse.getServerTimeStamp() == 0) {
            chartRefreshResponse.setServerTimeStamp(System.currentTimeMillis());
        }
    }

    /**
     * Builds the dataset the chart draws from a copy of the configuration, keeping only series
     * whose configuration exists and is visible, ordered by drawing position with each parent's
     * children directly after it.
     */
    protected ChartSeriesDataset createDataset(List<ChartSeries<Double>> chartSeries,
            ChartConfiguration chartConfiguration, LocationIndependentTimeframe timeframe, long serverTimeStamp) {
        // Keyed by position and sorted, so series come out in drawing order; a second series at
        // the same position replaces the first one in this map.
        SortedMap<Integer, ChartSeries<Double>> map = new TreeMap<Integer, ChartSeries<Double>>();
        // Records the configuration of every matched series, dynamic ones included, so children
        // can be resolved in the second loop.
        Map<UUID, ChartSourceConfiguration> uuidMap = new HashMap<UUID, ChartSourceConfiguration>(chartSeries.size());
        final ChartConfiguration inputConfig = chartConfiguration.clone();
        // A removal renumbers the positions of the configurations left: the clone gets copies, so
        // the live configurations keep their positions and the next dataset finds each series.
        for (ChartSourceConfiguration sourceConfiguration : chartConfiguration.getChartSourceConfigurations()) {
            inputConfig.getChartSourceConfigurations().add(sourceConfiguration.clone());
        }
        for (ChartSeries<Double> series : chartSeries) {
            UUID uuid = series.getSource().getParentConfigurationId();
            ChartSourceConfiguration chartSourceConfiguration = inputConfig.getById(uuid);
            // Series with no configuration in the copy are dropped entirely.
            if (chartSourceConfiguration != null) {
                uuidMap.put(uuid, chartSourceConfiguration);
                // Dynamic configurations never get a top-level slot, and negative positions are
                // skipped; such series can only appear as children of a parent.
                if (!chartSourceConfiguration.isDynamic()) {
                    int idx = chartSourceConfiguration.getPosition();
                    if (idx >= 0) {
                        map.put(idx, series);
                    }
                }
            }
        }
        List<ChartSeries<Double>> inputList = new ArrayList<ChartSeries<Double>>(chartSeries.size());
        // Example: A at position 0 is visible with children a1 visible and a2 hidden, B at
        // position 1 is hidden: inputList becomes [A, a1] and the copy loses the configurations of
        // a2 and B. Children are processed even when their parent is hidden.
        for (ChartSeries<Double> series : map.values()) {
            ChartSourceConfiguration config = uuidMap.get(series.getSource().getParentConfigurationId());
            if (config == null) {
                continue;
            }
            if (config.isVisible()) {
                inputList.add(series);
            } else {
                inputConfig.getChartSourceConfigurations().remove(config);
            }
            List<ChartSeries<Double>> children = series.getChildren();
            for (ChartSeries<Double> child : children) {
                ChartSourceConfiguration childConfig = uuidMap.get(child.getSource().getParentConfigurationId());
                if (childConfig == null) {
                    continue;
                }
                if (childConfig.isVisible()) {
                    inputList.add(child);
                } else {
                    inputConfig.getChartSourceConfigurations().remove(childConfig);
                }
            }
        }
        // With nothing visible the copy keeps no source configurations at all.
        if (inputList.isEmpty()) {
            inputConfig.getChartSourceConfigurations().clear();
        }
        // Sub-chart weight changes made on the copy are forwarded to the live configuration; they
        // are the only changes on the copy that reach it.
        inputConfig.addPropertyChangeListener("subchartweights", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                chartConfiguration.setSubChartWeights((int[]) evt.getNewValue());
            }
        });

        ChartSeriesDataset dataset = new ChartSeriesDataset(inputList, inputConfig, timeframe, serverTimeStamp);
        dataset.setSelectionAware(getSelectionAware());
        return dataset;
    }

    /**
     * Rebuilds only the chart dataset from the current table rows, without asking the server. Each
     * row's series gets its source replaced by the configuration's current source so edits show
     * up; the previous dataset's timeframe and timestamp are reused, so a dataset must already be
     * set.
     */
    void reInit() {
        ChartDataModel dataModel = getDataModel();
        List<MeasureTableRow> rowData = dataModel.getRowData();
        List<ChartSeries<Double>> series = Collections.emptyList();
        if (rowData != null) {
            series = new ArrayList<ChartSeries<Double>>(rowData.size());
            for (MeasureTableRow measureTableRow : rowData) {
                // Row series are expected to be DefaultChartSeries; the cast throws otherwise.
                DefaultChartSeries actualSeries = (DefaultChartSeries) measureTableRow.getSeries();
                actualSeries.setSource(measureTableRow.getChartSourceConfiguration().getChartSource());
                series.add((ChartSeries<Double>) actualSeries);
            }
        }
        ChartSeriesDataset oldDataset = dataModel.getData();
        ChartConfiguration config = getDataModelConfig().getChartConfiguration();
        ChartSeriesDataset newDataset = createDataset(series, config,
                oldDataset.getTimeframe(), oldDataset.getServerTimeStamp());
        dataModel.setData(newDataset);
        fireDataModelChanged(dataModel, dataModel);
    }

    /**
     * Moves each given configuration one position up or down in the order given, then redraws via
     * reInit.
     */
    void moveDrawingOrder(List<ChartSourceConfiguration> sources, boolean up) {
        if (!sources.isEmpty()) {
            ChartSourceConfigurationContainer chartSourceConfigurations = getDataModelConfig().getChartConfiguration()
                    .getChartSourceConfigurations();
            for (ChartSourceConfiguration chartSourceConfiguration : sources) {
                // Returns at the first configuration with position -1: moves already made before
                // it stay in the container, and reInit is skipped.
                if (chartSourceConfiguration.getPosition() == -1) {
                    return;
                }
                if (up) {
                    chartSourceConfigurations.movePositionUp(chartSourceConfiguration);
                } else {
                    chartSourceConfigurations.movePositionDown(chartSourceConfiguration);
                }
            }
            reInit();
        }
    }

    /**
     * Checks only top-level series; children are left as they are. Subclasses may override this
     * filter.
     */
    protected void filterResponse(List<ChartSeries<?>> hierarchicalChartSeries, ChartConfiguration chartConfiguration) {

        for (Iterator<ChartSeries<?>> it = hierarchicalChartSeries.iterator(); it.hasNext();) {
            ChartSeries<?> next = it.next();
            UUID pcid = next.getSource().getParentConfigurationId();
            if (chartConfiguration.getById(pcid) == null) {
                it.remove();
            }
        }
    }

    /**
     * Adds a configuration for each MEASURE series whose id is unknown; createSourceConfiguration
     * returns null unless the series has a parent with a known configuration, and then nothing is
     * added.
     */
    private void addMissingChartSourceConfiguration(ChartConfiguration chartConfiguration,
            List<ChartSeries<?>> flattenedChartSeries) {
        for (ChartSeries<?> singleChartSeries : flattenedChartSeries) {
            ChartSource source = singleChartSeries.getSource();
            if (ChartSourceType.MEASURE == source.getChartSourceType()) {
                UUID id = source.getParentConfigurationId();
                ChartSourceConfiguration sourceConfiguration = chartConfiguration.getById(id);
                if (sourceConfiguration == null) {
                    sourceConfiguration = createSourceConfiguration(chartConfiguration, singleChartSeries);
                    if (sourceConfiguration != null) {
                        chartConfiguration.getChartSourceConfigurations().add(sourceConfiguration);
                    }
                }
            }
        }
    }

    /**
     * Appends an empty series at the end of the top-level list for each configured measure source
     * without data. Only sources that are monitor measures or non-dynamic qualify, so a dynamic
     * monitor measure counts but a dynamic measure of another type does not. Existing ids are
     * collected from the flattened list, so an id present only as a child is not duplicated.
     */
    private void addEmptySeries(ChartConfiguration chartConfiguration, List<ChartSeries<?>> chartSeries) {
        List<ChartSourceConfiguration> sourceConfigurations = chartConfiguration.getChartSourceConfigurations().getOrderedByPosition();
        List<ChartSeries<?>> list = DatasetUtils.toFlattenedList(chartSeries);
        Set<UUID> pcids = new HashSet<UUID>(list.size());
        for (ChartSeries<?> series : list) {
            pcids.add(series.getSource().getParentConfigurationId());
        }
        for (ChartSourceConfiguration sourceConfiguration : sourceConfigurations) {
            if (sourceConfiguration.getChartSource() instanceof MeasureChartSource
                    && (((MeasureChartSource) sourceConfiguration.getChartSource()).getMeasureType() == MeasureType.MonitorMeasure || !sourceConfiguration
                            .isDynamic())) {
                UUID pcid = sourceConfiguration.getUuid();
                if (!pcids.contains(pcid)) {
                    // The raw cast allows adding a DefaultChartSeries to the wildcard-typed list.
                    ChartSeries<Double> emptySeries = new DefaultChartSeries(sourceConfiguration.getChartSource());
                    ((List) chartSeries).add(emptySeries);
                }
            }
        }
    }

    /**
     * Recursively replaces the configuration id of every child series with one derived from its
     * parent's source and its own source; top-level series keep their id. Every series source must
     * be a UmiChartSource and every parent source a MeasureChartSource.
     */
    private void addPCID(List<ChartSeries<Double>> chartSeries) {
        for (ChartSeries<Double> series : chartSeries) {
            UmiChartSource source = (UmiChartSource) series.getSource();
            if (series.getParent() != null) {
                MeasureChartSource parent = (MeasureChartSource) series.getParent().getSource();
                UUID pcid = IdGeneratorUtil.createParentConfigurationIdForDynamicMeasure(parent, source);
                source.setParentConfigurationId(pcid);
            }
            if (series.hasChildren()) {
                List<ChartSeries<Double>> children = series.getChildren();
                addPCID(children);
            }
        }
    }

    /**
     * Creates a dynamic configuration for a child series, under the child's own id, only when its
     * parent source is a MEASURE source with a known configuration; otherwise returns null. The
     * new configuration is visible and copies autoscale, scale, unit, display rate and the
     * override flag from the parent's configuration.
     */
    protected ChartSourceConfiguration createSourceConfiguration(ChartConfiguration chartConfiguration,
            ChartSeries<?> singleChartSeries) {
        UmiChartSource measureSource = (UmiChartSource) singleChartSeries.getSource();
        if (singleChartSeries.hasParent()) {
            ChartSource parentChartSource = singleChartSeries.getParent().getSource();
            ChartSourceConfiguration parentSourceConfiguration = DatasetUtils.getChartSourceConfiguration(
                    chartConfiguration, parentChartSource.getParentConfigurationId());
            if (ChartSourceType.MEASURE == parentChartSource.getChartSourceType() && parentSourceConfiguration != null) {
                UUID parentConfigurationId = measureSource.getParentConfigurationId();
                ChartSourceConfiguration dynaConfig = new ChartSourceConfiguration(parentConfigurationId, measureSource);
                dynaConfig.setVisible(true);
                dynaConfig.setAutoscale(parentSourceConfiguration.isAutoscale());
                dynaConfig.setDynamic(true);
                dynaConfig.setScale(parentSourceConfiguration.getScale());
                dynaConfig.setUnit(parentSourceConfiguration.getUnit());
                dynaConfig.setDisplayRate(parentSourceConfiguration.getDisplayRate());
                dynaConfig.setOverrideSource(parentSourceConfiguration.isOverrideSource());
                MeasureChartSource parentMeasureSource = (MeasureChartSource) parentSourceConfiguration
                        .getChartSource();
                // The child's source is also changed here so it follows the parent: aggregation,
                // display rate, rate support, both fetch flags and color are copied from the
                // parent's configured source.
                measureSource.setAggregationType(parentMeasureSource.getAggregationType());
                measureSource.setDisplayRate(parentMeasureSource.getDisplayRate());
                measureSource.setRateSupported(parentMeasureSource.isRateSupported());
                measureSource.setFetchMeasureColor(parentMeasureSource.fetchMeasureColor());
                measureSource.setFetchThreshold(parentMeasureSource.fetchThreshold());
                measureSource.setColor(parentMeasureSource.getRgbColor());
                return dynaConfig;
            }
        }
        return null;
    }

    public void refresh() {
        // Forces a new data fetch, whose default refresh response later arrives at
        // notifyResponseReceived.
        forceRefreshData();
    }

    public void addSeries() {
        // The picker's answer comes back as an AddMeasureResponse, which notifyResponseReceived
        // adds to the configuration before refreshing.
        AddMeasureRequest request = (AddMeasureRequest) createInteractiveRequest(
                InteractiveRequestResponseIdentifier.AddSeries);
        postRequest(request, "Requesting Measure Picker");
    }

    /**
     * Sends the measure's identifier, type and session so the edit dialog can locate it.
     */
    protected void editMeasure(MeasureChartSource measureSource) {
        EditMeasureRequest request = (EditMeasureRequest) createInteractiveRequest(
                InteractiveRequestResponseIdentifier.EditMeasure);
        LightweightUniqueMeasureIdentifier lumi = measureSource.getLightweightUniqueMeasureIdentifier();
        request.setLumi(lumi);
        request.setMeasureType(measureSource.getMeasureType());
        request.setSessionReference(measureSource.getSessionReference());
        postRequest(request, "Requesting Business Transaction Configuration");
    }

    public void editSelectedMeasure() {
        // Only the first selected configuration is edited; its source must be a
        // MeasureChartSource. The monitor and transaction variants below follow the same pattern.
        if (getSelectionAware().hasSelection()) {
            UUID selectedFirst = getSelectionAware().getSelectedFirst();
            ChartSourceConfiguration chartSourceConfiguration = getDataModelConfig().getChartConfiguration().getById(
                    selectedFirst);
            if (chartSourceConfiguration != null) {
                editMeasure((MeasureChartSource) chartSourceConfiguration.getChartSource());
            }
        }
    }

    /**
     * Only monitor measures carrying display source info get a request; the task is identified by
     * the monitor schedule id and the source session's unique id.
     */
    protected void editMonitor(MeasureChartSource measureSource) {
        DisplaySourceInfo displayAgentInfo = measureSource.getDisplayAgentInfo();
        if (MeasureType.MonitorMeasure == measureSource.getMeasureType() && displayAgentInfo != null) {
            EditScheduleRequest request = new EditScheduleRequest(getPortletId(),
                    InternalRequestResponseIdentifier.EditSchedule);
            String monitorScheduleId = displayAgentInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorScheduleId);
            TaskIdentifier tid = new TaskRecord(monitorScheduleId, measureSource.getSessionReference()
                    .getUniqueSessionId());
            request.setTask(tid);
            request.setSessionReference(measureSource.getSessionReference());
            postRequest(request, "Requesting Monitor Configuration");
        }
    }

    public void editSelectedMonitor() {
        if (getSelectionAware().hasSelection()) {
            UUID selectedFirst = getSelectionAware().getSelectedFirst();
            ChartSourceConfiguration chartSourceConfiguration = getDataModelConfig().getChartConfiguration().getById(
                    selectedFirst);
            if (chartSourceConfiguration != null) {
                editMonitor((MeasureChartSource) chartSourceConfiguration.getChartSource());
            }
        }
    }

    /**
     * Only transaction measures whose display info names a transaction get a request; all other
     * measures post nothing.
     */
    protected void editTransaction(MeasureChartSource measureSource) {
        if (MeasureType.TransactionMeasure == measureSource.getMeasureType()) {
            TransactionRequest request = new TransactionRequest(getPortletConfig().getId());
            request.setSessionReference(measureSource.getSessionReference());
            DisplaySourceInfo sourceInfo = measureSource.getDisplayAgentInfo();
            if (sourceInfo.hasSourceInfo(DisplaySourceInfo.SourceInfo.TransactionName)) {
                request.setSingleTransaction(sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.TransactionName));
                request.setMode((byte) 3);
                postRequest(request, null);
            }
        }
    }

    public void editSelectedTransaction() {
        if (getSelectionAware().hasSelection()) {
            UUID selectedFirst = getSelectionAware().getSelectedFirst();
            ChartSourceConfiguration chartSourceConfiguration = getDataModelConfig().getChartConfiguration().getById(
                    selectedFirst);
            if (chartSourceConfiguration != null) {
                editTransaction((MeasureChartSource) chartSourceConfiguration.getChartSource());
            }
        }
    }

    public TreeNodeInterface getMeasureTree() {
        return measureTree;
    }

    /**
     * Rebuilds the tree under root: one MeasureConfigNode per top-level series with a
     * configuration, and under it one DynamicMeasureNode per child with a configuration, children
     * sorted by SeriesComparator. A parent without a configuration is skipped together with all
     * its children.
     */
    public void createMeasureTree(List<ChartSeries<Double>> data, ChartConfiguration config,
            LocationIndependentTimeframe timeframe, long timeStamp, TreeNodeInterface root) {
        ChartType chartType = config.getChartType();
        // The chart type is passed to the table configuration even when there is no data.
        getDataModelConfig().getMeasureTableConfiguration().setChartType(chartType);
        root.removeAllChildren();
        // For empty data the tree is left without children and the expansion state is not
        // reapplied.
        if (data.isEmpty()) {
            return;
        }
        boolean absolute = ((ChartPortletConfig) getPortletConfig()).isShowAbsoluteValues();
        for (ChartSeries<Double> series : data) {
            MeasureChartSource source = (MeasureChartSource) series.getSource();
            ChartSourceConfiguration chartSourceConfiguration = config
                    .getById(source.getParentConfigurationId());
            if (chartSourceConfiguration != null) {
                MeasureTableRow row = new MeasureTableRow(config, series, chartSourceConfiguration, timeframe,
                        timeStamp, absolute);
                MeasureConfigNode node = new MeasureConfigNode(row);
                root.addChild(node);
                if (series.hasChildren()) {
                    // Children are sorted in a copy, so the series' own child order is unchanged.
                    List<ChartSeries<Double>> sortedChildren = new ArrayList<ChartSeries<Double>>(series.getChildren());
                    Collections.sort(sortedChildren, SeriesComparator.getInstance());
                    for (ChartSeries<Double> childSeries : sortedChildren) {
                        ChartSource childSource = childSeries.getSource();
                        ChartSourceConfiguration childChartSourceConfiguration = config.getById(childSource
                                .getParentConfigurationId());
                        if (childChartSourceConfiguration != null) {
                            MeasureTableRow childRow = new MeasureTableRow(config, childSeries,
                                    childChartSourceConfiguration, timeframe, timeStamp, absolute);
                            DynamicMeasureNode childNode = new DynamicMeasureNode(childRow);
                            node.addChild(childNode);
                        }
                    }
                }
            }
        }
        // Expansion state is reapplied after the rebuild, since all nodes were just created anew.
        getDataModelConfig().getMeasureTableConfiguration().getTreeNodeStateHandler().applyExpansionState(root);
    }

    /**
     * For a measure series whose configuration is dynamic, overrides its source, and does not
     * fetch the measure color, the series takes the configured color and stops fetching the
     * measure's color. Example: a dynamic child configured red with override on keeps red instead
     * of the color sent by the server. Series without a configuration are skipped.
     */
    protected void reapplyColor(List<ChartSeries<Double>> data, ChartConfiguration config) {

        for (ChartSeries<Double> series : data) {
            ChartSource source = series.getSource();
            if (ChartSourceType.MEASURE == source.getChartSourceType()) {
                UmiChartSource umiSource = (UmiChartSource) source;
                ChartSourceConfiguration sourceConfiguration = config.getById(umiSource
                        .getParentConfigurationId());
                if (sourceConfiguration == null) {
                    continue;
                }
                UmiChartSource sourceConfigChartSource = (UmiChartSource) sourceConfiguration.getChartSource();
                if (sourceConfiguration.isDynamic() && sourceConfiguration.isOverrideSource()
                        && !sourceConfigChartSource.fetchMeasureColor()) {
                    umiSource.setColor(sourceConfiguration.getChartSource().getRgbColor());
                    umiSource.setFetchMeasureColor(false);
                }
            }
        }
    }

    /**
     * Returns this chart's configurations whose UUIDs are in the selection of the given
     * SelectionAware, in drawing order; the objects are the live configurations, not copies.
     */
    public List<ChartSourceConfiguration> providePastables(SelectionAware pastTarget) {
        List<UUID> selection = pastTarget.getSelection();
        ChartConfiguration chartConfig = getDataModelConfig().getChartConfiguration();
        List<ChartSourceConfiguration> pastables = new ArrayList<ChartSourceConfiguration>();
        List<ChartSourceConfiguration> chartSourceConfigurations = chartConfig.getChartSourceConfigurations().getOrderedByPosition();
        for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations) {
            if (selection.contains(chartSourceConfiguration.getUuid())) {
                pastables.add(chartSourceConfiguration);
            }
        }
        return pastables;
    }

    /**
     * The given configurations are changed and added directly: each gets a fresh random UUID, so
     * pasting into the same chart cannot collide with the originals. Only those with a
     * UmiChartSource are added; their source is pointed at the new UUID so response series map to
     * the pasted configuration, and they are added as non-dynamic. A refresh follows.
     */
    public void paste(Collection<ChartSourceConfiguration> copyObjects) {
        ChartConfiguration chartConfig = getDataModelConfig().getChartConfiguration();
        ChartSourceConfigurationContainer chartSourceConfigurations = chartConfig.getChartSourceConfigurations();
        for (ChartSourceConfiguration chartSourceConfiguration : copyObjects) {
            chartSourceConfiguration.setUuid(UUID.randomUUID());
            ChartSource chartSource = chartSourceConfiguration.getChartSource();
            if (chartSource != null && chartSource instanceof UmiChartSource) {
                UmiChartSource umiChartSource = (UmiChartSource) chartSource;
                umiChartSource.setParentConfigurationId(chartSourceConfiguration.getUuid());
                chartSourceConfigurations.add(chartSourceConfiguration);
                chartSourceConfiguration.setDynamic(false);
            }
        }
        this.forceRefreshData();
    }

    /**
     * Removes whole groups: selecting a child removes its parent, and every configuration whose
     * parent is one of the affected parents is removed too. Example: selecting child c1 of A puts
     * c1 and A into toDelete, then sibling c2 is added, so A, c1 and c2 all go.
     */
    public void removeSelection() {
        List<UUID> selection = getSelectionAware().getSelection();
        ChartConfiguration configuration = getDataModelConfig().getChartConfiguration();
        Map<UUID, ChartSourceConfiguration> toDelete = new HashMap<UUID, ChartSourceConfiguration>();
        Set<ChartSourceConfiguration> parentList = new HashSet<ChartSourceConfiguration>();
        for (UUID id : selection) {
            ChartSourceConfiguration sourceConfiguration = configuration.getById(id);
            if (sourceConfiguration != null) {
                if (sourceConfiguration.hasParent()) {
                    ChartSourceConfiguration parent = sourceConfiguration.getParent();
                    parentList.add(parent);
                    toDelete.put(parent.getUuid(), parent);
                } else {
                    parentList.add(sourceConfiguration);
                }
                toDelete.put(id, sourceConfiguration);
            }
        }
        if (!parentList.isEmpty()) {
            for (ChartSourceConfiguration config : configuration.getChartSourceConfigurations()) {
                if (parentList.contains(config.getParent())) {
                    toDelete.put(config.getUuid(), config);
                }
            }
        }
        configuration.getChartSourceConfigurations().removeAll(toDelete.values());

        // Matching table rows are removed so that reInit, which builds from the rows, no longer
        // shows the deleted series.
        List<MeasureTableRow> rowData = getDataModel().getRowData();
        for (Iterator<MeasureTableRow> it = rowData.iterator(); it.hasNext();) {
            if (toDelete.containsKey(it.next().getParentConfigurationId())) {
                it.remove();
            }
        }
        // The selection is cleared before the redraw, since it may name removed configurations.
        getSelectionAware().clearSelection();
        reInit();
    }

    /**
     * Walks the nodes returned by the tree's getSubPath and reports whether any DynamicMeasureNode
     * there belongs to a selected configuration.
     */
    public boolean selectionContainsDynamicMeasure() {
        List<UUID> selection = getSelectionAware().getSelection();
        List<TreeNodeInterface> subPath = getMeasureTree().getSubPath();
        for (TreeNodeInterface treeNodeInterface : subPath) {
            if (treeNodeInterface instanceof DynamicMeasureNode) {
                DynamicMeasureNode dynNode = (DynamicMeasureNode) treeNodeInterface;
                MeasureTableRow row = (MeasureTableRow) dynNode.getData();
                if (selection.contains(row.getParentConfigurationId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both checks read flags of the ChartPortletConfig.
     */
    public boolean isAutoTimeframe() {
        return ((ChartPortletConfig) getPortletConfig()).isAutoTimeframe();
    }

    public boolean isLastValueTimeframe() {
        return ((ChartPortletConfig) getPortletConfig()).isShowLastValue();
    }

}
