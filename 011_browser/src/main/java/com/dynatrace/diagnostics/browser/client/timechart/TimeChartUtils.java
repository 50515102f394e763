package com.dynatrace.diagnostics.browser.client.timechart;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;

public class TimeChartUtils {

	/**
	 * Helper method that draws a time-chart section inside the associated <code>Item</code>.
	 *
	 * @param gc the graphics context that is used for rendering
	 * @param x the upper left corner of the <code>Item</code>'s bounding box
	 * @param y the upper left corner of the <code>Item</code>'s bounding box
	 * @param width the width of the <code>Item</code>'s bounding box
	 * @param height the height of the <code>Item</code>'s bounding box
	 * @param color The <code>Color</code>
	 * @param start The <code>start</code> time
	 * @param duration The <code>duration</code>
	 */
	public static void renderTimeChart(GC gc, int x, int y, int width, int height, Color color, long totalStart, long start, long duration,
			long totalDuration) {

		// A zero span would divide by zero below, so nothing is drawn.
		if (totalDuration == 0) {
			return;
		}

		// The offset is rounded down but the width is rounded up, so any nonzero section gets at
		// least one pixel. Example: width 100, total 1000, duration 5 gives 500 / 1000 = 0 with a
		// remainder, so the width becomes 1.
		long sectionOffset = (start - totalStart) * width / totalDuration;
		long sectionWidth = (duration * width) / totalDuration;
		if (duration * width % totalDuration != 0) {
			sectionWidth += 1;
		}

		Color background = gc.getBackground();
		// Both colors are restored so the caller's GC state is unchanged.
		Color foreground = gc.getForeground();
		gc.setBackground(color);
		gc.fillRectangle(x + (int) sectionOffset, y, (int) sectionWidth, height);
		gc.setBackground(background);
		gc.setForeground(foreground);
	}

	/**
	 * Helper method that draws a time-chart section inside the associated <code>Item</code>.
	 *
	 * @param event the event (subtype) that is passed to the listener
	 * @param width the width of the column
	 * @param color The <code>Color</code>
	 * @param start The <code>start</code> time
	 * @param duration The <code>duration</code>
	 */
	public static void renderTimeChart(Event event, int width, Color color, long totalStart, long start, long duration, long totalDuration) {
		renderTimeChart(event.gc, event.x, event.y, width, event.height, color, totalStart, start, duration, totalDuration);
	}

}
