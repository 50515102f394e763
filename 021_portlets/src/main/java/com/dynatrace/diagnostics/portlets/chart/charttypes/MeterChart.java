/*
 * Draws a single-value meter as a JFreeChart bar chart: each dataset row becomes a translucent
 * bar, the first row's first value is printed just past its bar end, and each row's last threshold
 * record adds severe and warning lines across the bar. createJayFreeChart builds the renderer,
 * plot and axes, and applyChartConfiguration then sets orientation, value-label placement and axis
 * visibility. beforeRechart clears earlier markers and annotations, fixes the range axis, re-adds
 * the annotations, styles each series and rebuilds the legend through adaptLegend. Threshold lines
 * are filtered by checkInRange against the range axis set earlier in that same pass, so the range
 * must be applied before thresholds are added. setForeground and applyColorsConfig only recolour
 * an existing category plot and leave it untouched when no chart has been built yet.
 */
package com.dynatrace.diagnostics.portlets.chart.charttypes;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig.ChartColor;
import com.dynatrace.diagnostics.portlets.chart.core.BarAndFrameRenderer;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.ChartThresholdRecord;
import com.dynatrace.diagnostics.portlets.chart.core.FixedWidthLegendTitle;
import com.dynatrace.diagnostics.portlets.chart.core.JayFreeChart;
import com.dynatrace.diagnostics.portlets.chart.core.patched.NumberAxisExt;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetGraphicsUtils;
import com.dynatrace.diagnostics.portlets.chart.dataset.SourceKey;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartOrientation;
import com.dynatrace.diagnostics.server.shared.LegendPosition;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.annotations.CategoryLineAnnotation;
import org.jfree.chart.annotations.CategoryTextAnnotation;
import org.jfree.chart.axis.CategoryAnchor;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.text.G2TextMeasurer;
import org.jfree.text.TextBlock;
import org.jfree.text.TextBlockAnchor;
import org.jfree.text.TextUtilities;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.Size2D;
import org.jfree.ui.TextAnchor;
import org.jfree.ui.VerticalAlignment;

/**
 * Meter chart implementation
 */
public class MeterChart extends Chart<ChartSeriesDataset> {

	/**
	 * RectangleInsets takes top, left, bottom, right, so the vertical variant pads 5 px above and
	 * below and the horizontal variant pads 5 px left and right; beforeRechart picks one from the
	 * plot's current orientation.
	 */
	private static final RectangleInsets PLOT_INSETS_VERTICAL = new RectangleInsets(5d, 0d, 5d, 0d);
	private static final RectangleInsets PLOT_INSETS_HORIZONTAL = new RectangleInsets(0d, 5d, 0d, 5d);
	/**
	 * All-zero padding lets the plot use the whole chart area; applied on every rechart.
	 */
	private static final RectangleInsets CHART_PADDING = new RectangleInsets(0d, 0d, 0d, 0d);
	/**
	 * Severe thresholds are drawn as solid dark red lines, warning thresholds as dashed yellow
	 * lines (see ThresholdAnnotation).
	 */
	private static final Color SEVERE_THRESHOLD_COLOR = new Color(0xA1, 0x08, 0x08);
	private static final Color WARNING_THRESHOLD_COLOR = new Color(0xF9, 0xE7, 0x1D);
	/**
	 * Stroke handed to the base line annotation; ThresholdAnnotation.draw sets its own 1 px
	 * stroke, solid or dashed.
	 */
	private static final Stroke THRESHOLD_STROKE = new BasicStroke(1.0f);
	
