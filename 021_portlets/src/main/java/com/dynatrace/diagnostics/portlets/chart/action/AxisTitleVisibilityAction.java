/*
 * Checkbox action that toggles axis-title visibility on the chart configuration and then runs a
 * trigger callback. Its check mark mirrors the Y-axis flag.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class AxisTitleVisibilityAction extends Action {

	private ChartConfiguration config;
	private Runnable trigger;
	public AxisTitleVisibilityAction(ChartConfiguration config, Runnable trigger) {
		super("Show Axis Title", IAction.AS_CHECK_BOX);

		this.config = config;
		setEnabled(true);
		setChecked(config.isShowYAxisTitle());
		this.trigger = trigger;
	}

	@Override
	public void run() {
		config.setShowYAxisTitle(!config.isShowYAxisTitle());
		// The X flag copies the new Y flag, so both end up equal. For example, Y false and X true
		// both become true.
		config.setShowXAxisTitle(config.isShowYAxisTitle());
		trigger.run();
	}
}
