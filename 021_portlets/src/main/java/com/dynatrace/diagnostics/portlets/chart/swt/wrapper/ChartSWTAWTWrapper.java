/*
 * Hosts an AWT chart inside an SWT widget tree through the SWT_AWT bridge and forwards most chart
 * operations to the wrapped chart. The constructor stores the chart and creates an embedded
 * canvas. init() must then run: it initializes the chart, wraps its JayFreeChart in an
 * SWTJayFreeChart and calls setJayFreeChart, which builds the AWT frame, panel and JayChartPanel
 * and attaches the internal mouse, context-menu, zoom and draw listeners. Color, notify, rechart
 * and colors-config changes are posted to the AWT event queue; SWT-side values are read before
 * posting. widgetDisposed releases the chart and listeners, disposes the frame on the AWT thread
 * and nulls the fields.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.wrapper;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartDataset;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.JayFreeChart;
import com.dynatrace.diagnostics.portlets.chart.core.RechartListener;
import com.dynatrace.diagnostics.portlets.chart.swt.JayChartPanel;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseDoubleClickListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseEventListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseMoveListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartZoomListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.DrawListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.internal.InternalAWTChartMouseDoubleClickListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.internal.InternalAWTChartMouseListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.internal.InternalAWTChartMouseMotionListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.internal.InternalChartZoomListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.internal.InternalContextMenuMouseListener;
import com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies.EntitySelectionStrategy;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.AbstractChartTooltip;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jfree.chart.JFreeChart;

/**
 * A subclass of {@link Composite} that wraps an exemplar of a class that
 * implements {@link Chart} in an AWT panel, with capabilities for setting zoom
 * event listeners, registering a context menu and setting a background color.
 */
