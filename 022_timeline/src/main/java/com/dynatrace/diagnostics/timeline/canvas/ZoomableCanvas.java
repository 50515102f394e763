/*
 * Adds horizontal zooming to a scrolling canvas through a scale factor that maps model units to
 * view pixels. Zooming in or out multiplies or divides the scale by 1.2, then re-anchors the
 * horizontal scrollbar so the point under the pointer stays put. Reset and setModelWidth fit the
 * whole model width into the client area, and zoomToModelSection fits a given model range. After
 * each change, handleResize resyncs the scrollbars with the content size, and ZoomChangeListeners
 * receive the visible model range.
 */
package com.dynatrace.diagnostics.timeline.canvas;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class ZoomableCanvas extends ScrollableCanvas {

	private double scale = 1.0;
	/**
	 * Model width in model units; at -1, zoomToFullWidth computes no scale.
	 */
	private long modelWith;

	public ZoomableCanvas(Composite parent, int style, Point offset) {
		super(parent, style, offset);
		scale = 1.0;

		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				handleResize();
			}
		});
	}

	/**
	 * Makes each scrollbar span the content size, with the thumb matching the visible area, and
	 * hides the bar when the content fits. When the current selection is at or past the last page,
	 * origin follows it, or snaps to 0 if the content is smaller than the view: a height of 200 in
	 * a 300 pixel area gives vPage -100, so origin.y becomes 0.
	 */
	public void handleResize() {

		Rectangle canvasSize = getClientArea();

		if (vBar != null) {
			vBar.setMaximum(height);
			if (height > canvasSize.height) {
				vBar.setThumb(canvasSize.height);
				vBar.setVisible(true);
			} else {
				vBar.setThumb(height);
				vBar.setVisible(false);
			}

			int vPage = height - canvasSize.height;
			int vSelection = vBar.getSelection();
			if (vSelection >= vPage) {
				if (vPage <= 0) {
					vSelection = 0;
				}
				origin.y = -vSelection;
			}
		}
		if (hBar != null) {
			hBar.setMaximum(width);

			if (width > canvasSize.width) {
				hBar.setThumb(canvasSize.width);
				hBar.setVisible(true);
			} else {
				hBar.setVisible(false);
				hBar.setThumb(width);
			}

			int hPage = width - canvasSize.width;
			int hSelection = hBar.getSelection();
			if (hSelection >= hPage) {
				if (hPage <= 0)
					hSelection = 0;
				origin.x = -hSelection;
			}
		}
	}

	public void zoomIn(int mouseX) {
		// Zooms in only when the enlarged model width still casts to a positive int, so a model
		// width of 0 or -1 leaves the scale unchanged.
		if (toInt(modelWith * getScale() * 1.2) > 0) {
			setScale(getScale() * 1.2);
			zoomToPoint(mouseX, true);
			redraw();
		}
	}

	public void zoomOut(int mouseX) {
		setScale(getScale() / 1.2);
		zoomToPoint(mouseX, false);
		redraw();
	}

	public void zoomReset() {
		zoomToFullWidth();
		redraw();
	}

	private void zoomToFullWidth() {
		Rectangle pixelSize = getClientArea();
		setWidth(pixelSize.width);
		handleResize();

		if (modelWith != -1) {
			// Keeps a 10 pixel margin: a 1010 pixel wide area and a model width of 2000 give a
			// scale of 0.5.
			int width = getClientArea().width - 10;

			setScale(((double) width / (double) modelWith));
			fireZoomChanged();
		}
	}

	private void zoomToPoint(int pixelX, boolean in) {
		zoomToPoint(modelToView(modelWith), pixelX, in);
	}

	protected void zoomToPoint(int width, int pixelX, boolean in) {
		if (pixelX == -1)
			pixelX = hBar.getThumb() / 2;

		int absoluteMousePosition = pixelToView(pixelX, origin.x);

		// compute the new absolute mouse position
		int newAbsoluteMousePosition;
		// The 1.2 factor matches zoomIn and zoomOut, so the content position under the pointer
		// scales with the zoom: position 100 becomes 120 when zooming in and 83 when zooming out.
		if (in)
			newAbsoluteMousePosition = (int) ((absoluteMousePosition + 0.5) * 1.2);
		else
			newAbsoluteMousePosition = (int) ((absoluteMousePosition + 0.5) / 1.2);

		// update width and scrollbars etc.
		this.width = width;

		handleResize();

		if (hBar.isVisible()) {
			// if mouse pointer is outside, zoom to screen center
			if (pixelX == -1) {
				int thumb = hBar.getThumb();
				hBar.setSelection(newAbsoluteMousePosition - thumb / 2);
				origin.x = -hBar.getSelection();
			} else {
				// zoom to mouse pointer position
				hBar.setSelection(newAbsoluteMousePosition - pixelX);
				// origin takes the scrollbar's selection after setSelection, so it follows
				// whatever value the scrollbar accepted. Subtracting pixelX keeps the scaled
				// position under the same screen column.
				origin.x = -hBar.getSelection();
			}
		}

		redraw();
		fireZoomChanged();
	}

	protected void zoomToModelSection(long start, long duration) {
		int pixelWidth = getClientArea().width;
		// The scale fits duration model units into the client width: 1000 pixels for a duration of
		// 5000 give 0.2. A zero duration gives an infinite scale, which fails the range check, so
		// nothing changes.
		double newScale = ((double) pixelWidth / (double) duration);
		if (modelWith * newScale < Integer.MAX_VALUE) {
			setScale(newScale);
			setWidth(modelToView(modelWith));
			handleResize();

			int startX = modelToView(start);
			hBar.setSelection(startX);
			origin.x = -startX;
			redraw();
			fireZoomChanged(start, start + duration);
		}
	}

	protected void zoomToViewSection(int start, int width) {
		zoomToModelSection(viewToModel(start), viewToModel(width));
	}

	private final List<ZoomChangeListener> zoomChangeListeners = new ArrayList<ZoomChangeListener>();

	public void addZoomChangeListener(ZoomChangeListener listener) {
		this.zoomChangeListeners.add(listener);
	}

	private void fireZoomChanged() {
		// The visible model range starts at the scrolled-away offset, -origin.x, and spans one
		// client width.
		long start = viewToModel(-origin.x);
		long duration = viewToModel(getClientArea().width);
		fireZoomChanged(start, start + duration);
	}

	private void fireZoomChanged(long start, long end) {
		for (ZoomChangeListener listener : zoomChangeListeners)
			listener.zoomChanged(start, end);
	}

	/**
	 * The width must be stored before zoomToFullWidth runs, since that method derives the scale
	 * from it.
	 */
	public void setModelWidth(long modelWidth) {
		this.modelWith = modelWidth;
		handleResize();
		zoomToFullWidth();
	}

	protected abstract int calculateHeight();

	// ***************************************************************************
	// helper functions
	// ***************************************************************************

	public long viewToModel(int x) {
		// Both conversions truncate toward zero, so they do not invert exactly: at scale 0.5,
		// modelToView(7) is 3 and viewToModel(3) is 6.
		return (long) (x / getScale());
	}

	public int modelToView(long x) {
		return (int) (x * getScale());
	}


	public final double getScale() {
		return scale;
	}
	
	protected final void setScale(double scale){
		this.scale = scale;
	}

	/**
	 * The cast truncates toward zero, saturates at the int limits for out-of-range values, and
	 * turns NaN into 0.
	 */
	protected static int toInt(double d) {
		return (int) d;
	}

	/**
	 * Listener for zoom changes
	 */
	public interface ZoomChangeListener {
		public void zoomChanged(long start, long end);
	}

}