	/**
	 * Builds the chart once: a bar renderer with outlined bars and visible item labels, a hidden
	 * category axis, and a numeric range axis on the custom plot that controls legend items.
	 */
	@Override
	protected JayFreeChart createJayFreeChart(ChartConfiguration chartConfiguration, ChartStyle chartStyle, ChartSeriesDataset dataset) {
		BarRenderer renderer = new BarAndFrameRenderer(this);
		renderer.setBaseOutlinePaint(Color.gray);
		// Base outline is gray and 4 px wide; beforeRechart overrides it per series with a 1 px
		// black outline.
		renderer.setBaseOutlineStroke(new BasicStroke(4));
		renderer.setBaseItemLabelsVisible(true);
		renderer.setItemMargin(0.1);
		renderer.setDrawBarOutline(true);
		
		// Uses the subclass so a one-row dataset yields a single legend entry.
		CategoryPlot plot = new InternalCategoryPlot();
		plot.setInsets(RectangleInsets.ZERO_INSETS);
		plot.setRenderer(renderer);
		plot.setDomainGridlinesVisible(false);
		plot.setRangeGridlinesVisible(false);
		plot.setDataset(dataset);
		plot.setOutlineVisible(false);
		
		ChartOrientation orientation = chartConfiguration.getOrientation();
		// Only the Horizontal setting maps to a horizontal plot here; any other value, including
		// null, gives a vertical plot.
		plot.setOrientation(ChartOrientation.Horizontal == orientation ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL);
		
		NumberAxis yAxis = new NumberAxisExt(); 
		CategoryAxis xAxis = new CategoryAxis();
		// Margins are fractions of the data range: 0.001 keeps the bar almost flush with the axis
		// start, 0.15 leaves a 15% gap past the largest value when the axis auto-ranges.
		yAxis.setLowerMargin(0.001);
		yAxis.setUpperMargin(0.15);
		
		// The category axis is hidden because a meter shows no category labels; the tiny margins
		// let bars fill almost all the domain space.
		xAxis.setVisible(false);
		xAxis.setCategoryMargin(0.1);
		xAxis.setUpperMargin(0.001);
		xAxis.setLowerMargin(0.001);
		plot.setDomainAxis(xAxis);
		
		plot.setRangeAxis(yAxis);
		plot.setNoDataMessage("No chart data available.");
		
		// The legend flag only decides whether a legend is created now; adaptLegend adds or
		// removes it later as the configuration changes.
		return new JayFreeChart(chartConfiguration.getTitle(), getTitleFont(chartStyle), plot, chartConfiguration.isShowLegend());
	}

