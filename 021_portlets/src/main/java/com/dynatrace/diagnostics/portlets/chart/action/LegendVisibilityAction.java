/*
 * Check-box action that flips the chart configuration's show-legend flag and then runs the
 * supplied trigger; its checked state is read once, from the current flag, when it is constructed.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import org.eclipse.jface.action.Action;

public class LegendVisibilityAction extends Action
{
  private ChartConfiguration config;
  private Runnable trigger;

  public LegendVisibilityAction(ChartConfiguration config, Runnable trigger)
  {
    super("Show Legend", 2);
    this.config = config;

    setEnabled(true);
    setChecked(config.isShowLegend());

    this.trigger = trigger;
  }

  public void run()
  {
    this.config.setShowLegend(!this.config.isShowLegend());

    this.trigger.run();
  }
}
