/*
 * Check-box action that applies one DisplayRate to the selected chart sources and to their child
 * source configurations, then runs the trigger. The constructor checks it when the first selected
 * configuration's rate has the same id as this rate. run first builds a map from each parent to
 * its children, then for each selected configuration sets the rate and the override flag on it and
 * on each of its children.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.util.modern.MultiMap;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.action.Action;

public class SetRateAction extends Action
{
  private SelectionAware selectionAware;
  private ChartConfiguration config;
  private Runnable trigger;
  private DisplayRate rate;

  public SetRateAction(Runnable trigger, DisplayRate rate, SelectionAware selectionAware,
      ChartConfiguration config)
  {
    super(rate.getName(), 2);
    this.selectionAware = selectionAware;
    this.config = config;
    this.rate = rate;
    this.trigger = trigger;

    setEnabled(selectionAware.hasSelection());
    setChecked(false);
    if (selectionAware.hasSelection())
    {
      UUID selectedFirst = selectionAware.getSelectedFirst();
      ChartSourceConfiguration chartSourceConfiguration = DatasetUtils.getChartSourceConfiguration(
          config, selectedFirst);
      // Rates are compared by id rather than by object identity.
      if ((chartSourceConfiguration != null)
          && (chartSourceConfiguration.getDisplayRate().getId().equals(rate.getId())))
        setChecked(true);
    }
  }

  public void run()
  {
    if (this.selectionAware.hasSelection())
    {
      List<ChartSourceConfiguration> chartSourceConfigurations = this.config
          .getChartSourceConfigurations().getOrderedByPosition();
      // The map is built in one pass over the list, so children can be looked up for each selected
      // parent without rescanning; configurations with a null parent are never added as children.
      MultiMap<ChartSourceConfiguration, ChartSourceConfiguration> mmap = MultiMap.createDefaultHashSetMultiMap();

      for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations)
        if (chartSourceConfiguration.getParent() != null)
          mmap.put(chartSourceConfiguration.getParent(), chartSourceConfiguration);

      for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations)
      {
        ChartSource chartSource = chartSourceConfiguration.getChartSource();
        UUID chartSourceId = chartSource.getParentConfigurationId();
        if (this.selectionAware.contains(chartSourceId))
        {
          applyRate(chartSourceConfiguration);

          // A child that is itself selected is updated twice, but applyRate sets the same values
          // each time, so the result is unchanged.
          Set<ChartSourceConfiguration> children = (Set) mmap.get(chartSourceConfiguration);
          if (children != null)
            for (ChartSourceConfiguration child : children)
              applyRate(child);
        }
      }
      this.trigger.run();
    }
  }

  /**
   * Stores the rate and also marks the configuration as overriding its source; every update sets
   * both together.
   */
  private void applyRate(ChartSourceConfiguration chartSourceConfiguration)
  {
    chartSourceConfiguration.setDisplayRate(this.rate);
    chartSourceConfiguration.setOverrideSource(true);
  }
}
