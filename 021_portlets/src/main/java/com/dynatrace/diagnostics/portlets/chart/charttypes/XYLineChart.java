/*
 * Builds and maintains a JFreeChart XY plot for time-series and percentile data.
 * createJayFreeChart picks a renderer and both axes from the configured chart type and wires them
 * into a plot with a resettable drawing supplier. applyChartConfiguration later swaps the renderer
 * and axes only when the type or the log flag changes, and it re-applies legend framing and
 * orientation. beforeRechart must follow each data update: it resets colours, clears old markers,
 * fits the axis ranges, restyles each series and re-adds annotations. setForeground and
 * applyColorsConfig recolour the existing plot in place.
 */
package com.dynatrace.diagnostics.portlets.chart.charttypes;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.JayFreeChart;
import com.dynatrace.diagnostics.portlets.chart.core.XYChartDrawingSupplier;
import com.dynatrace.diagnostics.portlets.chart.core.XYStepAndGapRenderer;
import com.dynatrace.diagnostics.portlets.chart.core.patched.DateAxisExt;
import com.dynatrace.diagnostics.portlets.chart.core.patched.NullEntityXYLineAndShapeRenderer;
import com.dynatrace.diagnostics.portlets.chart.core.patched.NumberAxisExt;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartOrientation;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockFrame;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer2;
import org.jfree.chart.renderer.xy.StackedXYBarRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;

/**
 * Implementation of XY line based chart. This class can recharge chart with the same style.
 */
public class XYLineChart extends Chart<ChartSeriesDataset> {

    /**
     * Chart type the current renderer and axes were built for; applyChartConfiguration compares it
     * with the configuration to decide whether a rebuild is needed.
     */
    private ChartType chartType;
    /**
     * Log flag the current range axis was built with. createJayFreeChart never sets it, so it
     * stays false until the first applyChartConfiguration, and a configuration with the flag on
     * triggers a rebuild there.
     */
    private boolean logXAxis;
    /**
     * Created in createJayFreeChart and reset at the start of every beforeRechart, so that method
     * relies on the chart having been created first.
     */
    private XYChartDrawingSupplier drawingSupplier;

    /**
     * Builds the renderer and the axes from the configured chart type, then assembles the plot.
     * The orientation chosen in createChartPlot is replaced with vertical here, and
     * applyChartConfiguration sets it again later.
     */
    @Override
    protected JayFreeChart createJayFreeChart(ChartConfiguration chartConfiguration, ChartStyle chartStyle, ChartSeriesDataset
            dataset) {
        chartType = chartConfiguration.getChartType();
        XYItemRenderer seriesRenderer = createSeriesRenderer(chartType);
        ValueAxis xAxis = createXAxis(chartConfiguration.getChartType());
        ValueAxis yAxis = createYAxis(chartConfiguration);
        XYPlot plot = createChartPlot(dataset, xAxis, yAxis, seriesRenderer, chartConfiguration.getOrientation());
        plot.setBackgroundPaint(Color.white);
        plot.setOrientation(PlotOrientation.VERTICAL);
        drawingSupplier = new XYChartDrawingSupplier();
        plot.setDrawingSupplier(drawingSupplier);

        return new JayFreeChart(chartConfiguration.getTitle(), getTitleFont(chartStyle), plot, false);
    }

    /**
     * Maps a Horizontal configuration to a horizontal plot and any other value, including null, to
     * vertical.
     */
    private XYPlot createChartPlot(XYDataset dataset, ValueAxis xAxis, ValueAxis yAxis, XYItemRenderer renderer,
                                   ChartOrientation orientation) {
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        plot.setOrientation(ChartOrientation.Horizontal == orientation ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL);
        return plot;
    }

