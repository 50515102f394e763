/*
 * Checkbox action that flips the chart-title visibility flag in the chart configuration and runs a
 * trigger callback. Its check mark starts from the current flag.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class ChartTitleVisibilityAction extends Action {

	private ChartConfiguration config;
	private Runnable trigger;
	public ChartTitleVisibilityAction(ChartConfiguration config, Runnable trigger) {
		super("Show Chart Title", IAction.AS_CHECK_BOX);

		this.config = config;
		setEnabled(true);
		setChecked(config.isShowTitle());
		this.trigger = trigger;
	}

	@Override
	public void run() {
		config.setShowTitle(!config.isShowTitle());
		trigger.run();
	}
}
