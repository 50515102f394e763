/*
 * Check-box action that flips the configuration's logarithmic axis flag, read and written through
 * isLogXAxis and setLogXAxis, and then runs the trigger; its checked state comes from that flag
 * when it is constructed.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import org.eclipse.jface.action.Action;

public class SetLogAxisAction extends Action
{
  private Runnable trigger;
  private ChartConfiguration config;

  public SetLogAxisAction(ChartConfiguration config, Runnable trigger)
  {
    super("Logarithmic Y-Axis", 2);
    this.config = config;

    setEnabled(true);
    setChecked(config.isLogXAxis());

    this.trigger = trigger;
  }

  public void run()
  {
    this.config.setLogXAxis(!this.config.isLogXAxis());
    this.trigger.run();
  }
}
