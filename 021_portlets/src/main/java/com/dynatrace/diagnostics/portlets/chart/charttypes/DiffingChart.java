/*
 * Builds a horizontal bar chart of signed fractional values shown as percentages, with red-toned
 * bars for positive values and green-toned bars for negative ones. createJayFreeChart assembles a
 * category axis, a percentage value axis and the nested renderer into one plot. Before each
 * redraw, beforeRechart fits the value axis to the dataset's bounds and marks the selected series
 * when exactly one is selected. setForeground and setBackground restyle that plot. setBackground
 * also makes the renderer rebuild its two gradient paints, and getItemPaint picks between them for
 * each bar by the sign of its value.
 */
package com.dynatrace.diagnostics.portlets.chart.charttypes;

import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.JayFreeChart;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.text.NumberFormat;
import java.util.List;
import java.util.UUID;

import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryMarker;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.Range;
import org.jfree.data.RangeType;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.Layer;
import org.jfree.ui.StandardGradientPaintTransformer;
import org.jfree.ui.TextAnchor;

/**
 * Horizontal bar chart used for diffings.
 * <p>
 * Positive and negative values are colored differently.
 */
public class DiffingChart extends Chart<ChartSeriesDataset> {
	
	/** Color used for positive series value. */
	private static final Color COLOR_VALUE_POSITIVE = ColorUtils.makeTransparent(80, Color.RED.darker());
	/** Color used for negative series value. */
	private static final Color COLOR_VALUE_NEGATIVE = ColorUtils.makeTransparent(80, Color.GREEN.darker());
	/** Color for series that is selected. */
	private static final Color COLOR_SERIES_SELECTION = Color.GRAY;


