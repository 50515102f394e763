/*
 * Paints the label column beside the graph on a scrollable canvas, with TimelineComponent drawing
 * through a TimelineLabelsPainter. It shares the MousePosition with the graph, so hovering either
 * canvas redraws both overlays. Its overlay shades the 20 px row under the mouse within the
 * matching section.
 */
package com.dynatrace.diagnostics.timeline.component;

import com.dynatrace.diagnostics.timeline.canvas.CanvasAnnotation;
import com.dynatrace.diagnostics.timeline.canvas.LazyGC;
import com.dynatrace.diagnostics.timeline.canvas.MouseTracker;
import com.dynatrace.diagnostics.timeline.canvas.ScrollableCanvas;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class TimelineLabels extends ScrollableCanvas {
	private final TimelineComponent timeline;
	private final MouseTracker mouseTracker;

	/**
	 * Refilled on every paint and used only to find the hovered row.
	 */
	private List<CanvasAnnotation> sectionAnnotations = new ArrayList<CanvasAnnotation>();

	public TimelineLabels(Composite parent, int style, final TimelineComponent timeline, Point origin, MouseTracker.MousePosition mouse) {
		super(parent, style, origin);

		this.timeline = timeline;

		mouseTracker = new MouseTracker(mouse) {
			@Override
			protected void trackMouse() {
				TimelineLabels.this.timeline.redrawOverlay(TimelineLabels.this);
				redrawOverlay();
			}
		};
		userInteractionListener.addMouseListener(mouseTracker);
	}

	@Override
	protected void paint(LazyGC gc, int x, int y) {
		sectionAnnotations.clear();
		timeline.paintLabels(new TimelineLabelsPainter(this, gc, x, y, sectionAnnotations));
	}

	@Override
	protected void paintOverlay(LazyGC gc, int x, int y) {
		if (mouseTracker.isSharedEntered()) {
			for (CanvasAnnotation annotation : sectionAnnotations) {
				// Only the vertical position matters; the exact bottom edge is skipped because it
				// would select a row past the section's last one.
				if (annotation.contains(0, mouseTracker.getY())
						&& mouseTracker.getY() != annotation.y + annotation.height) {
					gc.setAlpha(48);
					int line = (mouseTracker.getY() - annotation.y) / 20;
					gc.setBackground(TimelineColors.HIGHLIGHT);
					gc.fillRectangle(annotation.x, annotation.y + line * 20, annotation.width, 20);
					break;
				}
			}
		}
	}
}
