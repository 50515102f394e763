/*
 * Defines how a chart painter is used: the chart is built once inside a parent composite, filled
 * through one of the updateChart overloads, cleared with reset, and reports clicks and
 * double-clicks through registered ClickListener objects.
 */
package com.dynatrace.diagnostics.browser.client.sdk.charts;

import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;

public interface ChartPainter {

	public static enum ChartType {
		BAR, STACKED_BAR, PIECHART;
	}

	/**
	 * Both callbacks do nothing by default, so a subclass overrides only the events it handles.
	 */
	public static class ClickListener {

		public void doubleClicked(String row, String category) {
		}
		public void clicked(String row, String category) {
		}

	}

	void createChart(Composite parent, ChartType type);

	void updateChart(double[] data, String[] columnnames, Map<String, RgbColor> colors, int others);

	void updateChart(double[][] data, String rowname[], List<List<String>> columnNames, Map<String, RgbColor> colors, int others);

	Composite getComposite();

	/**
	 * Reset the chart.
	 */
	void reset();

	void setContextMenu(MenuManager contextManager);

	void addClickListener(ClickListener listener);
	void removeClickListener(ClickListener listener);

	void setUnit(String s);


}