	/**
	 * Re-applies orientation, item label placement and range-axis visibility to an already built
	 * chart; does nothing if the chart, its plot or the configuration is missing.
	 */
	@Override
	protected void applyChartConfiguration() {
		JayFreeChart jayFreeChart = getJayFreeChart();
		if (null == jayFreeChart) {
			return;
		}
		
		ChartConfiguration configuration = getChartConfiguration();
		CategoryPlot plot = (CategoryPlot) jayFreeChart.getPlot();
		if (null != plot && null != configuration) {
			ChartOrientation orientation = configuration.getOrientation();
			BarRenderer renderer = (BarRenderer) plot.getRenderer();
			
			plot.getRangeAxis().setVisible(configuration.isShowYAxis());
			
			// A Vertical setting lays the plot out horizontally, so value labels go outside at the
			// bar end on the right (OUTSIDE3) with left-aligned text; otherwise labels go above
			// the bar (OUTSIDE12), bottom-centred.
			if (orientation == ChartOrientation.Vertical) {
				plot.setOrientation(PlotOrientation.HORIZONTAL);
				ItemLabelPosition posPosition = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE3, TextAnchor.HALF_ASCENT_LEFT);
				renderer.setBasePositiveItemLabelPosition(posPosition);
			} else {
				plot.setOrientation(PlotOrientation.VERTICAL);
				ItemLabelPosition posPosition = new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER);
				renderer.setBasePositiveItemLabelPosition(posPosition);
			}
		}
	}

	/**
	 * Rebuilds per-data state before each redraw; it returns early without a chart, plot or
	 * dataset.
	 */
	@Override
	public void beforeRechart() {
		JayFreeChart jayFreeChart = getJayFreeChart();
		if (null == jayFreeChart) {
			return;
		}
		
		CategoryPlot categoryPlot = jayFreeChart.getCategoryPlot();
		ChartSeriesDataset dataset = getDataset();
		ChartConfiguration chartConfiguration = getChartConfiguration();
		if (null == categoryPlot || null == dataset) {
			return;
		}
		// Clearing first keeps repeated recharts from stacking duplicate value and threshold
		// annotations.
		categoryPlot.clearRangeMarkers();
		categoryPlot.clearAnnotations();
		
		jayFreeChart.setPadding(CHART_PADDING);
		if (PlotOrientation.HORIZONTAL == categoryPlot.getOrientation()) {
			categoryPlot.setInsets(PLOT_INSETS_HORIZONTAL);
		} else {
			categoryPlot.setInsets(PLOT_INSETS_VERTICAL);
		}

		ValueAxis rangeAxis = categoryPlot.getRangeAxis();		
		// When the dataset reports bounds, the axis range is fixed to them instead of being
		// auto-computed; null bounds leave the current range untouched.
		Range bounds = dataset.getRangeBounds(false);
		if (null != bounds) {
			rangeAxis.setRange(bounds);
		}
		
		// Only the value at row 0, column 0 gets a text annotation, and only when both its key and
		// value are non-null.
		if (dataset.getChartSeries().size() > 0) {
			Number value = dataset.getValue(0, 0);
			Comparable<?> ckey = dataset.getKey(0);
			if (null != ckey && null != value) {
				String formattedValue = dataset.getFormattedValue(0, 0);
				
				categoryPlot.clearAnnotations();
				CategoryTextAnnotation cta = new InternalValueAnnotation(formattedValue, ckey, value.doubleValue());
				// Falls back to black when no foreground colour has been set.
				Color fColor = getForeground();
				if (null == fColor) {
					fColor = Color.BLACK;
				}
				cta.setPaint(fColor);
				categoryPlot.addAnnotation(cta);	
			}
		}
		
		BarRenderer renderer = (BarRenderer) categoryPlot.getRenderer();
		// Per row: the fill, the outline and up to four threshold lines.
		for (int i = 0; i < dataset.getRowCount(); i++) {
			SourceKey key = dataset.getSourceKey(i);
			
			// Only plain Color paints are replaced; any other Paint is left as the renderer
			// already has it.
			Paint p = dataset.getPaint(key); 
			if (p instanceof Color) {
				Color paint = (Color) p;
				// gradient
				Color paint2 = new Color(paint.getRed(), paint.getGreen(), paint.getBlue(), 140); // transparency
				Color paint3 = new Color(paint2.getRed(), paint2.getGreen(), paint2.getBlue(), 240); // transparency
				// Both gradient stops are translucent copies of the series colour, alpha 140 and
				// 240; e.g. opaque red (255,0,0) gives (255,0,0,140) and (255,0,0,240).
				p = new GradientPaint(0, 0, paint2, 0, 0, paint3);
				// end gradient
				renderer.setSeriesPaint(i, p);
			}
			// Thin black outline per series overrides the 4 px gray base outline.
			renderer.setSeriesOutlineStroke(i, new BasicStroke(1));
			renderer.setSeriesOutlinePaint(i, Color.black);
		
			List<ChartThresholdRecord> threshold = dataset.getThreshold(i);
			if (null != threshold && !threshold.isEmpty()) {
				// Only the last record in the list is used, taken as the current threshold state.
				ChartThresholdRecord record = threshold.get(threshold.size() - 1);
				if (record.isSet()) {
					// Each bound is drawn only if it is set and lies strictly inside the current
					// range axis; e.g. with a 0..100 axis, a severe bound of 100 is skipped while
					// 99.5 is drawn.
					if (record.isLowerSevereSet() && checkInRange(record.getLowerSevere())) {
						// Start and end use the same key and value, so the annotation is a
						// straight line across the bar at that value.
						ThresholdAnnotation anno = new ThresholdAnnotation(key, record.getLowerSevere(), key, record.getLowerSevere(), SEVERE_THRESHOLD_COLOR, false);
						categoryPlot.addAnnotation(anno);
					}
					if (record.isUpperSevereSet() && checkInRange(record.getUpperSevere())) {
						ThresholdAnnotation anno = new ThresholdAnnotation(key, record.getUpperSevere(), key, record.getUpperSevere(), SEVERE_THRESHOLD_COLOR, false);
						categoryPlot.addAnnotation(anno);
					}
					if (record.isLowerWarningSet() && checkInRange(record.getLowerWarning())) {
						ThresholdAnnotation anno = new ThresholdAnnotation(key, record.getLowerWarning(), key, record.getLowerWarning(), WARNING_THRESHOLD_COLOR, true);
						categoryPlot.addAnnotation(anno);
					}
					if (record.isUpperWarningSet() && checkInRange(record.getUpperWarning())) {
						ThresholdAnnotation anno = new ThresholdAnnotation(key, record.getUpperWarning(), key, record.getUpperWarning(), WARNING_THRESHOLD_COLOR, true);
						categoryPlot.addAnnotation(anno);
					}
				}
			}
		}
		
		// Runs last so the legend reflects the series styled above.
		adaptLegend(jayFreeChart, categoryPlot, chartConfiguration, dataset);
	}
	
	/**
	 * Adds, restyles or removes the legend to match the configuration; when a legend is wanted but
	 * the current one is missing or of another type, all subtitles are replaced by a new
	 * fixed-width legend.
	 */
	private void adaptLegend(JayFreeChart jayFreeChart, CategoryPlot categoryPlot, ChartConfiguration config, ChartSeriesDataset dataset) {
		LegendTitle legend = jayFreeChart.getLegend();
		if (config.isShowLegend()) {
			if (null == legend || !(legend instanceof FixedWidthLegendTitle)) {
				legend = new FixedWidthLegendTitle(categoryPlot);
				List<Title> subtitles = jayFreeChart.getSubtitles();
				subtitles.clear();
				subtitles.add(legend);
				jayFreeChart.setSubtitles(subtitles);
			}
			legend.setItemFont(ChartStyle.LEGEND_FONT);
			// Position comes from the chart's stored configuration and is mapped to a plot edge;
			// the margin is chosen per edge.
			LegendPosition legendPosition = getChartConfiguration().getLegendPosition();
			RectangleEdge position = convertLegendPosition(legendPosition);
			
			RectangleInsets margin = getLegendMarginForEdge(position);
			legend.setMargin(margin);
			
			legend.setPosition(position);
			legend.setHorizontalAlignment(HorizontalAlignment.CENTER);
			legend.setVerticalAlignment(VerticalAlignment.CENTER);

			legend.setBorder(0, 0, 0, 0);
			legend.setBackgroundPaint(jayFreeChart.getBackgroundPaint());
			
			// For a left or right legend the width is the widest dataset string in the item font
			// plus 5 px on each side, e.g. 80 px text gives 90; top and bottom legends get -1.
			if (legend instanceof FixedWidthLegendTitle) {
				double maxWidth = -1;
				if (RectangleEdge.LEFT == position || RectangleEdge.RIGHT == position) {
					final Font itemFont = legend.getItemFont();
					maxWidth = DatasetGraphicsUtils.getMaxStringWidth(dataset, itemFont) + 2 * 5;
				}
				((FixedWidthLegendTitle) legend).setWidth(maxWidth);
			}
		} else { // no legend
			// Removes an existing legend only; with none present there is nothing to do.
			if (null != legend) {
				jayFreeChart.removeLegend();
			}
		}
	}

	/**
	 * Returns true only when the chart, plot and range axis all exist and the value lies strictly
	 * between the axis bounds; values equal to a bound return false.
	 */
	private boolean checkInRange(double value) {
		JayFreeChart chart = getJayFreeChart();
		if (null != chart) {
			CategoryPlot plot = chart.getCategoryPlot();
			if (null != plot) {
				ValueAxis rangeAxis = plot.getRangeAxis();
				if (null != rangeAxis && value > rangeAxis.getLowerBound() && value < rangeAxis.getUpperBound()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Text annotation that draws the formatted value centred on a point just past the bar end
	 * instead of at the plain value coordinate.
	 */
	private static final class InternalValueAnnotation extends CategoryTextAnnotation { 
		private static final long serialVersionUID = 1L;

		private InternalValueAnnotation(String text, Comparable<?> category, double value) {
			// The raw Comparable cast matches the base constructor's parameter type.
			super(text, (Comparable) category, value);
		}

		public void draw(Graphics2D g2, CategoryPlot plot, Rectangle2D dataArea, CategoryAxis domainAxis, ValueAxis rangeAxis) {
			CategoryDataset dataset = plot.getDataset();
	        Comparable<?> category = getCategory();
	        CategoryAnchor categoryAnchor = getCategoryAnchor();
	        double value = getValue();
	        // Locates the category column so its position can be computed from the domain axis.
	        int catIndex = dataset.getColumnIndex(category);
	        int catCount = dataset.getColumnCount();
	        float anchorX = 0;
	        float anchorY = 0;
	        PlotOrientation orientation = plot.getOrientation();
	        RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(),orientation);
	        RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(),orientation);
	        
	        g2.setFont(getFont());
	        g2.setPaint(getPaint());
	        
	        // Horizontal plot: the category gives y and the value gives x; the text is wrapped to
	        // the data-area width.
	        if (orientation == PlotOrientation.HORIZONTAL) {
	            anchorY = (float) domainAxis.getCategoryJava2DCoordinate(categoryAnchor, catIndex, catCount, dataArea, domainEdge);
	            anchorX = (float) rangeAxis.valueToJava2D(value, dataArea, rangeEdge);
	            TextBlock tb = TextUtilities.createTextBlock(getText(), getFont(), getPaint(), (float) dataArea.getWidth(), new G2TextMeasurer(g2));
	            Size2D dimensions = tb.calculateDimensions(g2);
	            // The block is drawn centred, so shifting by half its width plus 2 puts its left
	            // edge 2 px right of the bar end; e.g. 30 px wide text moves the centre 17 px
	            // right.
	            anchorX = (float) (anchorX + (dimensions.width / 2d + 2));
	            tb.draw(g2, anchorX, anchorY, TextBlockAnchor.CENTER);
	        } else if (orientation == PlotOrientation.VERTICAL) {
	            anchorX = (float) domainAxis.getCategoryJava2DCoordinate(categoryAnchor, catIndex, catCount, dataArea, domainEdge);
	            anchorY = (float) rangeAxis.valueToJava2D(value, dataArea, rangeEdge);
	            // Vertical plot: the category gives x and the value gives y; wrapping width is the
	            // data-area width minus 8.
	            TextBlock tb = TextUtilities.createTextBlock(getText(), getFont(), getPaint(), (float) dataArea.getWidth() - 8, new G2TextMeasurer(g2));
	            Size2D dimensions = tb.calculateDimensions(g2);
	            // Shifts up by half the text height plus a gap of 1 px, or 5 px when the value is
	            // 0; e.g. 12 px high text moves up 7 px, or 11 px for a zero value.
	            anchorY = (float) (anchorY - (dimensions.height / 2d + (value == 0 ? 5 : 1)));
	            tb.draw(g2, anchorX, anchorY, TextBlockAnchor.CENTER);
	        }
		}
        
	}
    
    /**
     * Line annotation that draws a threshold across a category's full width, solid or dashed.
     */
    private static class ThresholdAnnotation extends CategoryLineAnnotation {
        
        private static final long serialVersionUID = 1L;
        /**
         * True draws the line dashed, false solid; set once in the constructor.
         */
        private boolean dashed = false;

		public ThresholdAnnotation(Comparable<?> category1, double value1, Comparable<?> category2, double value2, Paint paint, boolean dashed) {
			super((Comparable) category1, value1, (Comparable) category2, value2, paint, THRESHOLD_STROKE);
			this.dashed = dashed;
		}
    
		/**
		 * Computes both end points from category START/END anchors and axis values, picking axes
		 * by plot orientation.
		 */
		@Override
		public void draw(Graphics2D g2, CategoryPlot plot, Rectangle2D dataArea,
				CategoryAxis domainAxis, ValueAxis rangeAxis) {
            // get the category1 position...
			Comparable<?> category1 = getCategory1();
            Comparable<?> category2 = getCategory2();
            double value1 = getValue1();
            double value2 = getValue2();
            Paint paint = getPaint();
            Stroke stroke = getStroke();
            
            CategoryDataset dataset = plot.getDataset();
            int catIndex1 = dataset.getColumnIndex(category1);
            int catIndex2 = dataset.getColumnIndex(category2);
            int catCount = dataset.getColumnCount();
            
            double lineX1 = 0, lineY1 = 0, lineX2 = 0 , lineY2 = 0;
            PlotOrientation orientation = plot.getOrientation();
            RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(),orientation);
            RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(),orientation);
            // In a horizontal plot the category runs along y, so the START and END anchors give y
            // and the values give x.
            if (orientation == PlotOrientation.HORIZONTAL) {
                lineY1 = domainAxis.getCategoryJava2DCoordinate(CategoryAnchor.START, catIndex1, catCount, dataArea, domainEdge);
                lineX1 = rangeAxis.valueToJava2D(value1, dataArea, rangeEdge);
                
                lineY2 = domainAxis.getCategoryJava2DCoordinate(CategoryAnchor.END, catIndex2, catCount, dataArea, domainEdge);
                lineX2 = rangeAxis.valueToJava2D(value2, dataArea, rangeEdge);
            } else if (orientation == PlotOrientation.VERTICAL) {
                lineX1 = domainAxis.getCategoryJava2DCoordinate(CategoryAnchor.START, catIndex1, catCount, dataArea, domainEdge);
                lineY1 = rangeAxis.valueToJava2D(value1, dataArea, rangeEdge);
                
                lineX2 = domainAxis.getCategoryJava2DCoordinate(CategoryAnchor.END, catIndex2, catCount, dataArea, domainEdge);
                lineY2 = rangeAxis.valueToJava2D(value2, dataArea, rangeEdge);
            }
            
            g2.setStroke(stroke);
            g2.setPaint(paint);

            // dashed
            if (dashed) {
            	Stroke s = new BasicStroke(1f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1f, new float[] {5}, 0);
				g2.setStroke(s);
            } else {
            	g2.setStroke(new BasicStroke(1f));
            }
                        
            // Coordinates are truncated to int and both y values moved 3 px up in either
            // orientation.
            g2.drawLine((int) lineX1, (int) lineY1-3, (int) lineX2, (int) lineY2-3);
		}
    }
    
    /**
     * Shows a single legend entry when the dataset has exactly one row.
     */
    private static class InternalCategoryPlot extends CategoryPlot {
    	private static final long serialVersionUID = 1L;
    	/**
    	 * A zero-length line at the origin, used as the shape of the single legend item.
    	 */
    	private static final Shape UNUSED_SHAPE = new Line2D.Float();
    	
    	/**
    	 * With exactly one dataset row, returns one item labelled by that row key's string with a
    	 * white fill and the dataset and series key attached; any other row count, or no dataset,
    	 * uses the default CategoryPlot legend items.
    	 */
    	@Override
    	public LegendItemCollection getLegendItems() {
    		CategoryDataset dataset = getDataset();
    		if (null != dataset && dataset.getRowCount() == 1) {
    			LegendItemCollection result = new LegendItemCollection();
    			//FIXME is using "" as the label & group legal?
				final Comparable<?> key = dataset.getRowKey(0);
				LegendItem item = new LegendItem(key.toString(), "", "", "", UNUSED_SHAPE, Color.white);
				item.setDataset(dataset);
				item.setSeriesKey(key);
				result.add(item);
    			return result;
    		} else {
    			return super.getLegendItems();
    		}
    	}
    }
    
    /**
     * Pushes the colour to the range axis (tick labels, axis line, label) and the item labels
     * before passing it to the base chart; without a built category plot only the base call runs.
     */
    @Override
    public void setForeground(Color color) {
        JayFreeChart jayFreeChart = getJayFreeChart();
        Plot plot = jayFreeChart != null ? jayFreeChart.getPlot() : null;
        if (plot instanceof CategoryPlot) {
            CategoryPlot categoryPlot = (CategoryPlot) plot;
            categoryPlot.getRangeAxis().setTickLabelPaint(color);
            categoryPlot.getRangeAxis().setAxisLinePaint(color);
            categoryPlot.getRangeAxis().setLabelPaint(color);
            categoryPlot.getRenderer().setBaseItemLabelPaint(color);
        }
        super.setForeground(color);
    }
    
    /**
     * Maps configured colours onto the plot, skipping each colour that is null; it does nothing
     * when no chart or category plot exists.
     */
    @Override
    public void applyColorsConfig(ChartColorsConfig colorsConfig) {
        JayFreeChart jayFreeChart = getJayFreeChart();
        if (null == jayFreeChart) {
            return;
        }
        
        Plot plot = jayFreeChart.getPlot();
        if (!(plot instanceof CategoryPlot)) {
            return;
        }
        CategoryPlot cPlot = (CategoryPlot) plot;
                
        // Gridline colour goes to the range axis line and tick labels, since this chart hides its
        // gridlines.
        RgbColor rgbGridColor = colorsConfig.getColor(ChartColor.GRIDLINE_COLOR);
        if (rgbGridColor != null) {
        	Color gridColor = ColorUtils.rgbColorToAwtColor(rgbGridColor);
            cPlot.getRangeAxis().setAxisLinePaint(gridColor);
            cPlot.getRangeAxis().setTickLabelPaint(gridColor);
        }
            
        // Outer colour fills both plot and chart background, so the meter shows one uniform
        // background.
        RgbColor rgbOuterColor = colorsConfig.getColor(ChartColor.OUTER_BACK_COLOR);
        if (rgbOuterColor != null) {
            Color outerColor = ColorUtils.rgbColorToAwtColor(rgbOuterColor);
            cPlot.setBackgroundPaint(outerColor);
            jayFreeChart.setBackgroundPaint(outerColor);
        }
        
        // Applied after the gridline colour, so when both are set the tick labels end up in the
        // caption colour.
        RgbColor rgbCaptionColor = colorsConfig.getColor(ChartColor.CAPTION_COLOR);
        if (rgbCaptionColor != null) {
            Color captionColor = ColorUtils.rgbColorToAwtColor(rgbCaptionColor);
            cPlot.getRangeAxis().setTickLabelPaint(captionColor);
            cPlot.getRenderer().setBaseItemLabelPaint(captionColor);
        }
    }

}
