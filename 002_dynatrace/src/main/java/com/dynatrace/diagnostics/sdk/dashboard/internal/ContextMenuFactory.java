package com.dynatrace.diagnostics.sdk.dashboard.internal;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;

/**
 * Makes the context menus of a dashlet's controls, each holding the entries that all of the
 * dashlet's menus share; the viewer adds its own entries.
 */
public interface ContextMenuFactory {

	MenuManager createContextMenu();

	/** A context menu as {@link #createContextMenu()}, set as the menu of the given control. */
	default MenuManager createContextMenu(Control control) {
		MenuManager menuManager = createContextMenu();
		control.setMenu(menuManager.createContextMenu(control));
		return menuManager;
	}
}
