/*
 * Removes the selected chart sources from a chart configuration, clears the selection, and runs
 * the trigger. Enablement is set in the constructor: with exactly one selected item it depends on
 * whether that source configuration is dynamic, and otherwise on whether anything is selected.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class RemoveChartSourceAction extends AbstractAction
{
  private Runnable trigger;
  private ChartConfiguration config;
  private SelectionAware selectionAware;

  public RemoveChartSourceAction(ChartConfiguration config, SelectionAware selectionAware,
      Runnable trigger)
  {
    super("Remove Measure");
    this.config = config;
    this.trigger = trigger;
    this.selectionAware = selectionAware;
    setImage("delete.gif");

    // When the single selected UUID maps to no configuration, setEnabled is not called, so the
    // action keeps whatever enabled state AbstractAction gives it.
    if (selectionAware.getSelection().size() == 1)
    {
      UUID first = selectionAware.getSelectedFirst();
      ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(
          config, first);
      if (sourceConfiguration != null)
        setEnabled(!sourceConfiguration.isDynamic());
    }
    else
      setEnabled(selectionAware.hasSelection());
  }

  public void run()
  {
    List<ChartSourceConfiguration> chartSourceConfigurations = this.config
        .getChartSourceConfigurations().getOrderedByPosition();
    if (this.selectionAware.hasSelection())
    {
      for (Iterator<ChartSourceConfiguration> it = chartSourceConfigurations.iterator(); it
          .hasNext();)
      {
        ChartSourceConfiguration chartSourceConfiguration = it.next();
        ChartSource chartSource = chartSourceConfiguration.getChartSource();
        // Matching uses the chart source's parent configuration ID, so every source whose parent
        // is selected is removed.
        UUID chartSourceId = chartSource.getParentConfigurationId();
        if (this.selectionAware.contains(chartSourceId))
          it.remove();
      }
      // The selection is cleared before the trigger runs, so the trigger sees an empty selection.
      this.selectionAware.clearSelection();
      this.trigger.run();
    }
  }
}