	@Override
	protected JayFreeChart createJayFreeChart(ChartConfiguration chartConfiguration, ChartStyle chartStyle, ChartSeriesDataset dataset) {
		// First step creation of DOMAIN axe
		CategoryAxis categoryAxis = new CategoryAxis();
		categoryAxis.setVisible(true);
		categoryAxis.setTickLabelsVisible(true);

		// Cretion of RANGE axe
		NumberAxis valueAxis = new NumberAxis(chartConfiguration.getYAxisTitle());
		valueAxis.setVisible(true);
		valueAxis.setTickLabelsVisible(true);
		// FULL lets the axis span both negative and positive values, so decreases and increases
		// share one axis around zero.
		valueAxis.setRangeType(RangeType.FULL);
		valueAxis.setNumberFormatOverride((NumberFormat) ClientConstants.FORMAT_INTERNAL_PERCENTAGE_WITHOUT_WHITESPACES);
		// Used when there is no data to auto-range on: the axis then runs from -50% to +50%.
		valueAxis.setDefaultAutoRange(new Range(-0.5, +0.5));

		BarRenderer renderer = new BiColorBarRenderer(this);

		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		percentFormat.setMaximumFractionDigits(0);
		// {2} is the item's value, formatted with no fraction digits, so 0.253 becomes the label
		// 25%.
		StandardCategoryItemLabelGenerator labelGenerator = new StandardCategoryItemLabelGenerator("{2}", percentFormat);
		renderer.setBaseItemLabelGenerator(labelGenerator);
		renderer.setBaseItemLabelsVisible(true);

		// Anchors are clock positions around the bar: positive labels sit past its 3 o'clock end
		// and are text-aligned left, negative labels sit past its 9 o'clock end and are
		// text-aligned right, so each reads away from zero.
		ItemLabelPosition posPosition = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE3, TextAnchor.BASELINE_LEFT);
		ItemLabelPosition negPosition = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE9, TextAnchor.BASELINE_RIGHT);
		renderer.setBasePositiveItemLabelPosition(posPosition);
		renderer.setBaseNegativeItemLabelPosition(negPosition);
		renderer.setPositiveItemLabelPositionFallback(new ItemLabelPosition());
		renderer.setNegativeItemLabelPositionFallback(new ItemLabelPosition());
		// The gradients built in BiColorBarRenderer both start and end at (0,0); this transformer
		// fits each one vertically to the bar it fills.
		renderer.setGradientPaintTransformer(new StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));

		CategoryPlot plot = new CategoryPlot(dataset, categoryAxis, valueAxis, renderer);
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		// Horizontal orientation makes the categories run down the side and the bars extend left
		// or right from zero.
		plot.setOrientation(PlotOrientation.HORIZONTAL);

		return new JayFreeChart(chartConfiguration.getTitle(), getTitleFont(chartStyle), plot, chartConfiguration.isShowLegend());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void beforeRechart() {
		JayFreeChart jayFreeChart = getJayFreeChart();
		if (jayFreeChart != null) {
			CategoryPlot categoryPlot = jayFreeChart.getCategoryPlot();
			ChartSeriesDataset dataset = getDataset();
			if ((categoryPlot != null) && (dataset != null)) {

				ValueAxis rangeAxis = categoryPlot.getRangeAxis();
				// Bounds are taken without intervals; a null result leaves the axis range as it
				// was.
				Range bounds = dataset.getRangeBounds(false);
				if (bounds != null) {
					rangeAxis.setRange(bounds);
				}

				// Markers are cleared on every rechart so an old selection marker never lingers; a
				// new one is added only for a single selection, so the loop below runs once.
				categoryPlot.clearDomainMarkers();
				SelectionAware selectionAware = dataset.getSelectionAware();
				if ((selectionAware != null) && selectionAware.selectionSize() == 1) {
					List<UUID> selection = selectionAware.getSelection();
					for (UUID uuid : selection) {
						// The selected UUID is mapped to its series index, which is then used as
						// the column index to fetch the category key to mark.
						int idx = DatasetUtils.getChartSourceIdx(dataset.getDoubleChartSeries(), uuid);
						Comparable<String> columnKey = (Comparable<String>) dataset.getColumnKey(idx);
						// Gray fill and outline at 0.2 alpha, drawn in the background layer so the
						// bars stay on top.
						categoryPlot.addDomainMarker(new CategoryMarker(columnKey, COLOR_SERIES_SELECTION, new BasicStroke(1), COLOR_SERIES_SELECTION, new BasicStroke(1), 0.2f),
								Layer.BACKGROUND);
					}
				}
			}
		}
	}

	@Override
	public void setForeground(Color color) {
		JayFreeChart jayFreeChart = getJayFreeChart();
		Plot plot = jayFreeChart != null ? jayFreeChart.getPlot() : null;
		if (plot instanceof CategoryPlot) {
			CategoryPlot categoryPlot = (CategoryPlot) plot;
			// Gridlines stay light gray whatever foreground color is passed in; only axes and item
			// labels follow it.
			categoryPlot.setDomainGridlinePaint(Color.LIGHT_GRAY);
			categoryPlot.setRangeGridlinePaint(Color.LIGHT_GRAY);
			categoryPlot.getRangeAxis().setTickLabelPaint(color);
			categoryPlot.getRangeAxis().setAxisLinePaint(color);
			categoryPlot.getRangeAxis().setLabelPaint(color);
			categoryPlot.getDomainAxis().setLabelPaint(color);
			categoryPlot.getDomainAxis().setAxisLinePaint(color);
			categoryPlot.getDomainAxis().setTickLabelPaint(color);
			// The cast relies on the plot still holding the renderer created in
			// createJayFreeChart.
			BiColorBarRenderer renderer = (BiColorBarRenderer) categoryPlot.getRenderer();
			renderer.setItemLabelPaint(color);
		}
		super.setForeground(color);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);

		// Unlike setForeground, this dereferences the chart directly, so it expects
		// createJayFreeChart to have run.
		Plot plot = getJayFreeChart().getPlot();
		if (plot instanceof CategoryPlot) {
			CategoryPlot categoryPlot = (CategoryPlot) plot;
			BiColorBarRenderer renderer = (BiColorBarRenderer) categoryPlot.getRenderer();
			renderer.setBackground(color);
		}
	}


	/** Simple renderer which colors positive and negative values differently. */
	private static final class BiColorBarRenderer extends BarRenderer {
		/** Generated ID. */
		private static final long serialVersionUID = 1L;

		/**
		 * Back-reference used by getItemPaint to read the chart's current dataset at paint time.
		 */
		private DiffingChart chart;

		/**
		 * Set by setBackground, which the constructor calls, so both are non-null before the first
		 * paint.
		 */
		private GradientPaint gpNegative;
		private GradientPaint gpPositive;

		public BiColorBarRenderer(DiffingChart chart) {
			this.chart = chart;
			// White is not dark, so a new renderer starts with the darker red and green gradient
			// starts.
			setBackground(Color.white);
		}

		@Override
		public Paint getItemPaint(int row, int column) {
			// A value such as -0.1 gets the negative paint, while zero and anything above it gets
			// the positive one.
			Number value = chart.getDataset().getValue(row, column);
			return (value.doubleValue() < 0) ? gpNegative : gpPositive;
		}

		public void setBackground(Color foreground) {
			// depends on dark theme ?
			if (isDarkMode(foreground)) {
				gpNegative = new GradientPaint(0.0f, 0.0f, Color.green, 0.0f, 0.0f, COLOR_VALUE_NEGATIVE);
				gpPositive = new GradientPaint(0.0f, 0.0f, Color.red, 0.0f, 0.0f, COLOR_VALUE_POSITIVE);
			} else {
				gpNegative = new GradientPaint(0.0f, 0.0f, Color.green.darker(), 0.0f, 0.0f, COLOR_VALUE_NEGATIVE);
				gpPositive = new GradientPaint(0.0f, 0.0f, Color.red.darker(), 0.0f, 0.0f, COLOR_VALUE_POSITIVE);
			}
		}

		private static boolean isDarkMode(Color c) {
			// Dark only when all three channels are below 50: (30,30,30) counts as dark, but
			// (30,30,60) does not.
			return c.getRed() < 50 && c.getGreen() < 50 && c.getBlue() < 50;
		}
	}
}