    /**
     * Chooses the renderer with identity comparison against the ChartTypes constants, and any
     * unmatched type falls back to a plain line-and-shape renderer. Bar renderers get a margin of
     * 0.2, which in JFreeChart trims each bar's width by 20%. The step renderer's interval is not
     * known here, so adaptSeries sets it from the dataset resolution.
     */
    private XYItemRenderer createSeriesRenderer(ChartType chartType) {

        XYItemRenderer renderer = null;

        if (chartType == ChartTypes.LINE_CHART) { // Line
            final XYLineAndShapeRenderer lineRenderer = new NullEntityXYLineAndShapeRenderer(true, true);
            renderer = lineRenderer;
        } else if (chartType == ChartTypes.PERCENTILE_CHART) { // Percentile
            renderer = new NullEntityXYLineAndShapeRenderer(true, false);
        } else if (chartType == ChartTypes.AREA_CHART) { // Area
            final XYAreaRenderer areaRenderer = new XYAreaRenderer(XYAreaRenderer.AREA);
            areaRenderer.setOutline(true);
            renderer = areaRenderer;
        } else if (chartType == ChartTypes.CLUSTERED_BAR_CHART) { // Clustered Bar
            final ClusteredXYBarRenderer clusteredBarRenderer = new ClusteredXYBarRenderer();
            clusteredBarRenderer.setMargin(0.2);
            renderer = clusteredBarRenderer;
        } else if (chartType == ChartTypes.STACKED_BAR_CHART) { // Stacked Bar
            final StackedXYBarRenderer stackedBarRenderer = new StackedXYBarRenderer();
            stackedBarRenderer.setMargin(0.2);
            renderer = stackedBarRenderer;
        } else if (chartType == ChartTypes.STACKED_PCT_BAR_CHART) { // 100% Stacked Bar
            final StackedXYBarRenderer stackedPctBarRenderer = new StackedXYBarRenderer();
            stackedPctBarRenderer.setMargin(0.2);
            stackedPctBarRenderer.setRenderAsPercentages(true);
            renderer = stackedPctBarRenderer;
        } else if (chartType == ChartTypes.STACKED_AREA_CHART) { // Stacked Area
            final StackedXYAreaRenderer2 stackedAreaRenderer = new StackedXYAreaRenderer2();
            stackedAreaRenderer.setOutline(true);
            renderer = stackedAreaRenderer;
        } else if (chartType == ChartTypes.STEP_CHART) {
            final XYStepAndGapRenderer treppenRenderer = new XYStepAndGapRenderer(true, false);
            // setting each line to have a step shape
            renderer = treppenRenderer;
        } else {
            renderer = new XYLineAndShapeRenderer(true, true);
        }
        return renderer;
    }

    /**
     * Zooming is refused before initialisation and always refused for percentile charts.
     */
    @Override
    public boolean supportsZooming() {
        if (isInitialized()) {
            ChartType type = this.getChartConfiguration().getChartType();
            return !ChartTypes.PERCENTILE_CHART.equals(type);
        }
        return false;
    }

    /**
     * Percentile charts get a plain numeric x axis and every other type gets a date axis. The zero
     * margins let the data touch both edges.
     */
    private ValueAxis createXAxis(ChartType chartType) {
        ValueAxis axis;
        if (chartType.equals(ChartTypes.PERCENTILE_CHART)) {
            axis = new NumberAxis();
        } else {
            axis = new DateAxisExt();
        }

        axis.setAutoRange(true);
        axis.setLowerMargin(0.0);
        axis.setUpperMargin(0.0);
        return axis;
    }

    /**
     * The configuration's isLogXAxis flag selects the logarithmic range axis. Negatives are
     * allowed on that axis, so negative values do not make it fail. The 5% upper margin leaves
     * headroom above the highest value while the axis auto-ranges.
     */
    private ValueAxis createYAxis(ChartConfiguration config) {
        ValueAxis axis;
        if (config.isLogXAxis()) {
            LogarithmicAxis logAxis = new LogarithmicAxis("");
            logAxis.setAllowNegativesFlag(true);
            axis = logAxis;
        } else {
            axis = new NumberAxisExt();
        }
        axis.setLowerMargin(0.0);
        axis.setUpperMargin(0.05);
        axis.setAutoRange(true);
        return axis;
    }

