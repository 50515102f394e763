/*
 * Draws a bar chart of time per API for all activities under a collection of activity nodes.
 * setModel flattens the node trees into one activity list, has ApiStatistics total durations by
 * API and merge small entries into an others API, sorts the records, and passes values, names and
 * colors to the chart painter. createContent must run first, because setModel and getControl use
 * the painter it creates. The view keeps no state: getState returns null and setState does
 * nothing.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.charts.AbstractChartPainter;
import com.dynatrace.diagnostics.browser.client.sdk.charts.ChartPainter;
import com.dynatrace.diagnostics.browser.client.sdk.charts.DynaChartPainter;
import com.dynatrace.diagnostics.browser.client.views.state.PurePathViewState;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.statistics.ApiStatistics;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BreakdownView extends DetailsView {

	AbstractChartPainter chartPainter;

	public BreakdownView(JavaScriptView parent) {
		super(parent);
	}

	@Override
	public void createContent(Display display, Shell shell, Composite parent) {
		chartPainter = new DynaChartPainter();
		chartPainter.createChart(parent, ChartPainter.ChartType.BAR);
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {
	}
	
	/**
	 * Pre-order walk that adds a node's own activities before those of its children.
	 */
	private final void populateActivityList(ActivityNode node, List<Activity> list) {
		
		list.addAll(node.getActivities());
		for (ActivityNode child : node.getChildren()) {
			populateActivityList(child, list);
		}
	}
	

	@Override
	public void setModel(Collection<ActivityNode> activities) {

		Map<String, RgbColor> colorMap = new LinkedHashMap<String, RgbColor>();
		// Passed to mergeOthers as a fraction; the chart receives it as (int)(0.03*100), which is
		// 3.
		double threshold = .03;
		List<Activity> activityList = new ArrayList<Activity>();
		for (ActivityNode node : activities) {
			populateActivityList(node, activityList);
		}
		ApiStatistics statistics = ApiStatistics.analyzeByInternalDuration(activityList, false);
		statistics.mergeOthers(parentView.getAnalysisData().getApiHost().get(
				MessageConstants.CHART_OTHERS), threshold);
		int dataSize = statistics.getData().size();
		double[] data = new double[dataSize];
		String[] names = new String[dataSize];

		int i = 0;
		// Sorts the records in place by their natural order, so the data, names and colors arrays
		// all share one order.
		Collections.sort(statistics.getData());
		for (ApiStatistics.ApiStatisticsRecord record : statistics.getData()) {
			// Durations are divided by 1000, so 2500 becomes 2.5.
			data[i] = (record.getDuration() / 1000.0);
			names[i] = record.getApi().getName();
			// Colors are keyed by API name; a repeated name keeps the color of its last record.
			colorMap.put(names[i], record.getApi().getColor());
			i++;
		}
		chartPainter.updateChart(data, names, colorMap, (int)(threshold*100));

	}

	@Override
	public void clear() {

		// Redraws the chart from an empty activity list rather than removing it.
		setModel(Collections.<ActivityNode>emptyList());
	}

	@Override
	public String getTitle() {
		return MessageConstants.PUREPATH_VIEW_BREAKDOWN;
	}

	@Override
	public String getDescription() {
		return MessageConstants.PUREPATH_VIEW_DESC_BREAKDOWN;
	}

	@Override
	public Control getControl() {
		return chartPainter.getComposite();
	}

	@Override
	public PurePathViewState.ContributorViewState getState() {
		return null;
	}

	@Override
	public void setState(PurePathViewState.DetailsViewState state) {
	}

}
