/*
 * Adapts an SWT Tree to the wrapper interface, each call going straight to the tree; the only
 * logic is the item cast in getBounds and the identity column mapping. Listeners and the tooltip
 * are set on the tree itself, so they belong to the tree, not to this wrapper object.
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The control wrapper of an SWT tree whose columns were made in the order of the table
 * configuration's columns.
 */
public class TreeControlWrapper implements ExtendedControlWrapperInterface {

	private final Tree tree;

	public TreeControlWrapper(Tree tree) {
		this.tree = tree;
	}

	@Override
	public Composite getControl() {
		return tree;
	}

	@Override
	public Display getDisplay() {
		return tree.getDisplay();
	}

	@Override
	public Item getItem(Point point) {
		return tree.getItem(point);
	}

	@Override
	public int getColumnControlCount() {
		return tree.getColumnCount();
	}

	@Override
	public Rectangle getBounds(Item item, int columnControlIndex) {
		// Items come from getItem of this wrapper, so they are TreeItems; an item of another kind
		// throws ClassCastException.
		return ((TreeItem) item).getBounds(columnControlIndex);
	}

	@Override
	public int lookupIndexForColumn(int columnControlIndex) {
		// With columns made in configuration order the control index is the configuration index,
		// e.g. column control 2 shows column 2.
		return columnControlIndex;
	}

	@Override
	public void setToolTipText(String text) {
		tree.setToolTipText(text);
	}

	@Override
	public void addListener(int eventType, Listener listener) {
		tree.addListener(eventType, listener);
	}

	@Override
	public void addDisposeListener(DisposeListener listener) {
		tree.addDisposeListener(listener);
	}

	@Override
	public void addMouseTrackListener(MouseTrackListener listener) {
		tree.addMouseTrackListener(listener);
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		tree.addMouseListener(listener);
	}

	@Override
	public Point toDisplay(Point point) {
		return tree.toDisplay(point);
	}
}
