/*
 * Shows a ChartSeriesDataset in a TrafficLightChartPlot, which does the drawing.
 * createJayFreeChart builds a plot without data, and the dataset is handed over only in
 * beforeRechart. beforeRechart also copies the chart background to the plot and rebuilds or
 * removes the legend from the configuration. A shown legend is always a FixedWidthLegendTitle,
 * whose width follows the widest dataset string when it sits at the side. applyColorsConfig keeps
 * plot, chart and legend on the outer back color, while setBackground updates only the plot.
 */
package com.dynatrace.diagnostics.portlets.chart.charttypes;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.FixedWidthLegendTitle;
import com.dynatrace.diagnostics.portlets.chart.core.JayFreeChart;
import com.dynatrace.diagnostics.portlets.chart.core.TrafficLightChartPlot;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetGraphicsUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.LegendPosition;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.awt.Color;
import java.util.List;

import org.jfree.chart.plot.Plot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.VerticalAlignment;

/**
 * creates traffic light chart.
 */
public class TrafficLightChart extends Chart<ChartSeriesDataset> {

    @Override
    protected JayFreeChart createJayFreeChart(
            ChartConfiguration chartConfiguration, ChartStyle chartStyle,
            ChartSeriesDataset dataset) {
        // The plot has no dataset until beforeRechart runs.
        TrafficLightChartPlot plot = new TrafficLightChartPlot();

        // create chart
        return new JayFreeChart(chartConfiguration.getTitle(), getTitleFont(chartStyle), plot, chartConfiguration.isShowLegend());
    }

    /**
     * Empty override: the base class's configuration handling is not run for this chart, and
     * legend settings are applied in adaptLegend instead.
     */
    @Override
    protected void applyChartConfiguration() {
    }

    /**
     * Hands the current dataset to the plot and adapts the legend
     * before every rechart.
     */
    public void beforeRechart() {
        // get reference to datasets
        JayFreeChart chart = getJayFreeChart();
        if(chart == null)
            return;

        TrafficLightChartPlot plot = (TrafficLightChartPlot)chart.getPlot();
        ChartSeriesDataset dataset = getDataset();
        if (plot == null || dataset == null)
        	return;
        
        // Done on every rechart, so the plot follows background changes made to the chart since
        // the last one.
        plot.setBackgroundPaint(chart.getBackgroundPaint());
        plot.setDataset(dataset);

        // The configuration is read again on each call, so toggling the legend or moving it takes
        // effect on the next rechart.
        adaptLegend(chart, plot, getChartConfiguration(), dataset);
    }

    /**
     * assigns specified colors to plot parts
     * @param colorsConfig color configuration
     */
    public void applyColorsConfig(ChartColorsConfig colorsConfig) {
        JayFreeChart jayFreeChart = getJayFreeChart();
        if (jayFreeChart == null)
            return;

        // set colors to chart
        Plot plot = jayFreeChart.getPlot();
        if (plot == null) return;

        // set color only if it has been specified
        RgbColor rgbOuterColor = colorsConfig.getColor(ChartColorsConfig.ChartColor.OUTER_BACK_COLOR);
        if (rgbOuterColor != null) {
            Color outerColor = ColorUtils.rgbColorToAwtColor(rgbOuterColor);
            plot.setBackgroundPaint(outerColor);
            jayFreeChart.setBackgroundPaint(outerColor);
            // The legend, if present, also takes the outer color, the same way adaptLegend copies
            // the chart background to it.
            LegendTitle legend = jayFreeChart.getLegend();
			if (legend != null)
				legend.setBackgroundPaint(outerColor);
        }
    }

    private void adaptLegend(JayFreeChart jayFreeChart, Plot plot, ChartConfiguration config, ChartSeriesDataset dataset)
    {
    	LegendTitle legend = jayFreeChart.getLegend();
    	if (config.isShowLegend())
        {
			// A null legend or one of another type is replaced. Clearing the subtitles also
			// discards every other subtitle, leaving the new legend as the only one.
			if (legend == null || !(legend instanceof FixedWidthLegendTitle))
			{
				legend = new FixedWidthLegendTitle(plot);			
	
				List subtitles = jayFreeChart.getSubtitles();
				subtitles.clear();
				subtitles.add(legend);
				jayFreeChart.setSubtitles(subtitles);
			}
			
			legend.setItemFont(ChartStyle.LEGEND_FONT);

			// The configured position is converted to a JFreeChart edge, which drives both the
			// margin and the width rule below.
			LegendPosition legendPosition = getChartConfiguration().getLegendPosition();
			RectangleEdge position = convertLegendPosition(legendPosition);
			RectangleInsets margin = getLegendMarginForEdge(position);
			legend.setMargin(margin);
            legend.setPosition(position);
            legend.setHorizontalAlignment(HorizontalAlignment.CENTER);
            legend.setVerticalAlignment(VerticalAlignment.CENTER);

            // no borders for the legend
            legend.setBorder(0.0, 0.0, 0.0, 0.0);

			// for legend we use same background as for chart itself
			legend.setBackgroundPaint(jayFreeChart.getBackgroundPaint());

			// -1 stays as the width for top and bottom positions; only side legends get a measured
			// width.
			double maxWidth = -1;
			if (RectangleEdge.LEFT == position || RectangleEdge.RIGHT == position)
			{
				// fix the legend width to the widest item text plus some space;
				// longer texts get clipped
				maxWidth = DatasetGraphicsUtils.getMaxStringWidth(dataset, legend.getItemFont()) + 10;
			}
			// legend is always fixed width legend
			((FixedWidthLegendTitle)legend).setWidth(maxWidth);
		}
		else if (legend != null)
		{
			// Hiding the legend removes an existing one; a later rechart with the legend on builds
			// a new FixedWidthLegendTitle.
			jayFreeChart.removeLegend();
		}
	}

	/**
	 * Puts a 5-unit gap only between a top or bottom legend and the plot: BOTTOM gives a top inset
	 * and TOP a bottom inset. LEFT, RIGHT and any other edge get all-zero insets.
	 */
	protected RectangleInsets getLegendMarginForEdge(RectangleEdge edge)
	{
		double top = 0;
		double bottom = 0;
		double left = 0;
		double right = 0;
		if (RectangleEdge.BOTTOM == edge)
			top = 5;
		else if (RectangleEdge.TOP == edge)
			bottom = 5;
		else if (RectangleEdge.LEFT == edge)
			right = 0;
		else if (RectangleEdge.RIGHT == edge)
			left = 0;
		return new RectangleInsets(top, left, bottom, right);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		JayFreeChart jayFreeChart = getJayFreeChart();
		if (jayFreeChart != null)
			{
			// Only the plot background follows here; the legend is not touched.
			Plot plot = jayFreeChart.getPlot();
			if (plot != null)
				plot.setBackgroundPaint(color);
		}
	}

}
