/*
 * Holds a typed dataset, a ChartConfiguration and a ChartStyle, and builds from them, through the
 * subclass hook createJayFreeChart, the JayFreeChart that renders them. init stores the inputs and
 * builds the chart. Through setJayFreeChart it also applies the title, axis and legend settings
 * and registers this chart as a rechart listener. rechart reapplies the configuration, notifies
 * every listener and then makes the dataset fire its change event, so it needs a dataset first.
 * setDataset, setBackground and setForeground push new values into the live chart when one exists.
 * getImage encodes a white-background clone as image bytes, and dispose unhooks the plot from the
 * dataset.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.LegendPosition;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.encoders.EncoderUtil;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.ThermometerPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.general.ValueDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.UnitType;

/**
 * base class for all charts that that is used in the <b>portlet</b> context.
 * This is the typed base class implementing the base {@link ChartInterface ChartInterface}.
 *
 * @param <T> {@link com.dynatrace.diagnostics.portlets.chart.core.ChartDataset ChartDataset}
 */
public abstract class Chart<T extends ChartDataset> implements
		Rechartable, RechartListener, ChartInterface<T> {
	private static final Logger log = LoggerFactory.make();

	/**
	 * the underlying chart used for rendering
	 */
	private JayFreeChart jayFreeChart;
	/**
	 * the typed dataset for this chart
	 */
	private T dataset;
	/**
	 * the configuration of the chart
	 */
	private ChartConfiguration chartConfiguration;
	/**
	 * the configured style of this chart
	 */
	private ChartStyle chartStyle;
	/**
	 * a list of {@link RechartListener}s notified before a rechart
	 */
	private List<com.dynatrace.diagnostics.portlets.chart.core.RechartListener> rechartListeners = new ArrayList<RechartListener>();
	/**
	 * Set only at the end of init. setDataset uses it to decide whether to push a new dataset into
	 * the plot.
	 */
	private boolean initialized;
	/**
	 * Both colors are kept only for the getters. Their setters also write them into the chart if
	 * one exists.
	 */
	private Color foreground;
	private Color background;

	/**
	 * svg has no branch of its own in getImage and is encoded as PNG by the default case.
	 */
	public static enum ImageType {
		png, jpg, svg
	}

	protected Chart() {
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * Set chart configuration
	 * @param chartConfiguration
	 */
	public void setChartConfiguration(ChartConfiguration chartConfiguration) {
		// Only stores the configuration. It takes effect at the next applyChartConfiguration,
		// which rechart and setJayFreeChart run.
		this.chartConfiguration = chartConfiguration;
	}

	public void init(T dataset, ChartConfiguration chartConfiguration,
                     ChartStyle chartStyle) {
		this.dataset = dataset;
		this.chartConfiguration = chartConfiguration;
		// A null style is replaced with a DefaultChartStyle only in the field. createJayFreeChart
		// receives the argument as given, so implementations must accept a null style.
		if (chartStyle == null) {
			this.chartStyle = new DefaultChartStyle(dataset);
		} else {
			this.chartStyle = chartStyle;
		}
		JayFreeChart jayFreeChart = createJayFreeChart(chartConfiguration,
				chartStyle, dataset);
		jayFreeChart.setPadding(RectangleInsets.ZERO_INSETS);
		// setJayFreeChart applies the configuration and adds this chart to rechartListeners, and
		// only after that is initialized set.
		setJayFreeChart(jayFreeChart);
		initialized = true;
	}

	/**
	 * Must return a non-null chart, because init calls setPadding on the result directly.
	 */
	protected abstract JayFreeChart createJayFreeChart(
			ChartConfiguration chartConfiguration, ChartStyle chartStyle,
            T dataset);

	public ChartConfiguration getChartConfiguration() {
		return chartConfiguration;
	}

	public T getDataset() {
		return dataset;
	}

	public void setDataset(T dataset) {
		this.dataset = dataset;
		// Before init there is no plot, so the dataset is only stored. After init it is cast to
		// the dataset interface the current plot type accepts, and a dataset lacking that
		// interface throws ClassCastException. Other plot types get no update.
		if (initialized) {
			Plot plot = getJayFreeChart().getPlot();
			if (plot instanceof CategoryPlot)
				((CategoryPlot) plot).setDataset((CategoryDataset) dataset);
			else if (plot instanceof PiePlot)
				((PiePlot) plot).setDataset((PieDataset) dataset);
			else if (plot instanceof ThermometerPlot)
				((ThermometerPlot) plot).setDataset((ValueDataset) dataset);
			else if (plot instanceof MeterPlot)
				((MeterPlot) plot).setDataset((ValueDataset) dataset);
			else if (plot instanceof XYPlot)
				((XYPlot) plot).setDataset((XYDataset) dataset);
			else if (plot instanceof TrafficLightChartPlot)
				((TrafficLightChartPlot) plot)
						.setDataset((ChartSeriesDataset) dataset);
		}
	}

	public ChartStyle getChartStyle() {
		return chartStyle;
	}

	public String getNoDataMessage() {
		return "No chart data available.";
	}

	/**
	 * The order is fixed: the configuration is reapplied first, then each listener's beforeRechart
	 * runs, and last the dataset notifies its DatasetChangeListeners. afterRechart is not called
	 * here.
	 */
	public void rechart() {
		applyChartConfiguration();
		if (rechartListeners != null) {
			for (RechartListener rechartListener : rechartListeners) {
				rechartListener.beforeRechart();
			}
		}
		dataset.rechart();
	}

	/**
	 * Empty by default. Because setJayFreeChart registers this chart as a listener, this hook runs
	 * on every rechart and subclasses may override it.
	 */
	public void beforeRechart() {
	}

	public void afterRechart() {
	}

	public void addRechartListener(RechartListener rechartListener) {
		// Duplicates are not filtered, so a listener added twice is notified twice per rechart.
		rechartListeners.add(rechartListener);
	}

	/**
	 * @return the internal jfreechart for rendering
	 */
	public JayFreeChart getJayFreeChart() {
		return jayFreeChart;
	}

	public void setBackground(Color color) {
		// Stored even when no chart exists yet. The chart background, the border and any legend
		// background all take the same color.
		this.background = color;
		if (jayFreeChart != null) {
			jayFreeChart.setBackgroundPaint(color);
			jayFreeChart.setBorderPaint(color);
			LegendTitle legend = jayFreeChart.getLegend();
			if (legend != null) {
				legend.setBackgroundPaint(color);
			}
		}
	}

	public Color getBackground() {
		return background;
	}

	public void setForeground(Color color) {
		// The title, the no-data message and the legend item text all take the foreground color.
		this.foreground = color;
		if (jayFreeChart != null) {
			if (jayFreeChart.getTitle() != null) {
				jayFreeChart.getTitle().setPaint(color);
			}
			jayFreeChart.getPlot().setNoDataMessagePaint(color);
			LegendTitle legend = jayFreeChart.getLegend();
			if (legend != null) {
				legend.setItemPaint(color);
			}
		}
	}

	public Color getForeground() {
		return foreground;
	}

	public void setJayFreeChart(JayFreeChart jayFreeChart) {
		this.jayFreeChart = jayFreeChart;
		// Each call both reapplies the configuration and appends this chart to rechartListeners.
		applyChartConfiguration();
		addRechartListener(this);
	}

	protected void applyChartConfiguration() {
		if (jayFreeChart != null) {
			Plot plot = jayFreeChart.getPlot();
			// The no-data message is reset from getNoDataMessage on every apply, so subclasses
			// change it by overriding that method.
			plot.setNoDataMessage(getNoDataMessage());
			ChartConfiguration config = getChartConfiguration();
			// title
			if (config.isShowTitle()) {
				// With titles enabled but a null configured title, the existing title is left as
				// it is.
				if (config.getTitle() != null) {
					jayFreeChart.setTitle(config.getTitle());

					// reset default title features
					TextTitle title = jayFreeChart.getTitle();
					title.setFont(ChartStyle.TITLE_FONT_DEFAULT);
					title.setMargin(new RectangleInsets(UnitType.ABSOLUTE, 0,
							0, 3, 0));
				}
			} else {
				jayFreeChart.setTitle((TextTitle) null);
			}
			// axis
			if (plot instanceof XYPlot) {
				XYPlot xyPlot = (XYPlot) plot;
				ValueAxis rangeAxis = xyPlot.getRangeAxis();
				// Every domain axis of an XY plot is styled, but only its primary range axis is.
				for (int i = 0; i < xyPlot.getDomainAxisCount(); i++) {
					xyPlot.getDomainAxis(i).setLabelFont(
							ChartStyle.TITLE_FONT_SMALL);
					xyPlot.getDomainAxis(i).setVisible(config.isShowXAxis());
				}
				if (rangeAxis != null) {
					rangeAxis.setLabelFont(ChartStyle.TITLE_FONT_SMALL);
					rangeAxis.setVisible(config.isShowYAxis());
				}
			} else if (plot instanceof CategoryPlot) {
				CategoryPlot catPlot = (CategoryPlot) plot;
				CategoryAxis domainAxis = catPlot.getDomainAxis();
				ValueAxis rangeAxis = catPlot.getRangeAxis();
				if (domainAxis != null) {
					domainAxis.setLabelFont(ChartStyle.TITLE_FONT_SMALL);
					domainAxis.setVisible(config.isShowXAxis());
				}
				if (rangeAxis != null) {
					rangeAxis.setLabelFont(ChartStyle.TITLE_FONT_SMALL);
					rangeAxis.setVisible(config.isShowYAxis());
				}
			}
			// legend
			LegendTitle legend = jayFreeChart.getLegend();
			if (config.isShowLegend()) {
				// A CustomLegendTitle is created only when the chart has no legend, and it is
				// appended to the subtitles.
				if (legend == null) {
					legend = new CustomLegendTitle(plot);
					List subtitles = jayFreeChart.getSubtitles();
					subtitles.add(legend);
					jayFreeChart.setSubtitles(subtitles);
				}
				legend.setItemFont(ChartStyle.LEGEND_FONT);
				LegendPosition legendPosition = config.getLegendPosition();
				RectangleEdge position = convertLegendPosition(legendPosition);
				RectangleInsets margin = getLegendMarginForEdge(position);
				legend.setMargin(margin);
				legend.setPosition(position);
				legend.setPadding(5, 5, 5, 5);

				// The legend background follows the chart background only when that is a plain
				// Color.
				Paint backgroundPaint = jayFreeChart.getBackgroundPaint();
				if (backgroundPaint instanceof Color) {
					Color back = (Color) backgroundPaint;
					legend.setBackgroundPaint(back);
				}
			} else if (legend != null) {
				jayFreeChart.removeLegend();
			}
			// Plot insets are zeroed on every apply, which overrides any insets createJayFreeChart
			// set.
			plot.setInsets(new RectangleInsets(UnitType.ABSOLUTE, 0, 0, 0, 0));
		}
	}

	/**
	 * Leaves a 5-unit gap only on the side facing the plot. A BOTTOM legend gets top=5 and a LEFT
	 * legend right=5, and any other edge gives all zeros. RectangleInsets takes top, left, bottom,
	 * right.
	 */
	protected RectangleInsets getLegendMarginForEdge(RectangleEdge edge) {
		double top = 0;
		double bottom = 0;
		double left = 0;
		double right = 0;

		if (RectangleEdge.BOTTOM == edge) {
			top = 5;
		} else if (RectangleEdge.TOP == edge) {
			bottom = 5;
		} else if (RectangleEdge.LEFT == edge) {
			right = 5;
		} else if (RectangleEdge.RIGHT == edge) {
			left = 5;
		}

		return new RectangleInsets(top, left, bottom, right);
	}

	protected RectangleEdge convertLegendPosition(LegendPosition position) {
		RectangleEdge edge = RectangleEdge.BOTTOM;

		// The position must be non-null, because switching on a null enum throws
		// NullPointerException. Bottom and any unlisted value map to BOTTOM.
		switch (position) {
		case Top:
			 edge = RectangleEdge.TOP;
			 break;
		case Left:
			 edge = RectangleEdge.LEFT;
			 break;
		case Right:
			 edge = RectangleEdge.RIGHT;
			 break;
		default:
			 edge = RectangleEdge.BOTTOM;
			 break;
		}

		return edge;
	}

	public static Paint getTitlePaint(ChartStyle chartStyle) {
		if (chartStyle != null && chartStyle.getTitlePaint() != null) {
			return chartStyle.getTitlePaint();
		} else {
			return ChartStyle.TITLE_PAINT_DEFAULT;
		}
	}

	public Font getTitleFont(ChartStyle chartStyle) {
		if (chartStyle != null && chartStyle.getTitleFont() != null) {
			return chartStyle.getTitleFont();
		} else {
			return ChartStyle.TITLE_FONT_DEFAULT;
		}
	}

	/**
	 * Returns an empty array, never null, when there is no chart or when cloning or encoding
	 * fails. The white backgrounds and the removed title are applied to the clone from clone(),
	 * not to jayFreeChart.
	 */
	public byte[] getImage(int width, int height, ImageType type) {
		byte[] imageData = new byte[0];
		if (jayFreeChart != null) {
			try {
				JFreeChart jFreeChart = (JFreeChart) jayFreeChart.clone();
				jFreeChart.setBackgroundPaint(Color.WHITE);
				jFreeChart.getPlot().setBackgroundPaint(Color.WHITE);
				LegendTitle legend = jFreeChart.getLegend();
				if (legend != null) {
					legend.setBackgroundPaint(Color.WHITE);
				}

				// the title is not rendered into the image
				jFreeChart.setTitle((TextTitle) null);

				BufferedImage img = new BufferedImage(width, height,
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = img.createGraphics();

				// background
				g2.setBackground(Color.WHITE);

				// draw the chart
				jFreeChart.draw(g2, new Rectangle2D.Double(0, 0, width, height));
				g2.dispose();

				try {
					switch (type) {
					case jpg:
						// JPEG is encoded at quality 1.0, the top of the 0 to 1 range.
						imageData = EncoderUtil.encode(img, "jpeg", 1.0f);
						break;
					case png:
					default:
						imageData = ChartUtilities.encodeAsPNG(img);
						break;
					}
				} catch (IOException e) {
					// On an encoding failure the warning is logged and the empty array initialized
					// above is returned.
					log.log(Level.WARNING, "error while encoding image", e);
				}
			} catch (CloneNotSupportedException e) {
				log.log(Level.WARNING, "error while cloning jFreeChart", e);
			}
		}
		return imageData;
	}

	/**
	 * override in subclasses. Indicates whether zooming is supported
	 * @return default is false
	 */
	public boolean supportsZooming() {
		return false;
	}

	/**
	 * apply colors configuration
	 */
	public void applyColorsConfig(ChartColorsConfig colorsConfig) {
		//default does nothing
	}

	public void dispose() {
		// remove jfree chart from dataset
		if (dataset != null && jayFreeChart != null) {
			// Detaches the plot so later dataset recharts no longer reach it. Nothing happens
			// before init or without a dataset.
			dataset.removeChangeListener(jayFreeChart.getPlot());
		}
	}

}
