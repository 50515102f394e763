/*
 * Check-box action that sets the chart orientation to one fixed ChartOrientation and runs the
 * trigger; it is checked when that orientation is already the current one.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartOrientation;

import org.eclipse.jface.action.Action;

public class SetOrientationAction extends Action
{
  private ChartConfiguration config;
  private Runnable trigger;
  private ChartOrientation orientation;

  public SetOrientationAction(ChartOrientation orientation, ChartConfiguration config,
      Runnable trigger)
  {
    // Any orientation other than Horizontal gets the label "Vertical".
    super(ChartOrientation.Horizontal == orientation ? "Horizontal" : "Vertical", 2);

    setEnabled(true);
    setChecked(config.getOrientation() == orientation);

    this.config = config;
    this.trigger = trigger;
    this.orientation = orientation;
  }

  public void run()
  {
    this.config.setOrientation(this.orientation);
    this.trigger.run();
  }
}
