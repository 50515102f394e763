/*
 * Check-box action that toggles split (single-series) charts in a ChartConfiguration and then
 * calls the trigger.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import org.eclipse.jface.action.Action;

public class SplitChartsAction extends Action {

	private ChartConfiguration chartConfiguration;
	private Runnable trigger;

	public SplitChartsAction(ChartConfiguration chartConfiguration, Runnable trigger) {
		super("Single Series Charts", Action.AS_CHECK_BOX);

		this.chartConfiguration = chartConfiguration;

		setEnabled(true);
		setChecked(chartConfiguration.isSplitCharts());
		this.trigger = trigger;

		//-- not support options
		if (chartConfiguration.getChartType() == ChartTypes.METER_CHART) {
			setEnabled(false);
			setChecked(true);
		} else if (chartConfiguration.getChartType() == ChartTypes.PIE_CHART
				|| chartConfiguration.getChartType() == ChartTypes.PIE_CHART_3D) {
			setEnabled(false);
			setChecked(false);		
		}

	}

	@Override
	public void run() {
		chartConfiguration.setSplitCharts(!chartConfiguration.isSplitCharts());
		trigger.run();
	}

}
