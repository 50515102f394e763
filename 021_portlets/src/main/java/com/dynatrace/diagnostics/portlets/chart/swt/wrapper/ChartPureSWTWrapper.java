package com.dynatrace.diagnostics.portlets.chart.swt.wrapper;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartDataset;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.JayFreeChart;
import com.dynatrace.diagnostics.portlets.chart.core.RechartListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseDoubleClickListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseEventListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseMoveListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartZoomListener;
import com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies.EntitySelectionStrategy;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.AbstractChartTooltip;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.jfree.experimental.swt.SWTGraphics2D;
import org.jfree.experimental.swt.SWTUtils;

/**
 * Wraps a chart in a canvas and paints it directly onto the canvas through an
 * SWT backed Graphics2D.
 * 
 *
 * @param <D>
 *            the dataset type
 * @param <T>
 *            the chart type
 */
public class ChartPureSWTWrapper<D extends ChartDataset, T extends Chart<D>>
		extends Canvas implements DisposeListener, ChartWrapper<D, T>,
		PaintListener {

	private T chart;

	private D dataset;

	private ChartConfiguration chartConfiguration;

	private ChartStyle chartStyle;

	private boolean initialized;

	private List<RechartListener> rechartListeners;

	/**
	 * Constructs a new instance of this class given the parent composite, a
	 * style value describing its behavior and the chart to wrap.
	 * 
	 * @param parent
	 *            a composite control which will be the parent of the new
	 *            instance (cannot be null)
	 * @param style
	 *            the style of control to construct
	 * @param chart
	 *            the chart to wrap (cannot be null)
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 *                </ul>
	 * @exception NullPointerException
	 *                if the chart is null
	 */
	public ChartPureSWTWrapper(final Composite parent, final int style,
			final T chart) {
		super(parent, style);
		if (chart == null) {
			throw new NullPointerException("chart is null");
		}
		this.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
				.create());
		this.chart = chart;
		this.rechartListeners = new ArrayList<RechartListener>(2);
		this.addDisposeListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public void afterRechart() {
		// empty by default

	}

	/**
	 * {@inheritDoc}
	 */
	public void beforeRechart() {
		// empty by default

	}

	/**
	 * {@inheritDoc}
	 */
	public void rechart() {
		if (this.chart == null) {
			return;
		}
		// The chart is recomputed before redraw so that the queued repaint shows the new state.
		beforeRechart();
		this.chart.rechart();
		this.redraw();
		afterRechart();
	}

	/**
	 * Null listeners are ignored. Each listener is also registered with the chart, which is what
	 * fires these events.
	 */
	public void addRechartListener(final RechartListener rechartListener) {
		if (rechartListener != null) {
			this.rechartListeners.add(rechartListener);
			this.chart.addRechartListener(rechartListener);
		}
	};

	public ChartConfiguration getChartConfiguration() {
		return chartConfiguration;
	}

	public ChartStyle getChartStyle() {
		return chartStyle;
	}

	public D getDataset() {
		return dataset;
	}

	public void setNotify(final boolean b) {
		// empty

	}

	public JayFreeChart getJayFreeChart() {
		return this.chart.getJayFreeChart();
	}

	/**
	 * Returns the message text, which will be displayed when the chart has no
	 * data to show.
	 * 
	 * @return "No chart data available."
	 */
	public String getNoDataMessage() {
		return "No chart data available.";
	}

	/**
	 * Initializes the chart with the given dataset, configuration and style
	 * and starts painting it.
	 * 
	 * @param dataset
	 *            the dataset
	 * @param chartConfiguration
	 *            the chart configuration
	 * @param chartStyle
	 *            the chart style
	 */
	public void init(final D dataset,
			final ChartConfiguration chartConfiguration,
			final ChartStyle chartStyle) {

		if (dataset == null) {
			throw new NullPointerException("dataset is null");
		}
		if (chartConfiguration == null) {
			throw new NullPointerException("chartconfiguration is null");
		}
		if (chartStyle == null) {
			throw new NullPointerException("chartstyle is null");
		}
		// The chart is initialized before the fields are stored. The paint listener is added last,
		// so no paint runs on a partly set-up wrapper.
		this.chart.init(dataset, chartConfiguration, chartStyle);
		this.dataset = dataset;
		this.chartConfiguration = chartConfiguration;
		this.chartStyle = chartStyle;
		this.chart.setDataset(dataset);
		this.initialized = true;
		// Nothing is painted before init.
		this.addPaintListener(this);

	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * After this runs, chart is null and getChart throws IllegalStateException.
	 */
	public void widgetDisposed(final DisposeEvent arg0) {
		// stop painting and release references and resources
		this.removePaintListener(this);
		this.rechartListeners = null;
		this.chart = null;
		this.chartConfiguration = null;
		this.chartStyle = null;
		this.dataset = null;

	}

	public void addChartMouseDoubleClickListener(
			ChartMouseDoubleClickListener chartMouseDoubleClickListener) {
	}

	public void addChartMouseEventListener(
			ChartMouseEventListener chartMouseEventListener) {
	}

	public void addChartMouseListener(ChartMouseListener chartMouseListener) {
	}

	public void addChartMouseMoveListener(
			ChartMouseMoveListener chartMouseMoveListener) {
	}

	public void addChartZoomListener(ChartZoomListener chartZoomListener) {
	}

	public void addTooltip(AbstractChartTooltip tooltip) {
	}

	public void applyColorsConfig(ChartColorsConfig colorsConfig) {
		this.chart.applyColorsConfig(colorsConfig);

	}

	public T getChart() {
		if (this.chart == null) {
			throw new IllegalStateException("chart not initialized");
		}
		return this.chart;
	}

	public Composite getChartCanvas() {
		return null;
	}

	public List<ChartZoomListener> getChartZoomListeners() {
		return Collections.emptyList();
	}

	/**
	 * Returns the whole widget bounds in parent coordinates, not just the plot area.
	 */
	public Rectangle getDataArea() {
		return this.getBounds();
	}

	public SWTJayFreeChart getSWTJayFreeChart() {
		return null;
	}

	public AbstractChartTooltip getTooltip() {
		return null;
	}

	public boolean isDoubleBuffering() {
		return false;
	}

	public void removeChartMouseListener(ChartMouseListener chartMouseListener) {
	}

	public void removeChartZoomListener(ChartZoomListener chartZoomListener) {
	}

	public void removeTooltip() {
	}

	public void setChartCanvas(Composite chartCanvas) {
	}

	public void setChartConfiguration(ChartConfiguration chartConfiguration) {
	}

	public void setDataset(D dataset) {
		this.dataset = dataset;
		this.chart.setDataset(dataset);
	}

	public void setDoubleBuffering(boolean useDoubleBuffering) {
	}

	/**
	 * x and y are display coordinates, as Menu.setLocation expects.
	 */
	public void showContextMenu(int x, int y) {
		Menu menu = this.getMenu();
		if (menu != null && !menu.isDisposed()) {
			menu.setLocation(x, y);
			menu.setVisible(true);
		}
	}

	/**
	 * Unlike rechart(), this only recomputes once init has run and does not request a redraw.
	 */
	public void applyChartConfiguration() {
		if (this.chart != null && this.isInitialized()) {
			this.chart.rechart();
		}

	}

	/**
	 * A non-null color is copied into both the chart and the plot as RGB only; for example, SWT
	 * (10, 20, 30) becomes an opaque AWT color (10, 20, 30). A null color resets the widget to its
	 * default background. That default is read back for the chart, and the plot becomes white.
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		T chart = getChart();
		if (chart != null) {
			Color parentBackground = super.getBackground();
			java.awt.Color awtBackground = null;
			if (color != null) {
				awtBackground = new java.awt.Color(color.getRed(),
						color.getGreen(), color.getBlue());
				setPlotBackground(awtBackground);
			} else {
				awtBackground = new java.awt.Color(parentBackground.getRed(),
						parentBackground.getGreen(), parentBackground.getBlue());
				setPlotBackground(java.awt.Color.white);
			}
			chart.setBackground(awtBackground);
		}
	}

	private void setPlotBackground(java.awt.Color color) {
		JayFreeChart jayFreeChart = chart.getJayFreeChart();
		if (jayFreeChart != null) {
			jayFreeChart.getPlot().setBackgroundPaint(color);
		}
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		// A null color falls back to the system widget foreground, so the chart always receives a
		// color.
		if (color == null) {
			// set a default one
			color = this.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		}
		java.awt.Color awtForeground = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
		this.chart.setForeground(awtForeground);
	}

	public Composite getInternalComposite() {
		return this;
	}

	public boolean supportsTooltips() {
		return false;
	}

	public EntitySelectionStrategy getEntitySelectionStrategy() {
		return null;
	}

	public void setEntitySelectionStrategy(EntitySelectionStrategy strategy) {
	}

	/**
	 * Only the RGB channels reach the chart; alpha is not copied.
	 */
	public void paintControl(PaintEvent e) {
		if (this.initialized) {
			// A graphics over the event's GC is made on every paint because the GC is only valid
			// while this event is being handled; its pooled colors and fonts are freed after drawing.
			SWTGraphics2D swtG2 = new SWTGraphics2D(e.gc);
			Rectangle2D area = SWTUtils.toAwtRectangle(
					this.getClientArea());
			this.chart.getJayFreeChart().draw(swtG2, area);
			swtG2.dispose();
		}

	}

	@Override
	public void dispose() {
		// The chart is disposed first because super.dispose() fires widgetDisposed, which clears
		// the chart reference.
		if (this.chart != null) {
			this.chart.dispose();
		}
		super.dispose();
	}

}
