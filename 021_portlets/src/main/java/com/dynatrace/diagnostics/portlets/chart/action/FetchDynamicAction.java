/*
 * Toggle action that flips whether the selected measure sources fetch all of their attached
 * dynamic measures. The constructor derives the checked and enabled state from the first selected
 * source only. run flips the flag on every selected measure source independently and then runs the
 * supplied trigger.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;

import java.util.List;
import java.util.UUID;

public class FetchDynamicAction extends AbstractAction
{
  /**
   * Callback run after the configuration has been changed.
   */
  private Runnable trigger;
  private ChartConfiguration config;
  private SelectionAware selectionAware;

  public FetchDynamicAction(ChartConfiguration config, SelectionAware selectionAware,
      Runnable trigger)
  {
    super("Show Dynamic Measures", 2);
    setImage("agents.gif");
    this.config = config;
    this.trigger = trigger;
    this.selectionAware = selectionAware;

    boolean checked = false;
    // With no selection the action stays disabled and unchecked. If the first selected UUID maps
    // to a measure source, enabled depends only on whether that source is a dynamic measure, and
    // checked mirrors its fetch flag. For a non-measure or unknown first source, enabled stays
    // true.
    boolean enabled = selectionAware.hasSelection();
    if (selectionAware.hasSelection())
    {
      UUID first = selectionAware.getSelectedFirst();
      ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(
          config, first);
      if (sourceConfiguration != null)
      {
        ChartSource chartSource = sourceConfiguration.getChartSource();
        if (ChartSourceType.MEASURE == chartSource.getChartSourceType())
        {
          UmiChartSource umiSource = (UmiChartSource) chartSource;
          checked = umiSource.fetchAllAttachedDynamicMeasures();
          enabled = !umiSource.getLightweightUniqueMeasureIdentifier().isDynamicMeasure();
        }
      }
    }
    setChecked(checked);
    setEnabled(enabled);
  }

  public void run()
  {
    if (this.selectionAware.hasSelection())
    {
      List<ChartSourceConfiguration> sourceConfigurations = this.config
          .getChartSourceConfigurations().getOrderedByPosition();
      for (ChartSourceConfiguration chartSourceConfiguration : sourceConfigurations)
      {
        ChartSource chartSource = chartSourceConfiguration.getChartSource();
        // Sources are matched by their parent configuration ID, and each match flips its own flag,
        // so in a mixed selection some sources may turn on while others turn off.
        if ((this.selectionAware.contains(chartSource.getParentConfigurationId()))
            && (ChartSourceType.MEASURE == chartSource.getChartSourceType()))
        {
          UmiChartSource umiSource = (UmiChartSource) chartSource;
          umiSource.setFetchAllAttachedDynamicMeasures(!umiSource
              .fetchAllAttachedDynamicMeasures());
        }
      }

      // The trigger runs only when something was selected.
      this.trigger.run();
    }
  }
}
