/*
 * Builds and shows a new radio menu of the folder's parts on every call to show, disposing the
 * previous one first, so at most one such menu belongs to a PartList. Each item's listener hands
 * its part to the site and then focuses it. getName prefers the dashlet's configured name over the
 * part's own.
 */
package com.dynatrace.diagnostics.client.dashboard.presentation.partlist;

import com.dynatrace.diagnostics.client.dashboard.presentation.PartFolder;
import com.dynatrace.diagnostics.client.dashboard.presentation.PartItem;
import com.dynatrace.diagnostics.client.dashboard.presentation.PresentablePartMenuInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.presentations.IPresentablePart;
import org.eclipse.ui.presentations.IStackPresentationSite;

/**
 * A popup menu listing the dashlets of a folder, the selected one checked; choosing one selects
 * it in the folder.
 */
public class PartList implements PresentablePartMenuInterface {

	private final IStackPresentationSite site;
	private final PartFolder partFolder;
	private Menu menu;

	public PartList(IStackPresentationSite site, PartFolder partFolder) {
		this.site = site;
		this.partFolder = partFolder;
	}

	public void show(Control parent, Point displayCoordinates, IPresentablePart currentSelection, PortletConfig<?> portletConfig) {
		// Drops the menu of the last call before a new one is made.
		dispose();
		menu = new Menu(parent);
		for (final IPresentablePart part : partFolder.getPartList()) {
			MenuItem menuItem = new MenuItem(menu, SWT.RADIO);
			menuItem.setText(getName(part));
			menuItem.setImage(part.getTitleImage());
			// Identity comparison: only the very object passed as currentSelection is checked, and
			// with a null selection no item is.
			menuItem.setSelection(part == currentSelection);
			menuItem.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Selection comes before focus, so the part is focused only after the site has
					// made it the selected part.
					site.selectPart(part);
					part.setFocus();
				}
			});
		}
		menu.setLocation(displayCoordinates);
		menu.setVisible(true);
	}

	/** the dashlet's name, else the part's */
	private String getName(IPresentablePart part) {
		PartItem tab = partFolder.getTab(part);
		// Each step of the chain may yield null; only a non-null configured name is used,
		// otherwise the part's name, or "" when that is null too.
		if (tab != null && tab.getPortletConfig() != null && tab.getPortletConfig().getName() != null) {
			return tab.getPortletConfig().getName();
		}
		return part.getName() == null ? "" : part.getName(); //$NON-NLS-1$
	}

	public void dispose() {
		// The menu may already have been disposed along with its parent control, so it is disposed
		// only while still alive.
		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
		menu = null;
	}
}
