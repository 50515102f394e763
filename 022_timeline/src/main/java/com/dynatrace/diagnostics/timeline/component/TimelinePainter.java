package com.dynatrace.diagnostics.timeline.component;

import com.dynatrace.diagnostics.timeline.canvas.CanvasAnnotation;
import com.dynatrace.diagnostics.timeline.canvas.LazyGC;

import java.util.List;

public abstract class TimelinePainter {
	/**
	 * The gc to draw upon.
	 */
	public final LazyGC gc;
	/**
	 * The x position of the leftmost part of the canvas.
	 */
	public final int x;
	/**
	 * The y position, where the row currently being drawn is located.
	 */
	public int curY;
	/**
	 * The y position, where the section currently being drawn is located.
	 */
	protected int curSection;
	/**
	 * The y position, where the next section is to be drawn.
	 */
	protected int nextSection;
	/**
	 * The number of rows in the current section.
	 */
	protected int numRowsInCurrentSection;
	/**
	 * The height of a row in the currently drawn section.
	 */
	protected int rowHeight = 20;

	private final int clientHeight;
	private final List<CanvasAnnotation> annotations;

	public TimelinePainter(LazyGC gc, int x, int y, int clientHeight, List<CanvasAnnotation> annotations) {
		this.gc = gc;
		this.x = x;
		this.clientHeight = clientHeight;
		this.annotations = annotations;
		// The first section starts half a default row below y, e.g. y = 0 puts it at 10.
		this.nextSection = y + 20/2;
	}

	/**
	 * Draws a section head. The bounds of the section are added to
	 * {@link #annotations}.
	 * 
	 * @return If the section can be drawn, <code>true</code>, otherwise
	 *         <code>false</code>.
	 */
	public boolean section(Object data, int numRows) {
		return section(data, numRows, true);
	}

	/**
	 * Draws a section head. The bounds of the section are added to
	 * {@link #annotations}.
	 * 
	 * @return If the section can be drawn, <code>true</code>, otherwise
	 *         <code>false</code>.
	 */
	public boolean section(Object data, int numRows, boolean paintSections) {
		numRowsInCurrentSection = numRows;
		curSection = curY = nextSection;
		// The space reserved is a 20-pixel head, the rows, and a 10-pixel gap. For example, 3 rows
		// of height 20 advance by 90. It advances before the visibility checks, so skipped
		// sections still keep later ones in place.
		nextSection += 20 + numRows * rowHeight + 10;

		// The section is skipped only when both its start and the next section's start lie above
		// the visible area.
		if (curSection < 0 && nextSection < 0)
			return false;
		if (curSection > clientHeight)
			return false;

		PaintUtil.drawGrid(gc, curSection, numRows, rowHeight, paintSections);

		// The annotation spans the full canvas width, starting at the section top.
		annotations.add(new CanvasAnnotation(data, 0, curY, gc.width, numRows * rowHeight));

		return true;
	}

	/**
	 * Jumps back to the beginning of the current section, to draw another row.
	 */
	public void firstRow() {
		curY = curSection;
	}
	
	/**
	 * Moves to the next row, at the same x position.
	 */
	public void nextRow() {
		curY += rowHeight;
	}
	
	/**
	 * Changes the row height for the rest of the painting operation.
	 * 
	 * @param rowHeight The new row height.
	 */
	public void setRowHeight(int rowHeight) {
		// Later section() calls use the new height; the current section's space was already
		// reserved with the old one.
		this.rowHeight = rowHeight;
	}
}
