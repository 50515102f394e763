/*
 * Paints the label column's rows, one text line per row, each advancing the painter's current row.
 */
package com.dynatrace.diagnostics.timeline.component;

import com.dynatrace.diagnostics.timeline.canvas.CanvasAnnotation;
import com.dynatrace.diagnostics.timeline.canvas.LazyGC;
import com.dynatrace.diagnostics.timeline.canvas.ScrollableCanvas;

import java.util.List;

public class TimelineLabelsPainter extends TimelinePainter {
	public TimelineLabelsPainter(ScrollableCanvas canvas, LazyGC gc, int x, int y, List<CanvasAnnotation> annotations) {
		super(gc, x, y, canvas.getClientArea().height, annotations);
	}

	/**
	 * Each call moves curY down one row; the bold font is replaced afterwards by DEFAULT, not by
	 * whatever font was set before.
	 */
	public void label(String string, boolean bold) {
		if (bold) {
			gc.setFont(TimelineFonts.BOLD);
		}
		gc.drawText(string, 10, curY + 3, true);

		curY += rowHeight;

		if (bold) {
			gc.setFont(TimelineFonts.DEFAULT);
		}
	}
}
