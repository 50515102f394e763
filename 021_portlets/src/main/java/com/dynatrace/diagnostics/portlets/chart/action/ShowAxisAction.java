/*
 * Check-box action that toggles showing the X or Y axis in a ChartConfiguration, chosen by the
 * Axis passed in, and then calls the trigger.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import org.eclipse.jface.action.Action;

public class ShowAxisAction extends Action {

	public static enum Axis {
		Y_AXIS, X_AXIS;
	}

	private Runnable trigger;

	private ChartConfiguration chartConfiguration;

	private Axis axis;

	public ShowAxisAction(ChartConfiguration chartConfiguration, Runnable trigger, Axis axis) {
		// Any axis other than X_AXIS gets the Y-axis label.
		super(Axis.X_AXIS == axis? "Show X-Axis" : "Show Y-Axis", Action.AS_CHECK_BOX);

		this.chartConfiguration = chartConfiguration;

		setEnabled(true);
		switch (axis) {
		case X_AXIS:
			setChecked(chartConfiguration.isShowXAxis());
			break;
		case Y_AXIS:
			setChecked(chartConfiguration.isShowYAxis());
			break;
		}

		this.trigger = trigger;
		this.axis = axis;
	}

	@Override
	public void run() {
		// Flips the flag read from the configuration, not the action's check state.
		switch (axis) {
		case X_AXIS:
			chartConfiguration.setShowXAxis(!chartConfiguration.isShowXAxis());
			break;
		case Y_AXIS:
			chartConfiguration.setShowYAxis(!chartConfiguration.isShowYAxis());
			break;
		}
		trigger.run();
	}
}
