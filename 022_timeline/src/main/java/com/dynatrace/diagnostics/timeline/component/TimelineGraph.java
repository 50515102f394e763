/*
 * Draws the timeline graph on a zoomable SWT canvas and paints interaction feedback on top of it.
 * The constructor attaches a mouse tracker built on a shared MousePosition, and routes plain drags
 * to a TimeSelector, Ctrl drags to an ObjectSelector and Alt drags to a CanvasDragger. Each paint
 * clears sectionAnnotations and hands a TimelineGraphPainter to the TimelineComponent, which fills
 * the list again. The overlay painters and the query methods then match the mouse position against
 * those section annotations and the inherited overlays, so their results reflect the most recent
 * paint.
 */
package com.dynatrace.diagnostics.timeline.component;

import com.dynatrace.diagnostics.timeline.canvas.CanvasAnnotation;
import com.dynatrace.diagnostics.timeline.canvas.CanvasDragger;
import com.dynatrace.diagnostics.timeline.canvas.LazyGC;
import com.dynatrace.diagnostics.timeline.canvas.MouseTracker;
import com.dynatrace.diagnostics.timeline.canvas.ObjectSelector;
import com.dynatrace.diagnostics.timeline.canvas.TimeSelector;
import com.dynatrace.diagnostics.timeline.canvas.ZoomableCanvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class TimelineGraph extends ZoomableCanvas {
	private final TimelineComponent timeline;
	private final MouseTracker mouseTracker;
	private final TimeSelector timeSelector;
	private final ObjectSelector objectSelector;

	private DoubleClickListener doubleClickListener;

	/**
	 * Section rectangles recorded by the painter during the last paint; the overlay painting and
	 * the section queries read them.
	 */
	private List<CanvasAnnotation> sectionAnnotations = new ArrayList<CanvasAnnotation>();

	public TimelineGraph(Composite parent, int style, final TimelineComponent timeline, Point origin, MouseTracker.MousePosition mouse) {
		super(parent, style, origin);

		this.timeline = timeline;

		mouseTracker = new MouseTracker(mouse) {
			@Override
			protected void trackMouse() {
				// Asks the timeline to redraw overlays with this canvas as the source, then
				// repaints this canvas's own overlay so the hover feedback follows the mouse.
				TimelineGraph.this.timeline.redrawOverlay(TimelineGraph.this);
				redrawOverlay();
			}

			@Override
			public void doubleClick(int x, int y) {
				if (doubleClickListener != null) {
					// getCurrentSection yields null when no section, or more than one, contains
					// the mouse, so the listener may receive null section data.
					CanvasAnnotation section = getCurrentSection();
					Object sectionData = section == null ? null : section.data;

					List<Object> currentHover = getSelection(x, y);
					List<Object> currentSelection = getCurrentSelection();

					// Hovered objects come first, then the Ctrl-selected ones; nothing is
					// deduplicated, so an object that is both hovered and selected appears twice.
					List<Object> selection = new ArrayList<Object>(currentHover.size() + currentSelection.size());
					selection.addAll(currentHover);
					selection.addAll(currentSelection);

					doubleClickListener.doubleClick(sectionData, selection);
				}
			}
		};
		userInteractionListener.addMouseListener(mouseTracker);

		timeSelector = new TimeSelector(this);
		userInteractionListener.setDefaultSelectionListener(timeSelector);

		objectSelector = new ObjectSelector(this);
		userInteractionListener.setCtrlSelectionListener(objectSelector);

		userInteractionListener.setAltSelectionListener(new CanvasDragger(this));
	}

	public void setDoubleClickListener(DoubleClickListener doubleClickListener) {
		this.doubleClickListener = doubleClickListener;
	}

	public void setSelectionExtender(SelectionExtender selectionExtender) {
		objectSelector.setSelectionExtender(selectionExtender);
	}

	@Override
	protected void paint(LazyGC gc, int x, int y) {
		// Cleared first so that sections from an earlier layout are not hit-tested after the
		// content changes.
		sectionAnnotations.clear();
		timeline.paintGraph(new TimelineGraphPainter(this, gc, x, y, sectionAnnotations));
	}

	@Override
	protected void paintOverlay(LazyGC gc, int x, int y) {
		// Later calls draw over earlier ones, so the mouse feedback and the selection outlines end
		// up on top of the selection rectangles.
		paintTimeSelector(gc);
		paintObjectSelector(gc);
		paintMousePosition(gc);
		paintObjectSelection(gc);
	}

	private void paintTimeSelector(LazyGC gc) {
		if (timeSelector.isSelecting()) {
			for (CanvasAnnotation annotation : sectionAnnotations) {
				// Only the section holding the drag's start point is highlighted, across that
				// section's full height; the loop stops at the first match.
				if (annotation.contains(timeSelector.getX(), timeSelector.getY())) {
					gc.setBackground(TimelineColors.HIGHLIGHT);
					gc.setAlpha(64);
					gc.fillRectangle(timeSelector.getX(), annotation.y, timeSelector.getWidth(), annotation.height);
					gc.setAlpha(255);
					gc.drawRectangle(timeSelector.getX(), annotation.y, timeSelector.getWidth(), annotation.height);
					break;
				}
			}
		}
	}

	private void paintObjectSelector(LazyGC gc) {
		if (objectSelector.hasSelection()) {
			gc.setBackground(TimelineColors.HIGHLIGHT);
			gc.setAlpha(64);
			gc.fillRectangle(objectSelector.getX(), objectSelector.getY(), objectSelector.getWidth(), objectSelector.getHeight());
			gc.setAlpha(255);
			gc.drawRectangle(objectSelector.getX(), objectSelector.getY(), objectSelector.getWidth(), objectSelector.getHeight());
		}
	}

	private void paintMousePosition(LazyGC gc) {
		if (mouseTracker.isSharedEntered()) {
			for (CanvasAnnotation annotation : sectionAnnotations) {
				// x is fixed at 0, so only the vertical position picks the section.
				if (annotation.contains(0, mouseTracker.getY())) {
					// The row highlight only needs the shared mouse state, but the vertical cursor
					// line also needs the mouse inside this canvas and no time selection in
					// progress.
					if (mouseTracker.isEntered() && !timeSelector.isSelecting()) {
						gc.setForeground(TimelineColors.GRAY_128);
						gc.drawLine(mouseTracker.getX(), annotation.y, mouseTracker.getX(), annotation.y + annotation.height);
						gc.setForeground(TimelineColors.BLACK);
					}
					// Skipped on the exact bottom edge, where the row index would fall one past
					// the last row; e.g. a section at y=100 with height 60 and mouse y=160 gives
					// row 3 of rows 0..2.
					if (mouseTracker.getY() != annotation.y + annotation.height) {
						int line = (mouseTracker.getY() - annotation.y) / 20;
						gc.setAlpha(48);
						gc.setBackground(TimelineColors.HIGHLIGHT);
						gc.fillRectangle(annotation.x, annotation.y + line * 20, annotation.width, 20);
						gc.setAlpha(255);
					}
					break;
				}
			}
			gc.setForeground(TimelineColors.BLACK);

			if (mouseTracker.isEntered()) {
				// Outlines each highlightable overlay annotation that lies under the mouse.
				for (CanvasAnnotation annotation : overlays) {
					if (annotation.highlight && annotation.contains(mouseTracker.getX(), mouseTracker.getY())) {
						if (annotation.highlight) {
							gc.drawRectangle(annotation.x, annotation.y, annotation.width, annotation.height - 1);
						}
					}
				}
			}
		}
	}

	private void paintObjectSelection(LazyGC gc) {
		if (objectSelector.hasSelectedObjects()) {
			// Workaround to clear the alpha level
			gc.setAlpha(254);
			gc.fillRectangle(0, 0, 1, 1);
			gc.setAlpha(255);

			gc.setForeground(TimelineColors.BLACK);
			gc.setLineWidth(2);

			// Local value type keyed on x and y, used only inside the set below to spot zero-width
			// markers drawn at the same position.
			class Point {
				private int x;
				private int y;

				public Point() {}
				
				public Point(int x, int y) {
					this.x = x;
					this.y = y;
				}

				@Override
				public int hashCode() {
					final int prime = 31;
					int result = 31 + x;
					result = prime * result + y;
					return result;
				}

				@Override
				public boolean equals(Object obj) {
					Point other = (Point) obj;

					return x == other.x && y == other.y;
				}
			}
			Set<Point> points = new HashSet<Point>();
			// One mutable probe is reused for lookups; a fresh Point is stored on insert, because
			// the probe changes afterwards and would corrupt the set's hashing.
			Point query = new Point();

			for (CanvasAnnotation annotation : overlays) {
				if (objectSelector.contains(annotation.data)) {
					if (annotation.highlight) {
						// Annotations with a width are always outlined; zero-width ones are
						// outlined once per top-left position, so stacked markers are not drawn
						// again.
						if (annotation.width > 0) {
							gc.drawRectangle(annotation.x + 1, annotation.y + 1, annotation.width - 1, annotation.height - 2);
						} else {
							query.x = annotation.x + 1;
							query.y = annotation.y + 1;
							if (!points.contains(query)) {
								gc.drawRectangle(annotation.x + 1, annotation.y + 1, annotation.width - 1, annotation.height - 2);
								points.add(new Point(query.x, query.y));
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected int calculateHeight() {
		return 750;
	}

	/**
	 * Applies the fixed height from calculateHeight, then lets the canvas recompute its layout.
	 */
	public void setInput() {
		setHeight(calculateHeight());
		handleResize();
	}

	/**
	 * True when anything lies under the mouse or any objects are Ctrl-selected.
	 */
	public boolean hasSelection() {
		List<Object> selection = getSelection(mouseTracker.getX(), mouseTracker.getY());
		return selection.size() > 0 || objectSelector.hasSelectedObjects();
	}

	public List<Object> getCurrentHover() {
		return getSelection(mouseTracker.getX(), mouseTracker.getY());
	}

	public List<Object> getCurrentSelection() {
		return objectSelector.getData();
	}

	public CanvasAnnotation getCurrentSection() {
		int x = mouseTracker.getX();
		int y = mouseTracker.getY();

		// Returns the one section containing the mouse; if a second section also contains it, the
		// loop returns null at once.
		CanvasAnnotation res = null;
		for (CanvasAnnotation section : sectionAnnotations) {
			if (section.contains(x, y)) {
				if (res == null) {
					res = section;
				} else {
					return null;
				}
			}
		}
		return res;
	}

	/**
	 * Collects the data of every overlay annotation that intersects the visible client area.
	 */
	public List<Object> getCurrentTimeframe() {
		Rectangle clientArea = getClientArea();

		List<Object> selection = new ArrayList<Object>();
		for (CanvasAnnotation annotation : overlays) {
			if (clientArea.intersects(annotation.x, annotation.y, annotation.width, annotation.height)) {
				selection.add(annotation.data);
			}
		}
		return selection;
	}

	/**
	 * For each section under the mouse, collects the data of overlays that intersect both that
	 * section and the client area; overlapping sections can add the same data more than once.
	 */
	public List<Object> getCurrentSectionTimeframe() {
		Rectangle clientArea = getClientArea();
		int x = mouseTracker.getX();
		int y = mouseTracker.getY();

		List<Object> selection = new ArrayList<Object>();
		for (CanvasAnnotation section : sectionAnnotations) {
			if (section.contains(x, y)) {
				for (CanvasAnnotation annotation : overlays) {
					if (section.intersects(annotation)) {
						if (clientArea.intersects(annotation.x, annotation.y, annotation.width, annotation.height)) {
							selection.add(annotation.data);
						}
					}
				}
			}
		}
		return selection;
	}
}
