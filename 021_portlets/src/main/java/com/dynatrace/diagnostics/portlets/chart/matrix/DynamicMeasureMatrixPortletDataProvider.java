/*
 * Drives the matrix portlet's data requests from its table configuration. Each refresh resolves
 * the chart resolution and rebuilds the chart configuration's source list from the table config's
 * sources. Only the non-dynamic sources go into the request, each asking for its attached dynamic
 * measures and thresholds. Sources arriving in an AddMeasureResponse are put into both the chart
 * configuration and the table config before a forced refresh. Column styles are read and written
 * by turning a chart source id into a table column key.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix;

import com.dynatrace.diagnostics.portlets.chart.ChartDataModelConfig;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshRequest;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixTableConfig;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKey;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.ui.components.MeasurePickerMode;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.server.shared.request.AddMeasureResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Provides data model functionality for Dynamic Measure Matrix Portlet.
 */
public class DynamicMeasureMatrixPortletDataProvider extends ChartPortletDataProvider {

	public DynamicMeasureMatrixPortletDataProvider(final PortletConfig<ChartDataModelConfig> config) {
		super(config);
		// With caching off here, the isUseCache branches below are skipped unless something turns
		// it back on.
		setUseCache(false);
	}

	@Override
	public void createRefreshRequest(final PortletRequestEvent refreshEvent) {
		final ChartRefreshRequest request = (ChartRefreshRequest) createDefaultRefreshRequest();
		final DynamicMeasureMatrixDataModelConfig modelConfig = getModelConfig();
		ChartResolution resolution = modelConfig.getResolution();
		// Auto is replaced by the resolution recommended for the current timeframe's duration, so
		// the request always carries a concrete resolution.
		if (ChartResolutions.CHART_RESOLUTION_AUTO.equals(resolution))
			resolution = ChartResolutions.getRecommendedChartResolution(getTimeframe().getDuration());
		request.setChartResolution(resolution);
		request.setTimeframe(getTimeframe());
		final List<ChartSourceConfiguration> sourceConfigurations = getTableConfig().getChartSourceConfigurations();
		final List<ChartSource> sourceList = new ArrayList<ChartSource>();

		// The chart configuration's list is cleared and refilled, so after each refresh it mirrors
		// the table config's sources in the same order.
		getDataModelConfig().getChartConfiguration().getChartSourceConfigurations().clear();
		for (ChartSourceConfiguration chartSourceConfiguration : sourceConfigurations) {
			// Non-dynamic sources must carry a UmiChartSource, or the cast throws; dynamic sources
			// are not requested themselves but arrive through the fetch-all flag on their parent.
			if (!chartSourceConfiguration.isDynamic()) {
				final UmiChartSource source = (UmiChartSource) chartSourceConfiguration.getChartSource();
				source.setFetchAllAttachedDynamicMeasures(true);
				source.setFetchThreshold(true);
				sourceList.add(source);
			}
			// Every source, dynamic or not, goes back into the chart configuration, unlike the
			// request list built above.
			getDataModelConfig().getChartConfiguration().getChartSourceConfigurations().add(chartSourceConfiguration);
		}
		request.setChartSources(sourceList);
		refreshEvent.setPortletRequest(request);
		if (isUseCache())
			getCache().modifyRequest(request);
	}

	public DynamicMeasureMatrixDataModelConfig getModelConfig() {
		return (DynamicMeasureMatrixDataModelConfig) getDataModelConfig();
	}

	@Override
	public void setInitialParameters(final Object[] parameters) {
		super.setInitialParameters(parameters);
	}

	@Override
	protected DynamicMeasureMatrixDataModelConfig createDefaultDataModelConfig() {
		return new DynamicMeasureMatrixDataModelConfig();
	}



	public void setColumnStyle(final UUID pcid, final DynamicMeasureMatrixTableConfig.ColumnStyle style) {
		final ChartConfiguration chartConfiguration = getDataModelConfig().getChartConfiguration();
		// The id is resolved through the chart configuration, then mapped to the table's column
		// key; an unknown id leaves the styles unchanged.
		final ChartSourceConfiguration sourceConfiguration = chartConfiguration.getById(pcid);
		if (sourceConfiguration != null) {
			final ColumnKey key = getTableConfig().createColumnKey(sourceConfiguration);
			getTableConfig().setColumnStyle(key, style);
		}
	}

	public DynamicMeasureMatrixTableConfig.ColumnStyle getColumnStyle(final UUID pcid) {
		final ChartConfiguration chartConfiguration = getDataModelConfig().getChartConfiguration();
		final ChartSourceConfiguration sourceConfiguration = chartConfiguration.getById(pcid);
		if (sourceConfiguration != null) {
			final ColumnKey key = getTableConfig().createColumnKey(sourceConfiguration);
			return getTableConfig().getColumnStyle(key);
		} else
			return DynamicMeasureMatrixTableConfig.ColumnStyle.TEXT;
	}

	public void setColumnMode(final DynamicMeasureMatrixTableConfig.ColumnMode columnMode) {
		getTableConfig().setColumnMode(columnMode);
		// Listeners are told the current model changed, so the table can redraw in the new column
		// mode.
		fireDataModelChanged(null, getDataModel());
	}

	public DynamicMeasureMatrixTableConfig.ColumnMode getColumnMode() {
		return getTableConfig().getColumnMode();
	}

	public DynamicMeasureMatrixTableConfig getTableConfig() {
		return getModelConfig().getTableConfig();
	}

	@Override
	protected MeasurePickerMode getMeasurePickerMode() {
		// The measure picker offers measure configurations only.
		return MeasurePickerMode.MEASURE_CONFIGURATIONS_ONLY;
	}

	void deleteSourceConfiguration(final UUID parentConfigurationId){
		final List<ChartSourceConfiguration> sourceConfigurations = getTableConfig().getChartSourceConfigurations();
		for (Iterator<ChartSourceConfiguration> iter = sourceConfigurations.iterator(); iter.hasNext();) {
			final ChartSourceConfiguration next = iter.next();
			// Removes only the first table source with the given UUID and stops at once, so the
			// iterator is not advanced after the list may have changed.
			if (next.getUuid().equals(parentConfigurationId)) {
				getTableConfig().removeChartSource(next);
				break;
			}
		}
		// The refresh runs whether or not any source matched.
		refresh();
	}


	@Override
	public void notifyResponseReceived(final PortletResponseInterface portletResponse) {
		if (portletResponse instanceof AddMeasureResponse) {
			final AddMeasureResponse addMeasureResponse = (AddMeasureResponse) portletResponse;
			final List<ChartSourceConfiguration> sequenceConfigurations = addMeasureResponse.getChartSourceConfigurations();
			// A null list leaves both configurations untouched and triggers no refresh.
			if (sequenceConfigurations != null) {
				final ChartConfiguration workingChartConfiguration = getDataModelConfig().getChartConfiguration();
				// New sources go into both the chart configuration and the table config, since
				// refresh requests are later built from the table config's list.
				workingChartConfiguration.getChartSourceConfigurations().addAll(sequenceConfigurations);
				for (final ChartSourceConfiguration chartSourceConfiguration : sequenceConfigurations)
					getTableConfig().addChartSource(chartSourceConfiguration);
				if (isUseCache())
					getCache().clear();
				forceRefreshData();
			}

		} else
			super.notifyResponseReceived(portletResponse);
	}

	@Override
	public void editMonitor(MeasureChartSource source) {
		super.editMonitor(source);
	}

	@Override
	public void editMeasure(MeasureChartSource source) {
		super.editMeasure(source);
	}

}
