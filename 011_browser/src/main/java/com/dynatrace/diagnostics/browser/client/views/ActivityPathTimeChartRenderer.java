/*
 * Lets ActivityPath rows be drawn on a time chart: each bar starts at the path's start and lasts
 * for its running duration. Network activities are drawn phase by phase, and any other activity
 * goes through the general activity renderer.
 */
package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;

import org.eclipse.swt.widgets.Table;

public abstract class ActivityPathTimeChartRenderer extends ActivityTimeChartRenderer<ActivityPath> {

	public ActivityPathTimeChartRenderer(final Table table, final int column) {
		super(table, column);
	}

	@Override
	protected long getStart(final ActivityPath path) {
		return path.getStart();
	}

	@Override
	protected long getEnd(final ActivityPath path) {
		// Running duration includes waiting time, so the bar's end covers the waits too.
		return path.getStart() + path.getTotalRunningDuration();
	}

	@Override
	protected void renderChart(final ActivityPath data) {
		final Activity activity = data.getActivity();
		if (activity instanceof NetworkActivity) {
			final NetworkActivity request = (NetworkActivity) activity;
			renderNetworkRequest(request);
		} else {
			renderActivity(activity);
		}
	}

}
