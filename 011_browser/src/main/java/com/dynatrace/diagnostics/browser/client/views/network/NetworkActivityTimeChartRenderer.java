/*
 * Adapts the generic activity time chart to network activities: each bar spans from an activity's
 * start to start plus its total running duration, and drawing goes to renderNetworkRequest.
 */
package com.dynatrace.diagnostics.browser.client.views.network;

import com.dynatrace.diagnostics.browser.client.views.ActivityTimeChartRenderer;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;

import org.eclipse.swt.widgets.Table;

public abstract class NetworkActivityTimeChartRenderer extends
		ActivityTimeChartRenderer<NetworkActivity> {

	public NetworkActivityTimeChartRenderer(Table table, int timeChartColumn) {
		super(table, timeChartColumn);
	}

	protected long getStart(NetworkActivity t) {
		return t.getStart();
	}

	protected long getEnd(NetworkActivity t) {
		// Example: start 100 with a total running duration of 40 gives an end of 140.
		return t.getStart() + t.getTotalRunningDuration();
	}

	@Override
	protected void renderChart(NetworkActivity activity) {
		renderNetworkRequest(activity);
	}
}
