/*
 * Supplies page timings to the generic time-chart renderer. A page spans from its start to start
 * plus duration. It is drawn as a user-time section, followed by a load-time section that ends at
 * the document-complete offset.
 */
package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.client.ColorManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.timechart.TimeChartRenderer;
import com.dynatrace.diagnostics.browser.server.model.Page;

import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

public abstract class PageTimeChartRenderer extends TimeChartRenderer<Page> {

	public PageTimeChartRenderer(Table table, int column) {
		super(table, column);
	}

	public PageTimeChartRenderer(Tree tree, int column) {
		super(tree, column);
	}

	@Override
	protected long getStart(Page t) {
		return t.getStart();
	}

	@Override
	protected long getEnd(Page t) {
		return t.getStart() + t.getDuration();
	}

	@Override
	protected void renderChart(Page page) {
		// The window and frame pages carry no timings, so their rows get no chart.
		if (page == Page.WINDOW || page == Page.FRAME)
			return; // n/a

		renderSection(page.getStart(), page.getStart() + page.getDuration(), ColorManager.TIME_CHART_COLORS.get(MessageConstants.TIMECHART_USERTIME));
		// Example: start 1000, duration 500, offset 300 gives user time 1000–1500 and load time
		// 1000–1300.
		renderSection(page.getStart(), page.getStart() + page.getDocumentCompleteOffset(), ColorManager.TIME_CHART_COLORS.get(MessageConstants.TIMECHART_LOADTIME));
	}
}
