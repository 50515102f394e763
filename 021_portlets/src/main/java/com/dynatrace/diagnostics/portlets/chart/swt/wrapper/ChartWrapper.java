package com.dynatrace.diagnostics.portlets.chart.swt.wrapper;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartDataset;
import com.dynatrace.diagnostics.portlets.chart.core.ChartInterface;
import com.dynatrace.diagnostics.portlets.chart.core.RechartListener;
import com.dynatrace.diagnostics.portlets.chart.core.Rechartable;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseDoubleClickListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseEventListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseMoveListener;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartZoomListener;
import com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies.EntitySelectionStrategy;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.AbstractChartTooltip;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;

import java.util.List;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * The actual wrapper for an arbitrary chart. Implementors extend SWT
 * Composite.
 *
 */
public interface ChartWrapper<D extends ChartDataset, T extends Chart<D>> extends RechartListener, Rechartable, ChartInterface<D> {

	/**
	 * Sets whether the chart uses double buffering.
	 * 
	 * @param useDoubleBuffering
	 */
	void setDoubleBuffering(boolean useDoubleBuffering);

	/**
	 * @return true if the chart uses double buffering for better display.
	 */
	boolean isDoubleBuffering();

	/**
	 * Returns the data area or null if not yet known.
	 * 
	 * @return the data area
	 */
	Rectangle getDataArea();

	/**
	 * @return a copy of the registered zoom listeners
	 */
	List<ChartZoomListener> getChartZoomListeners();

	/**
	 * Add an arbitrary ChartZoomListener. This is for the case that someone
	 * needs to listen for specific events when a zoom occurs not handled by the
	 * "internal"-zoomlistener.
	 * 
	 * @param chartZoomListener
	 *            the single listener to be added
	 */
	void addChartZoomListener(ChartZoomListener chartZoomListener);

	/**
	 * Remove an arbitrary ChartZoomListener. This is for the case that someone
	 * added a specialized listener of his own for some reason.
	 * 
	 * @param chartZoomListener
	 *            the single listener to be removed
	 */
	void removeChartZoomListener(ChartZoomListener chartZoomListener);

	/**
	 * Set the background of the chart.
	 * 
	 * @param color
	 *            the color
	 */
	void setBackground(Color color);

	/**
	 * @return the current background Color
	 */
	Color getBackground();

	/**
	 * Set the foreground color of the chart. The latter refers to the default
	 * font colour, the border of a zooming box and probably more.
	 * 
	 * @param color
	 *            the color
	 */
	void setForeground(Color color);

	/**
	 * @return the current foreground Color
	 */
	Color getForeground();

	/**
	 * Adds an arbitrary mouse up, down, enter or exit listener.
	 * 
	 * @param chartMouseEventListener
	 *            the listener to add
	 */
	void addChartMouseEventListener(ChartMouseEventListener chartMouseEventListener);

	/**
	 * Adds an arbitrary mouse move listener.
	 * 
	 * @param chartMouseMoveListener
	 *            the listener to add
	 */
	void addChartMouseMoveListener(ChartMouseMoveListener chartMouseMoveListener);

	/**
	 * Adds an arbitrary mouse double-click listener.
	 * 
	 * @param chartMouseDoubleClickListener
	 *            the listener to add
	 */
	void addChartMouseDoubleClickListener(ChartMouseDoubleClickListener chartMouseDoubleClickListener);

	/**
	 * Full control over all mouse events.
	 * 
	 * @param chartMouseListener
	 */
	void addChartMouseListener(ChartMouseListener chartMouseListener);

	/**
	 * @param chartMouseListener
	 */
	void removeChartMouseListener(ChartMouseListener chartMouseListener);

	/**
	 * @param tooltip
	 */
	void addTooltip(AbstractChartTooltip tooltip);

	/**
	 * @return the tooltip
	 */
	AbstractChartTooltip getTooltip();

	/**
	 * Removes the tooltip's mouse listeners.
	 */
	void removeTooltip();

	/**
	 * @return the wrapped chart
	 */
	T getChart();

	/**
	 * @param config
	 */
	void setChartConfiguration(ChartConfiguration config);

	/**
	 * @param dataSet
	 */
	void setDataset(D dataSet);

	/**
	 * Forwards the KeyListener to an internal widget
	 * 
	 * @param listener
	 */
	void addKeyListener(KeyListener listener);

	/**
	 * Forwards the KeyListener to an internal widget
	 * 
	 * @param listener
	 */
	void removeKeyListener(KeyListener listener);

	/**
	 * Applies colors to a chart. Launched on the AWT Thread.
	 * 
	 * @param colors
	 *            The colours to apply.
	 */
	void applyColorsConfig(ChartColorsConfig colors);

	/**
	 * @return true if the widget has been disposed
	 */
	boolean isDisposed();

	/**
	 * @return the context menu
	 */
	Menu getMenu();

	/**
	 * @param menu
	 */
	void setMenu(Menu menu);

	/**
	 * Disposes the wrapper.
	 */
	void dispose();

	/**
	 * @return true if the widget acquired the focus
	 */
	boolean setFocus();

	/**
	 * Set the entity selection strategy
	 * 
	 * @param entitySelectionStrategy
	 *            strategy to set
	 */
	void setEntitySelectionStrategy(EntitySelectionStrategy entitySelectionStrategy);

	/**
	 * @return the strategy in effect
	 */
	EntitySelectionStrategy getEntitySelectionStrategy();

	/**
	 * @return true iff this {@link Rechartable} supports having a tooltip
	 */
	boolean supportsTooltips();

	/**
	 * Switches change notification of the underlying JayFreeChart on or off. Turning it off lets
	 * several changes be made without a redraw after each one. The SWT/AWT implementation applies
	 * this asynchronously on the AWT event thread, so the effect is not in place when the call
	 * returns. Once the wrapper has been disposed and its chart released, the queued change does
	 * nothing.
	 */
	public void setNotify(boolean b);

	/**
	 * Returns the SWT Composite that callers place in layouts, attach listeners to or dispose. The
	 * SWT/AWT implementation returns itself, so setMenu, setBackground and dispose on the wrapper
	 * and on this composite act on the same widget, including the embedded AWT frame it hosts.
	 */
	public Composite getInternalComposite();

	/**
	 * Applies the chart configuration by recharting an initialized chart.
	 */
	void applyChartConfiguration();

}
