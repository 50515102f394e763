/*
 * Configures a category bar chart styled as a heat chart. Bars share a flat gray default paint
 * with white outlines drawn with ChartStyle.NULL_STROKE, and both axes are hidden with zero
 * margins so the bars fill the plot. createJayFreeChart builds this plot. Before a redraw,
 * beforeRechart clears the renderer's base paint and the plot's annotations, but only when both
 * the chart and a dataset exist.
 */
package com.dynatrace.diagnostics.portlets.chart.charttypes;

import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.JayFreeChart;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import java.awt.Color;

import org.jfree.chart.ChartColor;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BarRenderer;

/**
 * Chart where data are plotted like a heatchart.
 */
public class HeatChart extends Chart<ChartSeriesDataset> {
	/** Default color for bars where no data have been set. */
	private static final ChartColor DEFAULT_BARCOLOR = new ChartColor(200, 200, 200);

	@Override
	protected JayFreeChart createJayFreeChart(ChartConfiguration chartConfiguration, ChartStyle chartStyle, ChartSeriesDataset dataset) {
		final BarRenderer barRenderer = new BarRenderer();

		// With auto-population off, the renderer does not hand out per-series colors or strokes
		// itself, so series without their own settings use the base values set below.
		barRenderer.setAutoPopulateSeriesFillPaint(false);
		barRenderer.setAutoPopulateSeriesPaint(false);
		barRenderer.setAutoPopulateSeriesOutlinePaint(false);
		barRenderer.setAutoPopulateSeriesOutlineStroke(false);

		barRenderer.setDrawBarOutline(true);
		// 8% of each category's width is shared out as gaps between the bars within it.
		barRenderer.setItemMargin(0.08);
		// Maximum bar width is a fraction of the data area's length, so 100.0 sets no practical
		// limit.
		barRenderer.setMaximumBarWidth(100.00);

		barRenderer.setBaseFillPaint(DEFAULT_BARCOLOR);
		barRenderer.setBasePaint(DEFAULT_BARCOLOR);
		barRenderer.setBaseOutlinePaint(Color.WHITE);
		barRenderer.setBaseOutlineStroke(ChartStyle.NULL_STROKE);

		CategoryAxis categoryAxis = new CategoryAxis();
		categoryAxis.setVisible(false);
		// Zero lower and upper margins on both axes remove padding at the plot edges.
		categoryAxis.setLowerMargin(0D);
		categoryAxis.setUpperMargin(0D);

		NumberAxis numberAxis = new NumberAxis();
		numberAxis.setLowerMargin(0D);
		numberAxis.setUpperMargin(0D);
		numberAxis.setVisible(false);

		CategoryPlot categoryPlot = new CategoryPlot();
		// The plot border is drawn with ChartStyle.NULL_STROKE, like the bar outlines.
		categoryPlot.setOutlineStroke(ChartStyle.NULL_STROKE);
		categoryPlot.setDataset(dataset);
		categoryPlot.setRenderer(barRenderer);
		categoryPlot.setDomainAxis(categoryAxis);
		categoryPlot.setRangeAxis(numberAxis);
		categoryPlot.setRangeCrosshairVisible(false);
		categoryPlot.setDomainGridlinesVisible(false);
		categoryPlot.setRangeGridlinesVisible(false);

		return new JayFreeChart(chartConfiguration.getTitle(), getTitleFont(chartStyle), categoryPlot, chartConfiguration.isShowLegend());
	}

	@Override
	public void beforeRechart() {
		JFreeChart jFreeChart = getJayFreeChart();
		// Nothing is done before the chart has been created.
		if (jFreeChart != null) {
			CategoryPlot plot = jFreeChart.getCategoryPlot();

			ChartSeriesDataset dataset = getDataset();
			if (dataset != null) {
				// The cast relies on the renderer being the BarRenderer installed in
				// createJayFreeChart. Its base paint is set to null here, replacing the gray
				// default given at creation.
				BarRenderer barRenderer = (BarRenderer) plot.getRenderer();
				barRenderer.setBasePaint(null);

				// Annotations are removed on every rechart so none are carried over from the
				// previous data.
				plot.clearAnnotations();
				for (int i = 0; i < dataset.getRowCount(); i++) {
					// TODO create annotations from data
				}
			}
		}
	}
}
