/*
 * Check-box menu action for one timeframe: it is always enabled and is checked when the data
 * provider's current timeframe equals it.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

import org.eclipse.jface.action.Action;

public class SetTimeframeAction extends Action {

	private ChartPortletDataProvider dataProvider;

	private LocationIndependentTimeframe timeframe;

	private Runnable trigger;

	public SetTimeframeAction(LocationIndependentTimeframe timeframe, ChartPortletDataProvider dataProvider,
			Runnable trigger) {
		super(timeframe.getId(), Action.AS_CHECK_BOX);
		this.dataProvider = dataProvider;
		this.timeframe = timeframe;

		setEnabled(true);
		setChecked(timeframe.equals(dataProvider.getTimeframe()));
		this.trigger = trigger;
	}

	@Override
	public void run() {
		// The provider holds the timeframe, so it is set before the trigger runs and the refresh
		// reads the new value.
		this.dataProvider.setTimeframe(timeframe);
		trigger.run();
	}

}
