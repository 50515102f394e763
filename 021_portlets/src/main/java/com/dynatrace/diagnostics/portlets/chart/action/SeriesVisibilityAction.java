/*
 * Check-box action that shows or hides the selected chart series. The constructor finds the first
 * selected source by its index in position order and stores its visibility in visibleState. run
 * sets every selected source to the opposite of that stored value, so all selected series end up
 * in the same state whatever their own visibility was.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;

import java.util.List;
import java.util.UUID;

import org.eclipse.jface.action.Action;

public class SeriesVisibilityAction extends Action
{
  private Runnable trigger;
  /**
   * Configuration of the first selected source; it is set only when the looked-up index is in
   * range.
   */
  private ChartSourceConfiguration sourceConfiguration;
  private SelectionAware selectionAware;
  private ChartConfiguration config;
  /**
   * Visibility of the first selected source at construction time; it stays false if no source was
   * found, so run would then make the selection visible.
   */
  private boolean visibleState;

  public SeriesVisibilityAction(ChartConfiguration config, SelectionAware selectionAware,
      Runnable trigger)
  {
    super("Visible", 2);
    this.trigger = trigger;
    this.selectionAware = selectionAware;
    this.config = config;

    setEnabled(true);
    if (selectionAware.hasSelection())
    {
      UUID selectedFirst = selectionAware.getSelectedFirst();
      int idx = DatasetUtils.getChartSourceIdx(config, selectedFirst);
      // Guards against a negative not-found index and against an index past the end; with 3
      // sources, idx 3 is skipped and the box stays unchecked.
      if ((idx >= 0) && (config.getChartSourceConfigurations().size() > idx))
      {
        this.sourceConfiguration = (config
            .getChartSourceConfigurations().getOrderedByPosition().get(idx));
        this.visibleState = this.sourceConfiguration.isVisible();
        setChecked(this.visibleState);
      }
    }
  }

  public void run()
  {
    if (this.selectionAware.hasSelection())
    {
      List<ChartSourceConfiguration> chartSourceConfigurations = this.config
          .getChartSourceConfigurations().getOrderedByPosition();
      for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations)
      {
        ChartSource chartSource = chartSourceConfiguration.getChartSource();
        UUID chartSourceId = chartSource.getParentConfigurationId();
        if (this.selectionAware.contains(chartSourceId))
          chartSourceConfiguration.setVisible(!this.visibleState);
      }
      this.trigger.run();
    }
  }
}
