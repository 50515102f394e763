/*
 * Check-box action that mirrors and toggles the configuration's tooltip flag, then calls the
 * trigger.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import org.eclipse.jface.action.Action;

public class ShowTooltipsAction extends Action {
	private Runnable trigger;

	private ChartConfiguration chartConfiguration;

	public ShowTooltipsAction(ChartConfiguration chartConfiguration, Runnable trigger) {
		super("Show Tooltips", Action.AS_CHECK_BOX);

		this.chartConfiguration = chartConfiguration;

		setEnabled(true);
		setChecked(chartConfiguration.isShowTooltips());
		this.trigger = trigger;
	}

	@Override
	public void run() {
		// Flips the stored flag, not the check state, before the refresh.
		chartConfiguration.setShowTooltips(!chartConfiguration.isShowTooltips());
		trigger.run();
	}
}
