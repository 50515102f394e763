/*
 * Check-box action that switches the chart to one ChartType, checked when that type is already
 * set, and then calls the trigger.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.SplitConfig;

import org.eclipse.jface.action.Action;

public class SwitchTypeAction extends Action {

	private ChartType chartType;

	private ChartConfiguration chartConfiguration;

	private Runnable trigger;

	public SwitchTypeAction(ChartType chartType, ChartConfiguration chartConfiguration, Runnable trigger) {
		super(chartType.getName(), Action.AS_CHECK_BOX);
		this.chartType = chartType;
		this.chartConfiguration = chartConfiguration;

		setEnabled(true);
		setChecked(chartType.equals(chartConfiguration.getChartType()));
		this.trigger = trigger;
	}

	@Override
	public void run() {
		chartConfiguration.setChartType(chartType);
		
		boolean traffic = ChartTypes.TRAFFIC_LIGHT_CHART.equals(chartType);
		boolean meter = ChartTypes.METER_CHART.equals(chartType);
		
		// Meter and traffic-light charts force split charts in PerSeries mode; any other type
		// keeps the split settings it had before.
		boolean forcePerSeries = meter || traffic;
		if (forcePerSeries) {
			chartConfiguration.setSplitCharts(true);
			chartConfiguration.getSplitConfig().setSplitMode(SplitConfig.SplitMode.PerSeries);
		}
		
		trigger.run();
	}
}
