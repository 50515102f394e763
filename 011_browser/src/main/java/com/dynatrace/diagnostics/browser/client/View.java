package com.dynatrace.diagnostics.browser.client;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This interface provides the creation of a sub view of the BrowserDiagnostics plugin. Every sub view has its own class with its own content.
 * 
 */
public interface View {
	/**
	 * 
	 * @param parent
	 *            the display of the current browserdiagnostics view.
	 * @param shell
	 *            the shell of the current view.
	 * @param parentComposite
	 *            A composite which will be the parent composite for both the sub view and all its children.
	 */
	public abstract void createContent(Display parent, Shell shell, Composite parentComposite);

	/**
	 * 
	 * @param menus
	 *            an instance of the menu builder which has all menus and submenus created and gives the possebility to add an entry to these menues.
	 */
	public abstract void createContextMenus(MenuBuilder menus);
}
