package com.dynatrace.diagnostics.sdk.ui.components.tree;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Draws over cells of a table or tree table: added to a component (addCellPaintListener) it is
 * called after SWT drew each cell ({@link SWT#PaintItem}) with the bounds of the cell, the column
 * and the record of the row (for tree nodes the data of the node); rows without a record of type
 * T are left alone.
 */
public abstract class AbstractCellPaintListener<T> implements Listener {

	/** Draws over the cell of the column for the record; by the table configuration of {@link #getTableConfiguration()} unless overridden. */
	public void paintCell(GC gc, Rectangle area, int index, T data) {
		paintCell(gc, area, index, data, getTableConfiguration());
	}

	/** Draws over the cell of the column for the record as the table configuration says; nothing by default. */
	public void paintCell(GC gc, Rectangle area, int index, T data, TableConfiguration<T> tableConfig) {
	}

	/** The configuration of the table painted; null unless the subclass knows it. */
	protected TableConfiguration<T> getTableConfiguration() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleEvent(Event event) {
		if (event.type != SWT.PaintItem || event.item == null || event.gc == null) {
			return;
		}
		Object data = event.item.getData();
		if (data instanceof TreeNodeInterface) {
			data = ((TreeNodeInterface) data).getData();
		}
		if (data == null) {
			return;
		}
		Rectangle area;
		if (event.item instanceof TableItem) {
			area = ((TableItem) event.item).getBounds(event.index);
		} else if (event.item instanceof TreeItem) {
			area = ((TreeItem) event.item).getBounds(event.index);
		} else {
			area = new Rectangle(event.x, event.y, event.width, event.height);
		}
		try {
			paintCell(event.gc, area, event.index, (T) data);
		} catch (ClassCastException e) {
			// a row of another kind: nothing to draw
		}
	}
}