    /**
     * Re-applies configuration-dependent settings to an existing plot and does nothing to the plot
     * if the chart or plot is missing. super runs last in all cases.
     */
    @Override
    protected void applyChartConfiguration() {

        JayFreeChart jayFreeChart = getJayFreeChart();
        if (null != jayFreeChart) {
            XYPlot plot = jayFreeChart.getXYPlot();

            if (null != plot) {
                ChartConfiguration config = getChartConfiguration();
                ChartType chartType = config.getChartType();
                boolean logXAxis = config.isLogXAxis();

                LegendTitle legend = jayFreeChart.getLegend();
                if (null != legend) {

                    // A framed legend is used only when there are two or more series; with one
                    // series or none, the border is removed.
                    if (getDataset().getChartSeries().size() > 1) {
                        RectangleInsets insets = new RectangleInsets();
                        BlockFrame frame = new LineBorder(Color.gray.brighter(), new BasicStroke(1.0f), insets);
                        legend.setFrame(frame);
                    } else {
                        legend.setBorder(0, 0, 0, 0);
                    }
                }

                // A new renderer and new axes are built only when the type or log flag changed.
                // Rebuilding discards per-series paints and any axis colours set earlier, so these
                // return only after the next beforeRechart and colour calls.
                if (!this.chartType.equals(chartType) || this.logXAxis != logXAxis) {
                    XYItemRenderer renderer = createSeriesRenderer(chartType);
                    plot.setRenderer(renderer);

                    ValueAxis xAxis = createXAxis(chartType);
                    plot.setDomainAxis(xAxis);

                    ValueAxis yAxis = createYAxis(config);
                    plot.setRangeAxis(yAxis);
                }

                this.chartType = chartType;
                this.logXAxis = logXAxis;

                // The mapping is inverted relative to createChartPlot. A Horizontal configuration
                // gives PlotOrientation.VERTICAL, which in JFreeChart lays the domain axis
                // horizontally.
                ChartOrientation orientation = config.getOrientation();
                // we switch orientation here
                plot.setOrientation(ChartOrientation.Horizontal == orientation ? PlotOrientation.VERTICAL :
                        PlotOrientation.HORIZONTAL);
            }

        }
        super.applyChartConfiguration();
    }

    /**
     * Prepares the plot for new data. The drawing supplier is reset first so series colours are
     * handed out from the start again. Markers and annotations are cleared so they do not pile up
     * across recharts. Ranges are fitted before the domain length is read for the day-annotation
     * check.
     */
    @Override
    public synchronized void beforeRechart() {
        JayFreeChart chart = getJayFreeChart();
        if (chart != null) {
            XYPlot plot = chart.getXYPlot();
            ChartConfiguration chartConfig = getChartConfiguration();
            if (plot != null) {
                drawingSupplier.reset();
                plot.clearDomainMarkers();
                plot.clearAnnotations();
                ChartSeriesDataset dataset = getDataset();
                adaptRanges(plot, dataset);
                adaptSeries(plot, chartConfig, dataset);
                Range domainRange = plot.getDomainAxis().getRange();
                // if the range is at most a week add annotations
                if (domainRange.getLength() <= 6.048E08) {
                    XYLineChartAnnotations.addDayAnnotations(plot);
                }
                // add thresholds as annotations
                XYLineChartAnnotations.addThresholds(plot, chartConfig, dataset);

                // Out-of-range annotations are added for every chart type except 100% stacked
                // bars.
                if (!ChartTypes.STACKED_PCT_BAR_CHART.equals(chartConfig.getChartType())) {
                    // for series out of range add annotation
                    XYLineChartAnnotations.addSeriesOutOfRangeAnnotations(plot, dataset);
                }
            }
        }
    }

