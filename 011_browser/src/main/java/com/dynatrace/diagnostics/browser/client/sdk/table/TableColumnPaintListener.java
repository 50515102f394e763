package com.dynatrace.diagnostics.browser.client.sdk.table;

import org.eclipse.swt.graphics.GC;

/**
 * Defines a module which provides a paint method to render the contents of a column cell
 * in a table.
 * 
 *
 * @param <T>
 */
public interface TableColumnPaintListener<T> {

	/**
	 * Paints the contents of a single column cell.
	 *
	 * @param rowKey the model object for this table row
	 * @param gc the graphical context to paint into
	 * @param x start x of the cell, in pixel
	 * @param y start y of the cell, in pixel
	 * @param width the width of the cell, in pixel
	 * @param height the height of this row, in pixel
	 */
	public void paintColumn(T rowKey, GC gc, int x, int y, int width, int height);

}
