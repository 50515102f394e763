/*
 * Attaches a popup menu of check items and separators to a ToolItem. Selecting the tool item opens
 * the menu just below it, and the menu is disposed when the tool item is.
 */
package com.dynatrace.diagnostics.browser.client.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

public class DropdownToolItem extends SelectionAdapter implements DisposeListener {

	private ToolItem dropdown;
	private Menu menu;

	public DropdownToolItem(ToolItem item) {
		this.dropdown = item;
		// The menu belongs to the shell, not to the tool item, so it is not disposed with it;
		// widgetDisposed takes care of that.
		this.menu = new Menu(dropdown.getParent().getShell());
		dropdown.addSelectionListener(this);
		dropdown.addDisposeListener(this);
	}

	public void addSeparator() {
		new MenuItem(menu, SWT.SEPARATOR);
	}

	public MenuItem add(String text, boolean selected) {
		MenuItem item = new MenuItem(menu, SWT.CHECK);
		item.setText(text);
		item.setSelection(selected);
		return item;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		ToolItem item = (ToolItem) event.widget;
		Rectangle rect = item.getBounds();
		Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
		// The item's top-left corner is converted to display coordinates and moved down by its
		// height. For example, an item at display point (40, 100) with height 22 opens the menu at
		// (40, 122).
		menu.setLocation(pt.x, pt.y + rect.height);
		menu.setVisible(true);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		menu.dispose();
	}
	
}
