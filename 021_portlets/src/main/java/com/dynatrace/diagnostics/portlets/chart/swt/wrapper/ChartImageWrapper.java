/*
 * Renders a chart model into an SWT image off the UI thread and paints that image stretched over
 * the composite's client area. Nothing is drawn until init has run and at least one resize event
 * has set the size. Each resize is debounced into rechart, which time-stamps a request and submits
 * it to a shared render pool. There the chart is recharted and rendered under a lock on the chart,
 * and its entity data is kept. The converted image is then handed back to the display thread,
 * which swaps it in and repaints. Mouse events are hit-tested against the latest rendering info
 * and forwarded to chart listeners, while an optional zoom box turns horizontal drags into zoom or
 * zoom-reset notifications.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.wrapper;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartConstants;
import com.dynatrace.diagnostics.portlets.chart.core.ChartDataset;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.JayFreeChart;
import com.dynatrace.diagnostics.portlets.chart.core.RechartListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseDoubleClickListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseEventListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseMoveListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartZoomListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ReuseableMultiEntityChartMouseEvent;
import com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies.EntitySelectionStrategy;
import com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies.PathEntitySelectionStrategy;
import com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies.SelectionStrategies;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.AbstractChartTooltip;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.jfree.experimental.swt.SWTUtils;

/**
 * SWT composite that renders a {@link Chart} into an image on a background thread pool
 * and paints that image.
 */

