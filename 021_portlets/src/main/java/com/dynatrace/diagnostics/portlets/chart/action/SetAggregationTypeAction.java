/*
 * Check-box action for one AggregationType, applied to the selected measure sources. The
 * constructor enables it only when there is a selection, and checks it when the first selected
 * source is a measure that already uses this aggregation. run assigns the aggregation to every
 * selected measure source, matched by parent configuration ID, leaves non-measure sources
 * untouched, and then runs the trigger.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;

import java.util.List;
import java.util.UUID;

import org.eclipse.jface.action.Action;

public class SetAggregationTypeAction extends Action
{
  private SelectionAware selectionAware;
  private ChartConfiguration config;
  private AggregationType aggregationType;
  private Runnable trigger;

  public SetAggregationTypeAction(SelectionAware selectionAware, ChartConfiguration config,
      AggregationType aggregationType, Runnable trigger)
  {
    // The label is the aggregation type's name, and style 2 makes this a JFace check box, so a
    // menu can hold one instance per aggregation.
    super(aggregationType.getName(), 2);
    this.selectionAware = selectionAware;
    this.config = config;
    this.aggregationType = aggregationType;
    this.trigger = trigger;

    setEnabled(selectionAware.hasSelection());
    // Unchecked by default; only the first selected source is inspected, so a multi-selection with
    // mixed aggregations shows the state of the first.
    setChecked(false);
    if (selectionAware.hasSelection())
    {
      UUID selectedFirst = selectionAware.getSelectedFirst();
      ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(
          config, selectedFirst);
      if (sourceConfiguration != null)
      {
        ChartSource chartSource = sourceConfiguration.getChartSource();
        if (ChartSourceType.MEASURE == chartSource.getChartSourceType())
        {
          UmiChartSource umiSource = (UmiChartSource) chartSource;
          if (aggregationType.equals(umiSource.getAggregationType()))
            setChecked(true);
        }
      }
    }
  }

  public void run()
  {
    List<ChartSourceConfiguration> chartSourceConfigurations = this.config
        .getChartSourceConfigurations().getOrderedByPosition();
    if (this.selectionAware.hasSelection())
    {
      for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations)
      {
        ChartSource chartSource = chartSourceConfiguration.getChartSource();
        UUID chartSourceId = chartSource.getParentConfigurationId();
        // Both conditions must hold before the cast below, so non-measure sources never reach the
        // cast to UmiChartSource.
        if ((this.selectionAware.contains(chartSourceId))
            && (ChartSourceType.MEASURE == chartSource.getChartSourceType()))
        {
          UmiChartSource umiSource = (UmiChartSource) chartSource;
          umiSource.setAggregationType(this.aggregationType);
        }
      }
      this.trigger.run();
    }
  }
}