    /**
     * Update range values for already created chart, to show it as the dataset range suggests. We always show the whole original
     * range of the dataset.
     *
     * @param plot    The chart plot to apply ranges on.
     * @param dataset The data to take ranges from.
     */
    private void adaptRanges(XYPlot plot, ChartSeriesDataset dataset) {
        // A null bound leaves that axis as it was. In JFreeChart, setting a range explicitly turns
        // auto-range off, so the fitted range stays until the next call. Every domain axis gets
        // the same bounds, while only the primary range axis is set.
        Range rangeBounds = dataset.getRangeBounds(false);
        if (rangeBounds != null) {
            plot.getRangeAxis().setRange(rangeBounds);
        }
        Range domainBounds = dataset.getDomainBounds(false);
        if (domainBounds != null) {
            for (int i = 0; i < plot.getDomainAxisCount(); i++) {
                ValueAxis domainAxis = plot.getDomainAxis(i);
                domainAxis.setRange(domainBounds);
            }
        }
    }

    /**
     * Gridlines are always light gray whatever colour is passed. The colour goes to the primary
     * range axis and to every domain axis. Without a chart or with a non-XY plot, only super runs.
     */
    @Override
    public void setForeground(Color color) {
        JayFreeChart jayFreeChart = getJayFreeChart();
        Plot plot = jayFreeChart != null ? jayFreeChart.getPlot() : null;
        if (plot instanceof XYPlot) {
            XYPlot xyPlot = (XYPlot) plot;
            xyPlot.setDomainGridlinePaint(Color.LIGHT_GRAY);
            xyPlot.setRangeGridlinePaint(Color.LIGHT_GRAY);
            xyPlot.getRangeAxis().setTickLabelPaint(color);
            xyPlot.getRangeAxis().setAxisLinePaint(color);
            xyPlot.getRangeAxis().setLabelPaint(color);
            xyPlot.getRangeAxis().setTickMarkPaint(color);

            for (int i = 0; i < xyPlot.getDomainAxisCount(); i++) {
                xyPlot.getDomainAxis(i).setLabelPaint(color);
                xyPlot.getDomainAxis(i).setAxisLinePaint(color);
                xyPlot.getDomainAxis(i).setTickLabelPaint(color);
                xyPlot.getDomainAxis(i).setTickMarkPaint(color);
            }
        }
        super.setForeground(color);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
    }

    /**
     * Styles each series by index from the dataset and sets the axis titles. The step interval is
     * assigned inside the loop, so it is set only when at least one series exists.
     */
    private void adaptSeries(XYPlot plot, ChartConfiguration chartConfig, ChartSeriesDataset dataset) {

        XYItemRenderer renderer = plot.getRenderer();
        int seriesCount = dataset.getSeriesCount();
        final ChartType chartType = getChartConfiguration().getChartType();
        for (int i = 0; i < seriesCount; i++) {
            SourceKey key = dataset.getSourceKey(i);

            if (renderer instanceof XYStepAndGapRenderer) {
                XYStepAndGapRenderer treppe = (XYStepAndGapRenderer) renderer;
                treppe.setInterval(dataset.getResolution().getIntervalDurationInMillis());
            }

            Paint paint = dataset.getPaint(key);
            if (paint != null) {
                // The paint is cast to Color, so a dataset paint of any other Paint type would
                // throw ClassCastException here.
                Color origPaint = (Color) paint;
                // Stacked types and any renderer that is not an XYLineAndShapeRenderer, such as
                // the area and bar renderers, get a transparent copy of the colour, so overlapping
                // fills stay visible. A series with no paint keeps whatever the renderer or
                // drawing supplier gives it.
                if (ChartTypes.getStackedChartTypes().contains(chartType) || !(renderer instanceof XYLineAndShapeRenderer)) {
                    paint = ColorUtils.makeTransparent(150, origPaint);
                }
                renderer.setSeriesOutlinePaint(i, paint);
                renderer.setSeriesOutlineStroke(i, ChartStyle.SELECTED_STROKE);
                renderer.setSeriesPaint(i, paint);
            }
            // A series with no stroke of its own gets the default stroke rather than keeping one
            // left over from an earlier rechart.
            Stroke stroke = dataset.getStroke(key);
            if (stroke != null) {
                renderer.setSeriesStroke(i, stroke);
            } else {
                renderer.setSeriesStroke(i, ChartStyle.DEFAULT_STROKE);
            }
        }
        ValueAxis xAxis = plot.getDomainAxis();
        ValueAxis yAxis = plot.getRangeAxis();

        // A configured title wins only if it is non-blank after trimming: "  " falls back to the
        // dataset's title, and "ms" is used as given. Hiding the title sets the label to null.
        if (chartConfig.isShowYAxisTitle()) {
            if (chartConfig.getYAxisTitle() != null && chartConfig.getYAxisTitle().trim().length() > 0) {
                yAxis.setLabel(chartConfig.getYAxisTitle());
            } else {
                yAxis.setLabel(dataset.getRangeAxisTitle());
            }
        } else {
            yAxis.setLabel(null);
        }

        // The x axis follows the same rule as the y axis, using the configured title if it is
        // non-blank and the dataset's domain title otherwise.
        if (chartConfig.isShowXAxisTitle()) {
            if (chartConfig.getXAxisTitle() != null && chartConfig.getXAxisTitle().trim().length() > 0) {
                xAxis.setLabel(chartConfig.getXAxisTitle());
            } else {
                xAxis.setLabel(dataset.getDomainAxisTitle());
            }
        } else {
            xAxis.setLabel(null);
        }
    }