public class ChartImageWrapper<D extends ChartDataset, T extends Chart<D>> extends
	Composite implements DisposeListener, ChartWrapper<D, T>, PaintListener, MenuListener {

	private static final Logger log = Logger.getLogger(ChartImageWrapper.class
			.getName());

	/**
	 * Set once in the constructor and nulled on dispose; render threads synchronize on this object
	 * while recharting and rendering it.
	 */
	private T chart;

	/**
	 * Becomes true only in init; applyChartConfiguration does nothing until then.
	 */
	private boolean initialized;

	private List<RechartListener> rechartListeners;

	/**
	 * Replaced by a fresh instance after every render attempt, including failed ones; hit-testing,
	 * getDataArea and the zoom box all read whichever instance is current.
	 */
	private ChartRenderingInfo renderingInfo;
	private List<ChartMouseMoveListener> moveListeners;
	private List<ChartMouseListener> mouseListeners;
	private List<ChartMouseDoubleClickListener> doubleClkListeners;
	private List<ChartZoomListener> zoomListeners;
	/**
	 * afterRechart does extra work only when this is the path strategy constant, compared by
	 * identity.
	 */
	private EntitySelectionStrategy selectionStrategy = SelectionStrategies.ENTITY_SELECTION_STRATEGY_CLOSEST;

	private EventListenerDispatcher eventListenerDispatcher;

	private AbstractChartTooltip tooltip;

	private ZoomBox zoomBox;

	// timestamp of the most recent render request; older requests are dropped
	private volatile long latestRunnableTimestamp = 0;

	/**
	 * Only swapped on the display thread, where the previous image is disposed before the new one
	 * is stored.
	 */
	private Image image;

	/**
	 * Last client size seen by the resize listener; it stays null until the first resize after
	 * init, and until then render requests draw nothing.
	 */
	private Point size;

	/**
	 * Static, so every wrapper in the process shares these threads.
	 */
	private static final ExecutorService renderPool;

	static {
		// Caps the pool at four threads, for example 8 processors give 4 threads and 2 processors
		// give 2.
		int size = Math.min(4, Runtime.getRuntime().availableProcessors());
		renderPool = Executors.newFixedThreadPool(size, new ChartThreadFactory());

		if (log.isLoggable(Level.INFO)) {
			log.log(Level.INFO, "Chart render pool initialized with " + size + " thread(s)");
		}
	}

	/**
	 * Makes daemon threads at normal priority so render work never keeps the JVM alive; names are
	 * numbered from 1 upward.
	 */
	private static final class ChartThreadFactory implements ThreadFactory {

		private static final String namePrefix = "Chart Render Thread-";
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(null, r, namePrefix + threadNumber.getAndIncrement());
            if (!t.isDaemon()) {
                t.setDaemon(true);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
	}

	/**
	 * Rejects a null chart, then wires the mouse dispatcher and paint listener; no rendering
	 * happens here because size is still unset.
	 */
	public ChartImageWrapper(Composite parent, int style, T chart) {
		super(parent, style);
		if (chart == null) {
			throw new NullPointerException("'chart' is null");
		}
		// Asks the parent layout to fill and grab space in both directions.
		setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		this.chart = chart;
		rechartListeners = new ArrayList<RechartListener>(2);
		addDisposeListener(this);
		renderingInfo = new ChartRenderingInfo();
		moveListeners = new ArrayList<ChartMouseMoveListener>(2);
		mouseListeners = new ArrayList<ChartMouseListener>(2);
		doubleClkListeners = new ArrayList<ChartMouseDoubleClickListener>(2);
		zoomListeners = new ArrayList<ChartZoomListener>(2);
		eventListenerDispatcher = new EventListenerDispatcher(this);
		addMouseMoveListener(eventListenerDispatcher);
		addMouseListener(eventListenerDispatcher);
		addMouseTrackListener(eventListenerDispatcher);

		addPaintListener(this);
	}

	private ChartRenderingInfo getRenderingInfo() {
		return renderingInfo;
	}

	private List<ChartMouseListener> getMouseListeners() {
		return mouseListeners;
	}

	/**
	 * Runs on the display thread right after a new image is installed; for the path strategy with
	 * an XY dataset and more than two entities it rebuilds paths from the newest entity
	 * collection.
	 */
	public void afterRechart() {
		if (selectionStrategy == SelectionStrategies.ENTITY_SELECTION_STRATEGY_PATH) {
			PathEntitySelectionStrategy strategy = (PathEntitySelectionStrategy) selectionStrategy;
			ChartRenderingInfo chartRenderingInfo = getRenderingInfo();
			if (getDataset() instanceof XYDataset && chartRenderingInfo.getEntityCollection().getEntityCount() > 2) {
				XYDataset dataset = (XYDataset) getDataset();
				strategy.updatePaths(dataset, chartRenderingInfo.getEntityCollection());
			}
		}
	}

	/**
	 * Hook invoked on the render thread while the chart lock is held, just before chart.rechart.
	 */
	public void beforeRechart() {
	}

	/**
	 * Carries the timestamp of the rechart call that created it, so it can tell whether a newer
	 * request has superseded it.
	 */
	private class PaintRequestRunnable implements Runnable {

		private volatile long time;

		public PaintRequestRunnable(long time) {
			this.time = time;
		}

		public void run() {

			// Drops superseded requests: if rechart ran at stamps t1 then t2, the t1 runnable sees
			// latestRunnableTimestamp equal to t2 and returns without rendering.
			if (time < latestRunnableTimestamp) {
				return;
			}

			if (isDisposed()) {
				return;
			} else if (size != null && size.x > 10 && size.y > 10) {
				T chart = ChartImageWrapper.this.chart;
				ChartRenderingInfo info = new ChartRenderingInfo();
				BufferedImage bufferedImage = null;
				// With up to four pool threads, two requests for the same chart can run at once;
				// the lock keeps their rechart and render steps from interleaving.
				synchronized (chart) {
					beforeRechart();
					chart.rechart();
					try {
						// On failure the exception is logged, bufferedImage stays null and the
						// method returns after storing the rendering info.
						bufferedImage = chart.getJayFreeChart().createBufferedImage(size.x, size.y, info);
					} catch (Exception e) {
						if (log.isLoggable(Level.WARNING)) {
							log.log(Level.WARNING, "Error while rendering chart", e);
						}
					}
				}
				setChartRenderingInfo(info);
				if (bufferedImage == null) {
					return;
				}
				// The costly BufferedImage conversion happens here on the pool thread, leaving
				// only native Image creation for the display thread.
				final ImageData imageData = ImageManager.instance().convertBufferedImage(bufferedImage);

				if (imageData == null || isDisposed()) {
					return;
				}
				Display display = getDisplay();
				// SWT images and widgets may only be touched on the display thread, so the swap is
				// posted there.
				display.asyncExec(new Runnable() {

					public void run() {
						// Both checks repeat because the widget may have been disposed, or a newer
						// request issued, while this was queued.
						if (isDisposed() || time < latestRunnableTimestamp) {
							return;
						}

						// Disposing the old image releases its native resources before the field
						// is overwritten.
						Image oldImage = getImage();

						if (oldImage != null && !oldImage.isDisposed()) {
							oldImage.dispose();
						}

						Image image = new Image(getDisplay(), imageData);

						setImage(image);

						redraw();
						afterRechart();

					}
				});
			}

		}
	}

	private Image getImage() {
		return image;
	}

	private void setChartRenderingInfo(ChartRenderingInfo chartRenderingInfo) {
		this.renderingInfo = chartRenderingInfo;
	}

	private void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Stamps the request with System.nanoTime and publishes that stamp before submitting, so any
	 * earlier request still queued in the pool will skip itself; after dispose the null chart
	 * makes this a no-op.
	 */
	public void rechart() {

		if (chart != null && !isDisposed()) {
			long currentTimeMillis = System.nanoTime();
			this.latestRunnableTimestamp = currentTimeMillis;
			renderPool.execute(new PaintRequestRunnable(currentTimeMillis));

		}

	}

	/**
	 * Each listener is also registered with the chart, which is what fires these events.
	 */
	public void addRechartListener(RechartListener rechartListener) {
		if (rechartListener != null) {
			rechartListeners.add(rechartListener);
			chart.addRechartListener(rechartListener);
		}
	}

	public ChartConfiguration getChartConfiguration() {
		return chart.getChartConfiguration();
	}

	public ChartStyle getChartStyle() {
		return chart.getChartStyle();
	}

	public D getDataset() {
		return chart.getDataset();
	}

	public JayFreeChart getJayFreeChart() {
		return chart.getJayFreeChart();
	}

	/**
	 * The menu listener lets menuShown hide the tooltip whenever the context menu opens.
	 */
	public void setMenu(Menu menu) {
		super.setMenu(menu);
		if (menu != null) {
			menu.addMenuListener(this);
		}
	}

	public String getNoDataMessage() {
		return "No chart data available.";
	}

	/**
	 * Validates all three arguments, initializes the chart, and only then installs the resize
	 * listener that starts rendering, plus a zoom box when the chart supports zooming.
	 */
	public void init(D dataset, ChartConfiguration chartConfiguration, ChartStyle chartStyle) {
		if (dataset == null) {
			throw new NullPointerException("dataset is null");
		}
		if (chartConfiguration == null) {
			throw new NullPointerException("chartconfiguration is null");
		}
		if (chartStyle == null) {
			throw new NullPointerException("chartstyle is null");
		}
		chart.init(dataset, chartConfiguration, chartStyle);
		initialized = true;

		addControlListener(new ControlAdapter() {

			// A single runnable instance lets timerExec with -1 cancel the pending call by
			// identity.
			final Runnable runnable = new Runnable() {

				public void run() {
					rechart();

				}
			};

			public void controlResized(ControlEvent e) {
				
				// Captured on the display thread and read later by render threads.
				size = getSize();
				
				// cancel a pending rechart and schedule a new one
				e.display.timerExec(-1, runnable);
				// Debounces resizing: events at 0 ms and 50 ms each cancel the pending call, so
				// only one rechart runs RESIZE_RECHART_DELAY ms after the last event.
				e.display.timerExec(ChartConstants.RESIZE_RECHART_DELAY, runnable);
			}

		});

		if (chart.supportsZooming()) {
			zoomBox = new ZoomBox(this);
		}

	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Disposes the chart and the current image and drops references; queued render runnables see
	 * isDisposed and stop.
	 */
	public void widgetDisposed(DisposeEvent e) {

		if (chart != null) {
			chart.dispose();
			chart = null;
		}

        if (image != null && !image.isDisposed()) {
            image.dispose();
            image = null;
        }

		rechartListeners = null;

		removeMouseMoveListener(eventListenerDispatcher);
		removeMouseListener(eventListenerDispatcher);

		eventListenerDispatcher = null;

		zoomBox = null;
		tooltip = null;

		moveListeners.clear();
		moveListeners = null;

		mouseListeners.clear();
		mouseListeners = null;

	}

	public void addChartMouseDoubleClickListener(ChartMouseDoubleClickListener chartMouseDoubleClickListener) {
		doubleClkListeners.add(chartMouseDoubleClickListener);
	}

	public void addChartMouseEventListener(ChartMouseEventListener chartMouseEventListener) {
		// not supported by this wrapper
	}

	public void addChartMouseListener(ChartMouseListener chartMouseListener) {
		mouseListeners.add(chartMouseListener);
	}

	public void addChartMouseMoveListener(ChartMouseMoveListener chartMouseMoveListener) {
		moveListeners.add(chartMouseMoveListener);
	}

	public void addChartZoomListener(ChartZoomListener chartZoomListener) {
		zoomListeners.add(chartZoomListener);
	}

	private List<ChartZoomListener> getZoomListeners() {
		return zoomListeners;
	}

	/**
	 * The tooltip receives chart mouse events like any listener and is also kept for menuShown and
	 * removeTooltip.
	 */
	public void addTooltip(AbstractChartTooltip tooltip) {
		addChartMouseListener(tooltip);
		this.tooltip = tooltip;
	}

	/**
	 * A new image is rendered only when chart notification is on; otherwise this call just updates
	 * the chart model.
	 */
	public void applyColorsConfig(ChartColorsConfig colorsConfig) {
		chart.applyColorsConfig(colorsConfig);
		if (getJayFreeChart() != null && getJayFreeChart().isNotify()) {
			rechart();
		}
	}

	/**
	 * Throws once the widget has been disposed, because dispose nulls the chart.
	 */
	public T getChart() {
		if (chart == null) {
			throw new IllegalStateException("chart not initialized");
		}
		return chart;
	}

	/**
	 * This wrapper paints on itself, so it exposes no separate canvas.
	 */
	public Composite getChartCanvas() {
		return null;
	}

	public List<ChartZoomListener> getChartZoomListeners() {
		return Collections.emptyList();
	}

	/**
	 * Converts the plot data area from the most recent render into an SWT rectangle.
	 */
	public Rectangle getDataArea() {
		if (getRenderingInfo() != null) {
			return SWTUtils.toSwtRectangle(getRenderingInfo().getPlotInfo().getDataArea());
		} else {
			return getBounds();
		}
	}

	public SWTJayFreeChart getSWTJayFreeChart() {
		return null;
	}

	public AbstractChartTooltip getTooltip() {
		return tooltip;
	}

	/**
	 * Painting always uses the prerendered image, so this reports true and setDoubleBuffering has
	 * no effect.
	 */
	public boolean isDoubleBuffering() {
		return true;
	}

	public void removeChartMouseListener(ChartMouseListener chartMouseListener) {
		mouseListeners.remove(chartMouseListener);
	}

	public void removeChartZoomListener(ChartZoomListener chartZoomListener) {
		zoomListeners.remove(chartZoomListener);
	}

	public void removeTooltip() {
		if (getTooltip() != null) {
			removeChartMouseListener(getTooltip());
		}
	}

	public void setChartCanvas(Composite chartCanvas) {
	}

	public void setChartConfiguration(ChartConfiguration chartConfiguration) {
		chart.setChartConfiguration(chartConfiguration);
	}

	public void setDataset(D dataset) {
		chart.setDataset(dataset);
	}

	public void setDoubleBuffering(boolean useDoubleBuffering) {
	}

	/**
	 * Positions and opens the context menu, if one is set and not disposed, at the given display
	 * coordinates.
	 */
	public void showContextMenu(int x, int y) {
		Menu menu = getMenu();
		if (menu != null && !menu.isDisposed()) {
			menu.setLocation(x, y);
			menu.setVisible(true);
		}
	}

	/**
	 * A null color means the inherited background: the zoom box and the chart's background take
	 * the parent's color, while the plot area falls back to white; a non-null color is applied to
	 * the box, chart and plot alike.
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		T chart = getChart();

		if (chart != null) {

			Color parentBackground = super.getBackground();

			if (zoomBox != null) {
				zoomBox.setBackground(color == null ? parentBackground : color);
			}

			java.awt.Color awtColor;
			if (color != null) {
				awtColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
				setPlotBackground(awtColor);
			} else {
				awtColor = new java.awt.Color(parentBackground.getRed(), parentBackground.getGreen(),
						parentBackground.getBlue());
				setPlotBackground(java.awt.Color.white);
			}

			chart.setBackground(awtColor);

		}

		if (getJayFreeChart() != null && getJayFreeChart().isNotify()) {
			rechart();
		}

	}

	/**
	 * Does nothing while the chart has no underlying JFreeChart.
	 */
	private void setPlotBackground(java.awt.Color color) {

		JayFreeChart jayFreeChart = chart.getJayFreeChart();
		if (jayFreeChart != null) {
			jayFreeChart.getPlot().setBackgroundPaint(color);
		}

	}

	/**
	 * A null color is replaced by the system widget foreground before it is converted to AWT, so
	 * the chart and zoom box always receive a concrete color.
	 */
	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		if (color == null) {
			color = getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		}
		java.awt.Color awtColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
		chart.setForeground(awtColor);
		if (zoomBox != null) {
			zoomBox.setForeground(color);
		}
		if (getJayFreeChart() != null && getJayFreeChart().isNotify()) {
			rechart();
		}
	}

	/**
	 * Chart notification also decides whether the color and background setters schedule a rechart.
	 */
	public void setNotify(boolean b) {
		getJayFreeChart().setNotify(b);
	}

	public Composite getInternalComposite() {
		return this;
	}

	public boolean supportsTooltips() {
		return true;
	}

	public EntitySelectionStrategy getEntitySelectionStrategy() {
		return selectionStrategy;
	}

	/**
	 * afterRechart compares this by identity against the path strategy constant.
	 */
	public void setEntitySelectionStrategy(EntitySelectionStrategy strategy) {
		this.selectionStrategy = strategy;
	}
	
	
	// dispatches SWT mouse events to the chart mouse listeners
	private static class EventListenerDispatcher implements MouseTrackListener, MouseMoveListener, MouseListener {

		/**
		 * One event object is reused for every mouse event, so a listener that keeps a reference
		 * will see it overwritten by the next event.
		 */
		private final ReuseableMultiEntityChartMouseEvent event = new ReuseableMultiEntityChartMouseEvent();
		private final Event swtEvent = new Event();
		private ChartImageWrapper<?, ?> wrapper = null;

		/**
		 * An AWT MouseEvent requires a non-null source component; this empty component fills that
		 * role.
		 */
		private static final Component FAKE_EVENT_SOURCE = new Component() { /* empty */
		};

		public EventListenerDispatcher(ChartImageWrapper<?, ?> cw) {
			this.wrapper = cw;
		}

		/**
		 * Hit-tests the pointer against the latest entity collection, fills the reused events,
		 * then delivers to mouse listeners, move listeners and double-click listeners in that
		 * order.
		 */
		private void handleEvent(MouseEvent e, int swtType) {

			int x = e.x;
			int y = e.y;

			List<ChartEntity> selectedEntities = Collections.emptyList();
			EntityCollection entityCollection = wrapper.getRenderingInfo().getEntityCollection();
			selectedEntities = wrapper.getEntitySelectionStrategy().getSelectedEntities(entityCollection, x, y);

			event.setChart(wrapper.getJayFreeChart());
			event.setEntities(selectedEntities);
			// SWT stateMask and button values are copied into the AWT modifiers and button fields
			// unchanged.
			event.setTrigger(new java.awt.event.MouseEvent(FAKE_EVENT_SOURCE, 0, System.currentTimeMillis(), e
					.stateMask, x, y, e.count, false, e.button));
			swtEvent.button = e.button;
			swtEvent.x = e.x;
			swtEvent.y = e.y;
			swtEvent.type = swtType;
			swtEvent.count = e.count;
			swtEvent.widget = e.widget;
			swtEvent.time = e.time;
			swtEvent.stateMask = e.stateMask;
			swtEvent.display = e.display;
			swtEvent.data = e.data;

			for (ChartMouseListener chartMouseListener : wrapper.getMouseListeners()) {
				chartMouseListener.handleChartMouseEvent(swtEvent, event);
			}
			// The move and double-click listeners pick their own event types.
			for (ChartMouseMoveListener chartMouseMoveListener : wrapper.moveListeners) {
				chartMouseMoveListener.handleChartMouseEvent(swtEvent, event);
			}
			for (ChartMouseDoubleClickListener doubleClickListener : wrapper.doubleClkListeners) {
				doubleClickListener.handleChartMouseEvent(swtEvent, event);
			}

		}

		public void mouseEnter(MouseEvent e) {
			handleEvent(e, SWT.MouseEnter);
		}

		public void mouseExit(MouseEvent e) {
			handleEvent(e, SWT.MouseExit);
		}

		public void mouseHover(MouseEvent e) {
			handleEvent(e, SWT.MouseHover);
		}

		public void mouseMove(MouseEvent e) {
			handleEvent(e, SWT.MouseMove);
		}

		public void mouseDoubleClick(MouseEvent e) {
			handleEvent(e, SWT.MouseDoubleClick);
		}

		public void mouseDown(MouseEvent e) {
			handleEvent(e, SWT.MouseDown);
		}

		public void mouseUp(MouseEvent e) {
			handleEvent(e, SWT.MouseUp);
		}

	}

	/**
	 * Stretches the last rendered image over the client area, so after a resize the old image is
	 * scaled until the new render arrives; nothing is drawn when either side is under 10 pixels.
	 */
	public void paintControl(PaintEvent e) {
		Rectangle bounds = getClientArea();

		if (bounds.width >= 10 && bounds.height >= 10) {

			if (image != null && !image.isDisposed()) {
				Rectangle imageBounds = image.getBounds();
				if (imageBounds.width < 10 || imageBounds.height < 10) {
					return;
				} else {
					e.gc.drawImage(image, 0, 0, imageBounds.width, imageBounds.height, 0, 0, bounds.width,
							bounds.height);
				}
			}
		}

	}

	/**
	 * Tracks a left-button horizontal drag over the plot, shades the selected span with its start
	 * and end times, and turns the release into zoom or zoom-reset notifications.
	 */
	private static class ZoomBox implements MouseMoveListener, MouseListener, PaintListener, DisposeListener {

		private static final int UNSET = -1;
		private static final Font BOX_FONT = ClientConstants.FONT_SYSTEM_MINUS_1_NORMAL;

		/**
		 * zoomStart is set on left button down, zoomEnd is updated on moves while zoomStart is
		 * set, and both return to UNSET on mouse up.
		 */
		private int zoomStart = UNSET;
		private int zoomEnd = UNSET;
		private Color foreground = null;
		private Color background = null;
		/**
		 * Reused on every paint; it keeps its last values when the plot has no date domain axis.
		 */
		private TimeHolder timeHolder = null;
		private ChartImageWrapper<?, ?> wrapper;

		private static class TimeHolder {
			long start;
			long end;
		}

		public ZoomBox(ChartImageWrapper<?, ?> parent) {

			timeHolder = new TimeHolder();
			wrapper = parent;

			// Initial colors come from the wrapper; later changes are pushed in by the wrapper's
			// color setters.
			foreground = wrapper.getForeground();
			background = wrapper.getBackground();
			register();
		}

		public void setForeground(Color color) {
			foreground = color;
		}

		public void setBackground(Color color) {
			background = color;
		}

		/**
		 * The paint listener is added after the wrapper's own, and SWT calls listeners in the
		 * order they were added, so the box is drawn over the chart image.
		 */
		private void register() {
			wrapper.addMouseListener(this);
			wrapper.addMouseMoveListener(this);
			wrapper.addDisposeListener(this);
			wrapper.addPaintListener(this);
		}

		private void unregister() {
			wrapper.removeMouseListener(this);
			wrapper.removeMouseMoveListener(this);
			wrapper.removeDisposeListener(this);
			wrapper.removePaintListener(this);
		}

		public void mouseMove(MouseEvent e) {

			if (isZooming()) {

				Rectangle bounds = getBoxBounds();
				zoomEnd = e.x;
				wrapper.redraw(bounds.x, bounds.y, bounds.width, bounds.height, false);
			}

		}

		public void mouseDoubleClick(MouseEvent e) {
		}

		/**
		 * Only button 1 starts a drag.
		 */
		public void mouseDown(MouseEvent e) {

			if (e.button == 1) {
				zoomStart = e.x;
			}

		}

		/**
		 * With start 100, a release at end 180 gives distance 80 and zoom listeners fire, an end
		 * at 50 gives -50 and a reset fires, and anything from -5 to 5 fires nothing; with data
		 * area x=50 and width 400 and a clipped box at x=100 width 80, listeners get 50, 130 and
		 * 400.
		 */
		public void mouseUp(MouseEvent e) {

			if (isZooming()) {

				if (zoomEnd != UNSET) {

					wrapper.redraw();

					int distance = zoomEnd - zoomStart;

					if (distance > 5) {
						Rectangle bounds = getBoxBounds();
						Rectangle2D dataArea = wrapper.getRenderingInfo().getPlotInfo().getDataArea();
						int pressedX = (int) (bounds.x - dataArea.getX());
						int releasedX = (int) (bounds.x + bounds.width - dataArea.getX());

						for (ChartZoomListener chartZoomListener : wrapper.getZoomListeners()) {
							chartZoomListener.onZoom(wrapper.getChart(), pressedX, releasedX, (int) dataArea.getWidth());
						}
					}
					if (distance < -5) {

						for (ChartZoomListener chartZoomListener : wrapper.getZoomListeners()) {
							chartZoomListener.onZoomReset(wrapper.getChart());
						}

					}
				}

				reset();
			}
		}

		private void reset() {
			zoomStart = UNSET;
			zoomEnd = UNSET;
		}

		/**
		 * Spans the full widget height from zoomStart to zoomEnd, then is clipped to the last plot
		 * data area.
		 */
		private Rectangle getBoxBounds() {
			Rectangle dataArea = SWTUtils.toSwtRectangle(wrapper.getRenderingInfo().getPlotInfo().getDataArea());
			Rectangle box = new Rectangle(zoomStart, 0, zoomEnd - zoomStart, wrapper.getBounds().height);
			box.intersect(dataArea);
			return box;

		}

		/**
		 * Maps pixels to time linearly: with axis bounds 0 and 4000 over a 400-pixel data area
		 * each pixel is 10 units, so pixel offsets 50 and 130 give 500 and 1300.
		 */
		private TimeHolder getTime(Rectangle bounds) {

			Plot plot = wrapper.getChart().getJayFreeChart().getPlot();

			if (plot instanceof XYPlot) {

				XYPlot xyPlot = (XYPlot) plot;

				if (xyPlot.getDomainAxis() instanceof DateAxis) {

					Rectangle2D dataArea = wrapper.getRenderingInfo().getPlotInfo().getDataArea();
					int pressedX = (int) (bounds.x - dataArea.getX());
					int releasedX = (int) (bounds.x + bounds.width - dataArea.getX());

					ValueAxis domainAxis = xyPlot.getDomainAxis();

					double startTime = domainAxis.getLowerBound();
					double endTime = domainAxis.getUpperBound();

					double interval = (endTime - startTime) / dataArea.getWidth();

					long zoomedStartTime = (long) (startTime + interval * pressedX);
					long zoomedEndTime = (long) (startTime + interval * releasedX);

					timeHolder.start = zoomedStartTime;
					timeHolder.end = zoomedEndTime;

				}
			}

			return timeHolder;
		}

		/**
		 * Fills the box in the foreground color at alpha 100, restores full opacity, then labels
		 * the span.
		 */
		public void paintControl(PaintEvent e) {
			if (isZooming()) {

				e.gc.setBackground(foreground);
				e.gc.setAlpha(100);

				Rectangle boxBounds = getBoxBounds();

				e.gc.fillRectangle(boxBounds);

				e.gc.setAlpha(255);

				TimeHolder time = getTime(boxBounds);

				drawTime(e, time.start, time.end);
			}
		}

		/**
		 * Places time labels 5 pixels above the box bottom and date labels 2 pixels above those,
		 * aligned to the box's left and right edges, using the default locale formats in white
		 * with a transparent background.
		 */
		private void drawTime(PaintEvent e, long start, long end) {

			GC gc = e.gc;

			gc.setFont(BOX_FONT);
			gc.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));

			Rectangle bounds = getBoxBounds();

			DateFormat timeFormatter = DateFormat.getTimeInstance();

			String startTimeStr = timeFormatter.format(Long.valueOf(start));
			String endTimeStr = timeFormatter.format(Long.valueOf(end));

			DateFormat dateFormatter = DateFormat.getDateInstance();

			String startDateStr = dateFormatter.format(Long.valueOf(start));
			String endDateStr = dateFormatter.format(Long.valueOf(end));

			Point endDateBounds = gc.stringExtent(endDateStr);
			Point endTimeBounds = gc.stringExtent(endTimeStr);
			Point startDateBounds = gc.stringExtent(startDateStr);
			Point startTimeBounds = gc.stringExtent(startTimeStr);

			// the space we need horizontally
			boolean drawDate = bounds.width > startDateBounds.x + endDateBounds.x + 10;
			// Each label pair is drawn only if the box is wider than both labels plus 10 pixels,
			// so two 50-pixel labels need a box wider than 110.
			boolean drawTime = bounds.width > startTimeBounds.x + endTimeBounds.x + 10;

			// calculate the position for start and end time
			int startTimeX = bounds.x + 5;
			int startTimeY = bounds.y + bounds.height - startTimeBounds.y - 5;
			int startDateX = bounds.x + 5;
			int startDateY = startTimeY - startDateBounds.y - 2;

			int endTimeX = bounds.x + bounds.width - endTimeBounds.x - 5;
			int endTimeY = startTimeY;
			int endDateX = bounds.x + bounds.width - endDateBounds.x - 5;
			int endDateY = startDateY;

			if (drawTime) {
				gc.drawString(startTimeStr, startTimeX, startTimeY, true);
				gc.drawString(endTimeStr, endTimeX, endTimeY, true);
			}

			if (drawDate) {
				gc.drawString(startDateStr, startDateX, startDateY, true);
				gc.drawString(endDateStr, endDateX, endDateY, true);
			}

		}

		/**
		 * A set zoomStart alone marks a drag in progress, even before any movement sets zoomEnd.
		 */
		private boolean isZooming() {
			return zoomStart != UNSET;
		}

		public void widgetDisposed(DisposeEvent e) {
			// don't interfere anymore
			unregister();
		}

	}

	public void menuHidden(MenuEvent e) {
	}

	/**
	 * Hides the tooltip so it does not remain visible while the menu is open.
	 */
	public void menuShown(MenuEvent e) {
		if (tooltip != null) {
			tooltip.hide();
		}

	}
	
	/**
	 * Calls the chart's own rechart on the calling thread without scheduling an image render; it
	 * is skipped before init and after dispose.
	 */
	@Override
	public void applyChartConfiguration() {
		if (chart != null && isInitialized()) {
			chart.rechart();
		}
	}

}
