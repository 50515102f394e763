/*
 * Adapts an SWT Table to the wrapper interface, each call going straight to the table; the only
 * logic is the item cast in getBounds and the identity column mapping. Listeners and the tooltip
 * are set on the table itself, so they belong to the table, not to this wrapper object.
 */
package com.dynatrace.diagnostics.sdk.ui.components;

import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The control wrapper of an SWT table whose columns were made in the order of the table
 * configuration's columns.
 */
public class TableControlWrapper implements ExtendedControlWrapperInterface {

	private final Table table;

	public TableControlWrapper(Table table) {
		this.table = table;
	}

	@Override
	public Composite getControl() {
		return table;
	}

	@Override
	public Display getDisplay() {
		return table.getDisplay();
	}

	@Override
	public Item getItem(Point point) {
		return table.getItem(point);
	}

	@Override
	public int getColumnControlCount() {
		return table.getColumnCount();
	}

	@Override
	public Rectangle getBounds(Item item, int columnControlIndex) {
		// Items come from getItem of this wrapper, so they are TableItems; an item of another kind
		// throws ClassCastException.
		return ((TableItem) item).getBounds(columnControlIndex);
	}

	@Override
	public int lookupIndexForColumn(int columnControlIndex) {
		// With columns made in configuration order the control index is the configuration index,
		// so column control 3 maps to column 3.
		return columnControlIndex;
	}

	@Override
	public void setToolTipText(String text) {
		table.setToolTipText(text);
	}

	@Override
	public void addListener(int eventType, Listener listener) {
		table.addListener(eventType, listener);
	}

	@Override
	public void addDisposeListener(DisposeListener listener) {
		table.addDisposeListener(listener);
	}

	@Override
	public void addMouseTrackListener(MouseTrackListener listener) {
		table.addMouseTrackListener(listener);
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		table.addMouseListener(listener);
	}

	@Override
	public Point toDisplay(Point point) {
		return table.toDisplay(point);
	}
}
