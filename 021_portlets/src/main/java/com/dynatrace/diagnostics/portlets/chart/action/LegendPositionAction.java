/*
 * Menu entry that moves the chart legend to one fixed LegendPosition and runs the trigger. It is
 * enabled only while the legend is shown, and it is checked when its position is the current one.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.LegendPosition;

import org.eclipse.jface.action.Action;

public class LegendPositionAction extends Action
{
  private ChartConfiguration config;
  private Runnable trigger;
  private LegendPosition position;

  public LegendPositionAction(ChartConfiguration config, LegendPosition position, Runnable trigger)
  {
    // Style 2 is the JFace check-box style, and the label is the position's string form.
    super(position.toString(), 2);

    this.config = config;
    this.position = position;

    setEnabled(config.isShowLegend());
    setChecked(config.getLegendPosition() == position);

    this.trigger = trigger;
  }

  public void run()
  {
    this.config.setLegendPosition(this.position);
    this.trigger.run();
  }
}