    /**
     * Each configured colour is optional, and a null entry leaves that part of the chart
     * unchanged. Nothing happens before the chart and plot exist.
     */
    @Override
    public void applyColorsConfig(ChartColorsConfig colorsConfig) {
        JayFreeChart jayFreeChart = getJayFreeChart();
        if (null != jayFreeChart) {
            XYPlot plot = jayFreeChart.getXYPlot();

            if (null != plot) {
                // inner background
                RgbColor rgbInnerColor = colorsConfig.getColor(ChartColorsConfig.ChartColor.INNER_BACK_COLOR);
                if (null != rgbInnerColor) {
                    final Color innerColor = ColorUtils.rgbColorToAwtColor(rgbInnerColor);
                    plot.setBackgroundPaint(innerColor);
                }

                // outer background
                RgbColor rgbOuterColor = colorsConfig.getColor(ChartColorsConfig.ChartColor.OUTER_BACK_COLOR);
                // The outer colour fills both the chart background and the legend background, so
                // the legend blends into the chart.
                if (null != rgbOuterColor) {
                    final Color outerColor = ColorUtils.rgbColorToAwtColor(rgbOuterColor);
                    jayFreeChart.setBackgroundPaint(outerColor);
                    LegendTitle legend = jayFreeChart.getLegend();
                    if (null != legend) {
                        legend.setBackgroundPaint(outerColor);
                    }
                }
                // caption color
                RgbColor rgbCaptionColor = colorsConfig.getColor(ChartColorsConfig.ChartColor.CAPTION_COLOR);
                // The caption colour applies to the labels and tick labels of the primary range
                // axis and every domain axis, and to the legend item text, but not to the axis
                // lines or tick marks.
                if (null != rgbCaptionColor) {
                    final Color captionColor = ColorUtils.rgbColorToAwtColor(rgbCaptionColor);
                    plot.getRangeAxis().setLabelPaint(captionColor);
                    plot.getRangeAxis().setTickLabelPaint(captionColor);
                    int domainAxisCount = plot.getDomainAxisCount();
                    for (int i = 0; i < domainAxisCount; i++) {
                        plot.getDomainAxis(i).setLabelPaint(captionColor);
                        plot.getDomainAxis(i).setTickLabelPaint(captionColor);
                    }
                    LegendTitle legend = jayFreeChart.getLegend();
                    if (null != legend) {
                        legend.setItemPaint(captionColor);
                    }
                }

                // gridline color
                RgbColor rgbGridColor = colorsConfig.getColor(ChartColorsConfig.ChartColor.GRIDLINE_COLOR);
                // One grid colour is used for both domain and range gridlines.
                if (null != rgbGridColor) {
                    final Color gridColor = ColorUtils.rgbColorToAwtColor(rgbGridColor);
                    plot.setDomainGridlinePaint(gridColor);
                    plot.setRangeGridlinePaint(gridColor);
                }
            }
        }
    }
}