@SuppressWarnings("restriction")
public class ChartSWTAWTWrapper<D extends ChartDataset, T extends Chart<D>> extends Composite implements
        DisposeListener, ChartWrapper<D, T>, MenuListener {

    /**
     * Logger for this class
     */
    private static final Logger log = Logger.getLogger(ChartSWTAWTWrapper.class.getName());

    /**
     * Minimum chart width.
     */
    private static final int MINIMUM_CHART_WIDTH = 11;

    /**
     * Minimum chart height.
     */
    private static final int MINIMUM_CHART_HEIGHT = 12;

    /**
     * Default chart width.
     */
    private static final int DEFAULT_CHART_WIDTH = 640;

    /**
     * Default chart height.
     */
    private static final int DEFAULT_CHART_HEIGHT = 480;

    /**
     * Maximum chart width.
     */
    private static final int MAXIMUM_CHART_WIDTH = 5000;

    /**
     * Maximum chart height.
     */
    private static final int MAXIMUM_CHART_HEIGHT = 5000;

    /**
     * SWT composite embedding the AWT chart.
     */
    private Composite chartCanvas;

    /**
     * The actual zoom listener.
     */
    private InternalChartZoomListener internalChartZoomListener;

    /**
     * Whether the chart should use double buffering for better display.
     */
    private boolean doubleBuffering = false;

    /**
     * The wrapped chart.
     */
    private T chart;

    /**
     * The JayChartPanel.
     */
    private JayChartPanel chartPanel;

    /**
     * SWT side of the wrapped JayFreeChart, dispatching draw events.
     */
    private SWTJayFreeChart swtJayFreeChart;

    /**
     * Inner list of {@link ChartZoomListener} in addition to the internal
     * ChartZoomListener.
     */
    private List<ChartZoomListener> chartZoomListeners = new ArrayList<>(0);

    /**
     * Registered {@link ChartMouseMoveListener}s.
     */
    private List<ChartMouseMoveListener> chartMouseMoveListeners = new ArrayList<>(0);

    /**
     * Registered {@link ChartMouseEventListener}s.
     */
    private List<ChartMouseEventListener> chartMouseEventListeners = new ArrayList<>(0);
    /**
     * Registered {@link ChartMouseListener}s.
     */
    private List<ChartMouseListener> chartMouseListeners = new ArrayList<>(0);

    /**
     * Inner list of {@link ChartMouseDoubleClickListener}s
     */
    private List<ChartMouseDoubleClickListener> chartMouseDblClickListeners = new ArrayList<>(0);

    /**
     * Registered {@link RechartListener}s, each of which is also registered
     * with the chart.
     */
    private List<RechartListener> rechartListeners = new ArrayList<>(0);

    /**
     * The menu's mouse listener.
     */
    private InternalContextMenuMouseListener ctxMenuListener;

    /**
     * Draw listener that hides the zoom box and notifies the chart panel after
     * the chart has been drawn.
     */
    private InternalDrawListener internalDrawListener;

    /**
     * Tooltip for this chart wrapper
     */
    private AbstractChartTooltip tooltip;

    /**
     * The AWT chart panel created when the chart is added to the composite.
     */
    private JayChartPanel jayChartPanel;

    /**
     * Constructor for ChartSWTAWTWrapper.
     *
     * @param parent
     *            parent Composite
     * @param style
     *            style
     * @param chart
     *            The chart,not null
     */
    public ChartSWTAWTWrapper(final Composite parent, final int style, T chart) {
        // The widget is created under the parent and registered as its own dispose listener before
        // the null check, so widgetDisposed runs whenever this composite is disposed.
        super(parent, style);
        this.addDisposeListener(this);
        if (chart == null) {
            throw new NullPointerException("Chart is null.");
        }

        this.chart = chart;
        // Only the SWT side is built here; the AWT frame and chart panel are created later, when
        // init calls setJayFreeChart.
        addLayoutAndCanvas();
    }

    /**
     * Sets up the layout and creates the embedded chart canvas.
     */
    private void addLayoutAndCanvas() {
        // GridData only takes effect when the parent uses a GridLayout; it lets this wrapper fill
        // and grab all free space in both directions.
        this.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
        GridLayout layout = UiUtils.createMinimumMarginGridLayout();
        this.setLayout(layout);

        // disable background erasing of AWT components
        if (System.getProperty("sun.awt.noerasebackground") == null) {
            // The property is JVM-wide and affects every AWT component in the process; it is only
            // written when absent, so a value already set at launch is kept.
            System.setProperty("sun.awt.noerasebackground", "true");
        }

        // Create the embedded canvas hosting the AWT chart
        Composite chartCanvas = new Composite(this, SWT.EMBEDDED | SWT.NO_BACKGROUND);
        GridData gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        chartCanvas.setLayoutData(gd);
        chartCanvas.setLayout(UiUtils.createMinimumMarginGridLayout());
        // The SWT.EMBEDDED style is required for SWT_AWT.new_Frame in addChartToComposite.
        // NO_BACKGROUND keeps SWT from painting over the AWT content.
        this.chartCanvas = chartCanvas;
    }

    /**
     * Gets the internal canvas Composite that embeds the AWT chart.
     *
     * @return Composite
     */
    public Composite getChartCanvas() {
        return this.chartCanvas;
    }

    @Override
    public void setDoubleBuffering(boolean useDoubleBuffering) {
        this.doubleBuffering = useDoubleBuffering;
    }

    @Override
    public void setMenu(Menu menu) {
        super.setMenu(menu);
        if (menu != null) {
            menu.addMenuListener(this);
        }
    }

    @Override
    public boolean isDoubleBuffering() {
        return this.doubleBuffering;
    }

    /**
     * Sets the internal chart canvas.
     *
     * @param chartCanvas
     *            The chartCanvas to set
     */
    public void setChartCanvas(Composite chartCanvas) {
        // Only the reference changes. To take effect it must be set before init, because
        // addChartToComposite builds the frame in whatever canvas this field holds. widgetDisposed
        // also finds the frame through this field.
        this.chartCanvas = chartCanvas;
    }

    @Override
    public Rectangle getDataArea() {
        // chartPanel stays null until init has run, so callers get null before then.
        if (this.chartPanel != null) {
            Rectangle2D internalDataArea = this.chartPanel.getChartRenderingInfo().getPlotInfo().getDataArea();
            // x and y are the data area origin, but width and height run from that origin to the
            // panel's right and bottom edges. Example: a 640x480 panel with the data area at
            // (50,20) yields Rectangle(50,20,590,460).
            return new Rectangle((int) internalDataArea.getX(), (int) internalDataArea.getY(), (int) (this.chartPanel
                    .getWidth() - internalDataArea.getX()), (int) (this.chartPanel.getHeight() - internalDataArea
                    .getY()));
        }

        return null;
    }

    @Override
    public List<ChartZoomListener> getChartZoomListeners() {
        // A copy is returned, so callers can iterate or change it without affecting the registered
        // listeners.
        return new ArrayList<>(this.chartZoomListeners);
    }

    @Override
    public void addChartZoomListener(final ChartZoomListener chartZoomListener) {
        // Backed by an ArrayList, so the same listener can be added twice; remove drops only one
        // occurrence per call.
        this.chartZoomListeners.add(chartZoomListener);
    }

    @Override
    public void removeChartZoomListener(final ChartZoomListener chartZoomListener) {
        this.chartZoomListeners.remove(chartZoomListener);
    }

    @Override
    public void setBackground(final Color color) {
        // The SWT background of the wrapper and of the embedded canvas is set synchronously on the
        // SWT thread.
        super.setBackground(color);
        this.chartCanvas.setBackground(color);
        // Read here on the SWT thread because SWT widgets may not be queried from the AWT thread.
        // After setBackground(null), SWT reports its default background, which the runnable then
        // uses.
        final Color background = this.getBackground();
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Re-read inside the runnable because widgetDisposed may null the chart between
                // posting and running.
                T chart = getChart();
                if (chart != null) {
                    final java.awt.Color awtColor;
                    if (color != null) {
                        // For a non-null color, the chart and the plot both get the same opaque
                        // RGB value. For null, the chart gets the default SWT background and the
                        // plot gets white.
                        awtColor = new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
                        setPlotBackground(awtColor);
                    } else {
                        awtColor = new java.awt.Color(background.getRed(), background.getGreen(), background.getBlue());
                        setPlotBackground(java.awt.Color.white);
                    }
                    chart.setBackground(awtColor);
                }
            }
        });
    }

    /**
     * Does nothing when the chart or its JayFreeChart is still null, for example before init.
     */
    private void setPlotBackground(java.awt.Color color) {
        T chart = getChart();
        JayFreeChart jayFreeChart = chart != null ? chart.getJayFreeChart() : null;
        if (jayFreeChart != null) {
            jayFreeChart.getPlot().setBackgroundPaint(color);
        }
    }

    @Override
    public void setForeground(final Color color) {
        super.setForeground(color);

        // The null fallback is resolved on the SWT thread, because the AWT runnable cannot query
        // the Display.
        final Color fgColor = color == null ? Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND) : color;
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                java.awt.Color awtColor = new java.awt.Color(fgColor.getRed(), fgColor.getGreen(), fgColor.getBlue());
                T chart = getChart();
                if (chart != null) {
                    chart.setForeground(awtColor);
                    // The zoom listener exists only after init, and only when the chart supports
                    // zooming. The disposed check skips zoom-box styling once it has been torn
                    // down.
                    if (ChartSWTAWTWrapper.this.internalChartZoomListener != null &&
                            !ChartSWTAWTWrapper.this.internalChartZoomListener.isDisposed()) {
                        Box zoomBox = ChartSWTAWTWrapper.this.internalChartZoomListener.getZoomBox();
                        if (zoomBox != null) {
                            // The zoom box border and its foreground take the same color as the
                            // chart foreground.
                            zoomBox.setBorder(new LineBorder(awtColor));
                            zoomBox.setForeground(awtColor);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void addChartMouseEventListener(ChartMouseEventListener chartMouseEventListener) {
        // The listener is recorded and also registered as an untyped SWT listener on this
        // composite for mouse down, up, enter and exit.
        this.chartMouseEventListeners.add(chartMouseEventListener);
        this.addListener(SWT.MouseDown, chartMouseEventListener);
        this.addListener(SWT.MouseUp, chartMouseEventListener);
        this.addListener(SWT.MouseEnter, chartMouseEventListener);
        this.addListener(SWT.MouseExit, chartMouseEventListener);
    }

    @Override
    public void addChartMouseMoveListener(ChartMouseMoveListener chartMouseMoveListener) {
        // The move listener receives both mouse-move and drag-detect events on this composite.
        this.chartMouseMoveListeners.add(chartMouseMoveListener);
        this.addListener(SWT.MouseMove, chartMouseMoveListener);
        this.addListener(SWT.DragDetect, chartMouseMoveListener);
    }

    @Override
    public void addChartMouseDoubleClickListener(ChartMouseDoubleClickListener chartMouseDoubleClickListener) {
        this.chartMouseDblClickListeners.add(chartMouseDoubleClickListener);
        this.addListener(SWT.MouseDoubleClick, chartMouseDoubleClickListener);
    }

    @Override
    public void addChartMouseListener(ChartMouseListener chartMouseListener) {
        // A ChartMouseListener gets all seven mouse event types; removeChartMouseListener
        // unregisters exactly the same seven.
        this.chartMouseListeners.add(chartMouseListener);
        this.addListener(SWT.MouseDown, chartMouseListener);
        this.addListener(SWT.MouseUp, chartMouseListener);
        this.addListener(SWT.MouseEnter, chartMouseListener);
        this.addListener(SWT.MouseExit, chartMouseListener);
        this.addListener(SWT.MouseMove, chartMouseListener);
        this.addListener(SWT.DragDetect, chartMouseListener);
        this.addListener(SWT.MouseDoubleClick, chartMouseListener);
    }

    @Override
    public void removeChartMouseListener(ChartMouseListener chartMouseListener) {
        // Unregisters the same seven event types that addChartMouseListener registered.
        this.chartMouseListeners.remove(chartMouseListener);
        this.removeListener(SWT.MouseDown, chartMouseListener);
        this.removeListener(SWT.MouseUp, chartMouseListener);
        this.removeListener(SWT.MouseEnter, chartMouseListener);
        this.removeListener(SWT.MouseExit, chartMouseListener);
        this.removeListener(SWT.MouseMove, chartMouseListener);
        this.removeListener(SWT.DragDetect, chartMouseListener);
        this.removeListener(SWT.MouseDoubleClick, chartMouseListener);
    }

    @Override
    public void addTooltip(AbstractChartTooltip tooltip) {
        // The tooltip is attached as a full ChartMouseListener, so it receives all seven mouse
        // event types, and it is stored for getTooltip and menuShown.
        this.addChartMouseListener(tooltip);
        this.tooltip = tooltip;

    }

    @Override
    public AbstractChartTooltip getTooltip() {
        return this.tooltip;
    }

    @Override
    public void removeTooltip() {
        // Only the mouse listeners are detached; the tooltip field keeps its reference, so
        // getTooltip still returns it and menuShown still hides it.
        if (this.tooltip != null) {
            this.removeChartMouseListener(this.tooltip);
        }
    }

    public void setJayFreeChart(final JayFreeChart jayFreeChart) {
        // Precondition: swtJayFreeChart must already exist, as it is used at the end of this
        // method; init creates it just before calling this.
        addChartToComposite(this.chartCanvas, jayFreeChart, this.doubleBuffering);
        // getChartPanel(Composite) ignores its argument and returns the JayChartPanel that
        // addChartToComposite has just created.
        this.chartPanel = this.getChartPanel(this.chartCanvas);
        // The panel's built-in mouse zoom is turned off. When the chart supports zooming, zoom
        // handling instead goes to InternalChartZoomListener, registered below.
        this.chartPanel.setMouseZoomable(false);
        // Each internal AWT listener is constructed with this wrapper as its argument.
        this.chartPanel.addAwtChartMouseListener(new InternalAWTChartMouseListener(this));

        this.chartPanel.addAwtChartMouseMotionListener(new InternalAWTChartMouseMotionListener(this));
        this.chartPanel.addAwtChartMouseDoubleClickListener(new InternalAWTChartMouseDoubleClickListener(this));

        // Register the context menu as a listener
        this.ctxMenuListener = new InternalContextMenuMouseListener(this);
        // The listener is kept in a field so that widgetDisposed can drop the reference.
        this.chartPanel.addMouseListener(this.ctxMenuListener);

        if (ChartSWTAWTWrapper.this.chart.supportsZooming()) {
            this.internalChartZoomListener = new InternalChartZoomListener(this);
            final java.awt.Color zoomBoxBackground = new java.awt.Color(70, 130, 180, 150);
            // The zoom box background is derived from the fixed RGBA color above via
            // ColorUtils.makeTransparent.
            this.internalChartZoomListener.getZoomBox().setBackground(
                    ColorUtils.makeTransparent(80, zoomBoxBackground));
            // The zoom listener is registered for both click and motion events on the chart panel.
            this.chartPanel.addMouseListener(this.internalChartZoomListener);
            this.chartPanel.addMouseMotionListener(this.internalChartZoomListener);
        }

        this.internalDrawListener = new InternalDrawListener(this);
        // Each draw of swtJayFreeChart now ends in InternalDrawListener.afterDraw.
        this.swtJayFreeChart.addDrawListener(this.internalDrawListener);
    }

    /**
     * @return the swtJayFreeChart
     */
    public SWTJayFreeChart getSWTJayFreeChart() {
        return this.swtJayFreeChart;
    }

    /**
     * Shows the context menu at the given location.
     *
     * @param x
     * @param y
     */
    public void showContextMenu(int x, int y) {
        final Menu menu = this.getMenu();
        if (menu != null && !menu.isDisposed()) {
            // Menu.setLocation expects display coordinates. The disposed check avoids using a menu
            // that has already been released.
            menu.setLocation(x, y);
            menu.setVisible(true);
        }

    }

    /**
     * Hides the zoom box after the chart has been drawn and notifies the chart
     * panel's rechart listeners.
     */
    private static class InternalDrawListener implements DrawListener {
        /**
         * This draw listener's {@link ChartSWTAWTWrapper} instance.
         *
         */
        private ChartSWTAWTWrapper<?, ?> chartSWTWrapper;

        /**
         * Constructor for InternalDrawListener.
         *
         * @param chart
         */
        private InternalDrawListener(ChartSWTAWTWrapper<?, ?> chart) {
            // A static nested class with an explicit back reference. Setting it to null through
            // dispose() turns afterDraw into a no-op.
            this.chartSWTWrapper = chart;
        }

        public void dispose() {
            this.chartSWTWrapper = null;
        }

        @Override
        public void beforeDraw() {
            // nothing
        }

        @Override
        public void afterDraw() {
            // Runs after every draw. It hides a visible zoom box, then tells the chart panel's
            // rechart listeners that the drawing has finished.
            if (this.chartSWTWrapper != null) {
                if (this.chartSWTWrapper.internalChartZoomListener != null) {
                    // Unlike setForeground, the box returned here is used without a null check.
                    Box zoomBox = this.chartSWTWrapper.internalChartZoomListener.getZoomBox();

                    if (zoomBox.isVisible()) {
                        zoomBox.setVisible(false);
                    }
                }

                if (this.chartSWTWrapper.chartPanel != null) {
                    // notify the chart panel's rechart listeners of the drawing
                    this.chartSWTWrapper.chartPanel.notifyAfterRechart();
                }

            }
        }
    }

    /**
     * Gets the AWT chart panel
     *
     * @return the swing UI ChartPanel instance
     */
    public JayChartPanel getChartPanel() {
        // Null until init has built the panel.
        return this.chartPanel;
    }

    /**
     * Gets the wrapped chart.
     *
     * @return the chart
     */
    @Override
    public T getChart() {
        // Null after widgetDisposed, which is why the posted runnables check it.
        return this.chart;
    }

    /**
     * Adds a JFreeChart instance to a composite.
     *
     * @param composite
     *            The composite
     * @param chart
     *            The chart
     */
    public void addChartToComposite(Composite composite, JFreeChart chart, boolean useDoubleBuffering) {
        // Set the background color of the chart to be the same as
        // the background of the parent composite
        final java.awt.Color backgroundColor = new java.awt.Color(composite.getBackground().getRed(), composite
                .getBackground().getGreen(), composite.getBackground().getBlue());
        // The color is taken from the composite's background when this runs, which is during init.
        // Later changes go through setBackground.
        chart.setBackgroundPaint(backgroundColor);

        // Create an AWT frame which uses the composite as a parent.
        // Set the background color of the frame to be the same as the
        // chart.
        java.awt.Frame awtFrame = SWT_AWT.new_Frame(composite);
        // SWT_AWT.new_Frame only works on a composite created with SWT.EMBEDDED, which
        // addLayoutAndCanvas provides.
        awtFrame.setBackground(backgroundColor);

        // The default AWT update clears the background before painting. This override paints
        // directly, and only while the panel is showing, so the chart is not erased before each
        // repaint.
        Panel panel = new Panel() {
            private static final long serialVersionUID = 1L;

            @Override
            public void update(Graphics g) {
                if (this.isShowing()) {
                    this.paint(g);
                }
            }
        };
        // A no-argument AWT GridLayout has one row and one column, so the single chart panel fills
        // the whole AWT panel.
        java.awt.GridLayout layout = new java.awt.GridLayout();
        panel.setLayout(layout);
        awtFrame.add(panel);
        // The panel starts at the 640x480 default size, with a minimum of 11x12 and a maximum of
        // 5000x5000, and uses the wrapper's double-buffering flag as it stood at init time.
        this.jayChartPanel = new JayChartPanel(chart, DEFAULT_CHART_WIDTH, DEFAULT_CHART_HEIGHT,
                MINIMUM_CHART_WIDTH, MINIMUM_CHART_HEIGHT, MAXIMUM_CHART_WIDTH, MAXIMUM_CHART_HEIGHT,
                useDoubleBuffering, false, false, false, false, false);
        // Making the panel focusable lets the embedded AWT content receive keyboard focus.
        panel.setFocusable(true);
        panel.add(this.jayChartPanel);
    }

    @Override
    public void setChartConfiguration(ChartConfiguration chartConfiguration) {
        this.chart.setChartConfiguration(chartConfiguration);
    }

    public JayChartPanel getChartPanel(Composite composite) {
        // The composite parameter is not used; the result is whatever panel the most recent
        // addChartToComposite call created.
        return this.jayChartPanel;
    }

    @Override
    public void afterRechart() {
        // The wrapper is itself a RechartListener, and both callbacks are passed straight on to
        // the wrapped chart.
        this.chart.afterRechart();
    }

    @Override
    public void beforeRechart() {
        this.chart.beforeRechart();
    }

    /**
     * Recharts the chart asynchronously on the AWT event thread.
     */
    @Override
    public void rechart() {

        // Recharting is posted to the AWT event thread, so this method returns at once. Exceptions
        // cannot reach the caller and are logged as warnings instead.
        Runnable rechartRunnable = new Runnable() {
            @Override
            public void run() {
                T chart = getChart();
                if (chart != null) {
                    try {
                        chart.rechart();
                    } catch (Exception e) {
                        if (log.isLoggable(Level.WARNING)) {
                            log.log(Level.WARNING, "error while recharting", e);
                        }
                    }
                }
            }
        };
        // SwingUtilities.invokeLater posts to the same AWT event queue that EventQueue.invokeLater
        // uses elsewhere in this class.
        SwingUtilities.invokeLater(rechartRunnable);

    }

    @Override
    public void setNotify(final boolean enabled) {
        // JFreeChart's setNotify(false) suppresses chart change events, and setting it to true
        // again sends one. This requires init to have run, since the JayFreeChart is not
        // null-checked.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                T chart = getChart();
                if (chart != null) {
                    chart.getJayFreeChart().setNotify(enabled);
                }
            }
        });
    }

    @Override
    public ChartConfiguration getChartConfiguration() {
        return this.chart.getChartConfiguration();
    }

    @Override
    public ChartStyle getChartStyle() {
        return this.chart.getChartStyle();
    }

    @Override
    public D getDataset() {
        return this.chart.getDataset();
    }

    @Override
    public JayFreeChart getJayFreeChart() {
        return this.chart.getJayFreeChart();
    }

    @Override
    public String getNoDataMessage() {
        // A fixed text, independent of the wrapped chart and its data.
        return "No chart data available.";
    }

    public Font getTitleFont(ChartStyle chartStyle) {
        return this.chart.getTitleFont(chartStyle);
    }

    @Override
    public void init(D dataset, ChartConfiguration chartConfiguration, ChartStyle chartStyle) {
        // Order matters: chart.init must build the JayFreeChart first, then swtJayFreeChart must
        // exist before setJayFreeChart registers the draw listener on it.
        this.chart.init(dataset, chartConfiguration, chartStyle);
        this.swtJayFreeChart = new SWTJayFreeChart(this.chart.getJayFreeChart());
        this.setJayFreeChart(this.chart.getJayFreeChart());
    }

    @Override
    public boolean isInitialized() {
        return this.chart.isInitialized();
    }

    @Override
    public void setDataset(D dataset) {
        this.chart.setDataset(dataset);
    }

    @Override
    public void addRechartListener(final RechartListener rechartListener) {
        // The listener is kept in this wrapper's list and also registered directly with the chart.
        this.rechartListeners.add(rechartListener);
        this.chart.addRechartListener(rechartListener);
    }

    @Override
    public void addKeyListener(KeyListener listener) {
        // Key listeners go to the embedded canvas rather than this composite. Once widgetDisposed
        // has nulled the canvas, they are silently ignored.
        if (this.chartCanvas != null) {
            this.chartCanvas.addKeyListener(listener);
        }
    }

    @Override
    public void removeKeyListener(KeyListener listener) {
        if (this.chartCanvas != null) {
            this.chartCanvas.removeKeyListener(listener);
        }
    }

    /**
     * Applies the colors configuration to the chart on the AWT event thread.
     */
    @Override
    public void applyColorsConfig(final ChartColorsConfig colorsConfig) {
        // Like the other chart mutations, this runs on the AWT event thread, and the null check
        // covers disposal that happens before the runnable executes.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                T chart = getChart();
                if (chart != null) {
                    chart.applyColorsConfig(colorsConfig);
                }
            }
        });
    }

    public void widgetDisposed(DisposeEvent e) {

        // Teardown starts with the chart and the zoom listener, while the canvas is still
        // available for the frame lookup below.
        if (this.chart != null) {
            this.chart.dispose();
        }
        this.ctxMenuListener = null;

        if (this.internalChartZoomListener != null) {
            this.internalChartZoomListener.dispose();
        }
        this.internalChartZoomListener = null;

        // The frame is looked up only while the canvas is not yet disposed. Its disposal is posted
        // to the AWT thread, and any exception there is logged rather than rethrown.
        final java.awt.Frame awtFrame = !this.chartCanvas.isDisposed() ? SWT_AWT.getFrame(this.chartCanvas) : null;
        if (awtFrame != null) {
            Runnable doRun = new Runnable() {
                @Override
                public void run() {
                    try {
                        awtFrame.dispose();
                    } catch (Exception e) {
                        if (log.isLoggable(Level.WARNING)) {
                            log.log(Level.WARNING, e.toString(), e);
                        }
                    }
                }
            };
            SwingUtilities.invokeLater(doRun);
        }

        // Listener lists and the chart are dropped so the wrapper holds nothing more. Runnables
        // that are still queued see a null chart through getChart and do nothing.
        this.chartZoomListeners = null;
        this.chartMouseDblClickListeners = null;
        this.chartMouseEventListeners = null;
        this.chartMouseListeners = null;
        this.chartMouseMoveListeners = null;

        this.chart = null;
        if (this.swtJayFreeChart != null) {
            // Clearing the draw listeners stops SWTJayFreeChart from calling InternalDrawListener
            // after teardown.
            this.swtJayFreeChart.getDrawListeners().clear();
        }

        this.internalDrawListener = null;

        this.swtJayFreeChart = null;

        this.rechartListeners = null;
        this.swtJayFreeChart = null;
        this.chartCanvas = null;

    }

    @Override
    public Composite getInternalComposite() {
        return this;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    @Override
    public EntitySelectionStrategy getEntitySelectionStrategy() {
        // Delegates to the chart panel, so it requires init to have run.
        return this.getChartPanel().getEntitySelectionStrategy();
    }

    @Override
    public void setEntitySelectionStrategy(EntitySelectionStrategy strategy) {
        this.getChartPanel().setEntitySelectionStrategy(strategy);
    }

    public void menuHidden(MenuEvent e) {
        // nothing to do
    }

    /**
     * Called because setMenu registers this wrapper as a MenuListener on every non-null menu. An
     * active tooltip is hidden so it does not overlap the context menu.
     */
    public void menuShown(MenuEvent e) {
        // hide the tooltip while the context menu is shown
        if (this.tooltip != null) {
            this.tooltip.hide();
        }
    }

    @Override
    public void applyChartConfiguration() {
        // Unlike rechart(), this recharts synchronously on the calling thread. It is skipped
        // before init and after disposal, when the chart is null.
        if (this.chart != null && this.isInitialized()) {
            this.chart.rechart();
        }

    }

}
