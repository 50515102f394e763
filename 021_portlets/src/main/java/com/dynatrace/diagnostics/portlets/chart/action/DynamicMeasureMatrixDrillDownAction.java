/*
 * Builds the initial data for a drill-down line-chart portlet from the current chart's
 * configuration, keeping only the selected measure sources that are not dynamic measures.
 * applyInitialData copies the data provider's chart configuration into a new ChartConfiguration,
 * switches the copy to a line chart, and filters the copy's source container in place. Each kept
 * measure is set to fetch its threshold and all attached dynamic measures, and a measure using
 * PCT100 aggregation is replaced by an equivalent source using AVG. The filtered copy is passed as
 * the only element of the request's initial data array.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.server.shared.ChartSourceConfigurationContainer;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class DynamicMeasureMatrixDrillDownAction extends DrillDownAction
{
  /**
   * Supplies the UUIDs of the chart source configurations the user selected; it is read once per
   * drill-down.
   */
  private SelectionAware selectionAware;

  public DynamicMeasureMatrixDrillDownAction(PortletTypeInterface portletType,
      ChartPortletDataProvider dataProvider, SessionReference sessionReference,
      SelectionAware selectionAware)
  {
    super(portletType, dataProvider, sessionReference);
    this.selectionAware = selectionAware;
  }

  /**
   * The result depends on the selection at call time, so an empty selection yields a line-chart
   * configuration with no sources.
   */
  protected void applyInitialData(AddPortletToDashboardRequest request)
  {
    List<UUID> selection = this.selectionAware.getSelection();
    ChartConfiguration chartConfiguration = this.dataProvider
        .getDataModelConfig().getChartConfiguration();
    // The chart type and source list are changed on this copy; whether nested sources are shared
    // with the original depends on copyStateFrom.
    ChartConfiguration clone = new ChartConfiguration();
    clone.copyStateFrom(chartConfiguration);
    clone.setChartType(ChartTypes.LINE_CHART);
    ChartSourceConfigurationContainer chartSourceConfigurations = clone.getChartSourceConfigurations();
    // Kept configurations are collected here because the container is still being iterated; it is
    // cleared and refilled after the loop.
    List<ChartSourceConfiguration> chartSourceConfigurationsClone = new ArrayList();
    for (Iterator<ChartSourceConfiguration> it = chartSourceConfigurations.iterator(); it
        .hasNext();)
    {
      ChartSourceConfiguration chartSourceConfiguration = it.next();

      ChartSource chartSource = chartSourceConfiguration.getChartSource();
      // Sources of any type other than MEASURE never reach the kept list, so they are dropped.
      if (ChartSourceType.MEASURE == chartSource.getChartSourceType())
      {
        UmiChartSource measureSource = (UmiChartSource) chartSource;
        // Sources that are themselves dynamic measures are skipped, and selection is tested
        // against the configuration's own UUID.
        if (!measureSource.getLightweightUniqueMeasureIdentifier().isDynamicMeasure())
          if (selection.contains(chartSourceConfiguration.getUuid()))
          {
            measureSource.setFetchThreshold(true);
            measureSource.setFetchAllAttachedDynamicMeasures(true);
            AggregationType aggregationType = measureSource.getAggregationType();
            // The PCT100 source is rebuilt with the same fields except AVG aggregation, and the
            // two fetch flags set above are copied so the replacement keeps them.
            if (AggregationTypes.PCT100.equals(aggregationType))
            {
              UmiChartSource umiSource = new UmiChartSource(measureSource.getLightweightUniqueMeasureIdentifier(),
                  measureSource.getName(), measureSource.getRgbColor(),
                  measureSource.getDisplayUnit(), measureSource.getDisplayRate(),
                  measureSource.isRateSupported(), AggregationTypes.AVG,
                  measureSource.getParentConfigurationId(), measureSource.getSessionReference(),
                  measureSource.getMeasureType());
              umiSource.setFetchThreshold(measureSource.fetchThreshold());
              umiSource.setFetchAllAttachedDynamicMeasures(measureSource
                  .fetchAllAttachedDynamicMeasures());
              chartSourceConfiguration.setChartSource(umiSource);
            }
            chartSourceConfigurationsClone.add(chartSourceConfiguration);
          }
      }
    }
    // The container is replaced only after the loop, so it is never modified while being iterated;
    // kept entries follow its iteration order.
    chartSourceConfigurations.clear();
    chartSourceConfigurations.addAll(chartSourceConfigurationsClone);

    Object[] initialData = { clone };
    request.setInitialData(initialData);
  }
}
