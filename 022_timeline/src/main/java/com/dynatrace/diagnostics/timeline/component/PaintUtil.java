package com.dynatrace.diagnostics.timeline.component;

import com.dynatrace.diagnostics.timeline.canvas.LazyGC;

import org.eclipse.swt.graphics.Color;

public class PaintUtil {

	/**
	 * Paints the common background for the top panel and the grid for events
	 * and measure correspondingly
	 * 
	 * @param gc the gc to paint on
	 * @param y the y value
	 * @param gridRows the number of rows in the grid
	 */
	public static void drawGrid(LazyGC gc, int y, int gridRows) {
		// The default row height is 15 pixels.
		drawGrid(gc, y, gridRows, 15);
	}

	public static void drawGrid(LazyGC gc, int y, int gridRows, int rowHeight) {
		drawGrid(gc, y, gridRows, rowHeight, true);
	}

	public static void drawGrid(LazyGC gc, int y, int gridRows, int rowHeight, boolean paintSections) {
		drawGridAlternatingBackgrounds(gc, y, gridRows, rowHeight, paintSections);
	}

	/**
	 * Draws gridRows rows from y, with black lines at the top and bottom. With paintSections, the
	 * first row is GRAY_245 and the rest alternate WHITE and GRAY_245. The background is restored
	 * afterwards, while the foreground is left black.
	 */
	public static void drawGridAlternatingBackgrounds(LazyGC gc, int y, int gridRows, int rowHeight, boolean paintSections) {

		final Color background = gc.getBackground();
		
		int curLine = y;
		if(paintSections) {
			gc.setBackground(TimelineColors.GRAY_245);
			gc.fillRectangle(0, curLine, gc.width, rowHeight);
		}
		gc.setForeground(TimelineColors.BLACK);
		gc.drawLine(0, curLine, gc.width, curLine);
		curLine += rowHeight;
		// lines
		gc.setForeground(TimelineColors.GRAY_192);

		// For example, gridRows 3 and rowHeight 15 at y 0 give rows at 0, 15 and 30, with the
		// closing line at 45.
		for (int i = 1; i < gridRows; i++) {
			if (paintSections) {
				if (i % 2 == 0)
					gc.setBackground(TimelineColors.GRAY_245);
				else
					gc.setBackground(TimelineColors.WHITE);
				gc.fillRectangle(0, curLine, gc.width, rowHeight);
				gc.setBackground(TimelineColors.GRAY_235);
				gc.drawLine(0, curLine, gc.width, curLine);
			}
			
	
			curLine += rowHeight;
		}
		gc.setForeground(TimelineColors.BLACK);
		gc.drawLine(0, curLine, gc.width, curLine);

		gc.setBackground(background);
	}

}
