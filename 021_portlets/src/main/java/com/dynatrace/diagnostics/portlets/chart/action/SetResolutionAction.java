/*
 * Check-box action that sets the chart resolution to one fixed ChartResolution and runs the
 * trigger; it is checked when the configuration's current resolution equals it.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import org.eclipse.jface.action.Action;

public class SetResolutionAction extends Action
{
  private ChartResolution resolution;
  private Runnable trigger;
  private ChartConfiguration config;

  public SetResolutionAction(ChartResolution resolution, ChartConfiguration config,
      Runnable trigger)
  {
    super(resolution.getName(), 2);
    this.config = config;
    this.resolution = resolution;

    setEnabled(true);
    // equals is called on the configuration's resolution, so that value must be non-null here.
    setChecked(config.getResolution().equals(resolution));

    this.trigger = trigger;
  }

  public void run()
  {
    this.config.setResolution(this.resolution);
    this.trigger.run();
  }
}
