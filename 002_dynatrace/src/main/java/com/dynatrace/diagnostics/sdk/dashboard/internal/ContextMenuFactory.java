package com.dynatrace.diagnostics.sdk.dashboard.internal;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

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

	/**
	 * A context menu as {@link #createContextMenu(Control)}; when recursive, every control below the
	 * given one gets the same menu.
	 */
	default MenuManager createContextMenu(Control control, boolean recursive) {
		MenuManager menuManager = createContextMenu(control);
		if (recursive) {
			setMenuBelow(control, control.getMenu());
		}
		return menuManager;
	}

	private static void setMenuBelow(Control control, Menu menu) {
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				child.setMenu(menu);
				setMenuBelow(child, menu);
			}
		}
	}
}
