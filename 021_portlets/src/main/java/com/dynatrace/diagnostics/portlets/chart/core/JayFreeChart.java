/*
 * Keeps an ordered list of DrawListeners and brackets every draw of the chart with their
 * beforeDraw and afterDraw callbacks.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.Plot;

/**
 * {@link JFreeChart} which is designed to notify attached
 * {@link DrawListener}'s before and after one draw.
 *
 */
public class JayFreeChart extends JFreeChart {

	private static final long serialVersionUID = 1L;

	/**
	 * Interface to implement before and after draw
	 */
	public interface DrawListener{

		void beforeDraw();
		void afterDraw();
	}

	/**
	 * Insertion order is notification order; the same listener may be added more than once and is
	 * then called once per entry.
	 */
	private Collection<DrawListener> drawListeners = new ArrayList<DrawListener>();

	public JayFreeChart(Plot plot) {
		super(plot);
	}

	public JayFreeChart(String title, Plot plot) {
		super(title, plot);
	}

	public JayFreeChart(String title, Font titleFont, Plot plot,
			boolean createLegend) {
		super(title, titleFont, plot, createLegend);
	}

	/**
	 * Null listeners are ignored, so the notification loops never meet a null entry.
	 */
	public void addDrawListener(DrawListener listener) {
		if(listener != null)
			drawListeners.add(listener);
	}

	public void removeDrawListener(DrawListener listener) {
		// Removes only the first matching entry; a missing or null listener is a no-op.
		if(listener != null && drawListeners.contains(listener))
			drawListeners.remove(listener);
	}

	private void notifyBeforeDraw() {
		for (DrawListener listener : drawListeners) {
			listener.beforeDraw();
		}
	}

	private void notifyAfterDraw() {
		for (DrawListener listener : drawListeners) {
			listener.afterDraw();
		}
	}

	@Override
	public void draw(Graphics2D g2, Rectangle2D chartArea, Point2D anchor,
			ChartRenderingInfo info) {
		// All beforeDraw calls finish before any rendering, and afterDraw runs only after
		// super.draw returns normally.
		notifyBeforeDraw();
		super.draw(g2, chartArea, anchor, info);
		notifyAfterDraw();
	}
}
