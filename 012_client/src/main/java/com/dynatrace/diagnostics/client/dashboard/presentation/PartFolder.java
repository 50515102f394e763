/*
 * Keeps a dashlet folder's presentable parts paired with the tabs of a TabFolder; each tab's data
 * field holds its part, and a tab is found again by comparing that field by identity. Insert and
 * move create tabs at clamped indices, give them a dashlet config for their text, and attach one
 * shared listener that refreshes a tab's text, image and tooltip, or relays out when the shown
 * part's toolbar changes. The current field, set by select and cleared by remove, decides what
 * layout places. Layout maps the folder's client area and header into the coordinates of the part
 * and toolbar parents and raises both above the folder's control.
 */
package com.dynatrace.diagnostics.client.dashboard.presentation;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.internal.presentations.PresentablePart;
import org.eclipse.ui.presentations.IPresentablePart;

/**
 * The parts of a dashlet folder in tab order: each part has a {@link PartItem} in the
 * {@link TabFolder}; the selected part is laid out under the header and its toolbar at the
 * header's right end.
 */
public class PartFolder {

	private final TabFolder tabFolder;
	private final DashboardInterface dashboard;
	private PortletFolder portletFolder;
	private IPresentablePart current;
	private AbstractTheme theme;

	/** keeps a tab's text, image and tooltip in step with its part */
	private final IPropertyListener partListener = new IPropertyListener() {

		public void propertyChanged(Object source, int propId) {
			if (source instanceof IPresentablePart) {
				IPresentablePart part = (IPresentablePart) source;
				// A toolbar change only matters for the part on screen; any other property
				// refreshes the tab.
				if (propId == IPresentablePart.PROP_TOOLBAR) {
					if (part == current) {
						layout();
					}
				} else {
					updateTab(part);
				}
			}
		}
	};

	public PartFolder(TabFolder tabFolder, DashboardInterface dashboard) {
		this.tabFolder = tabFolder;
		this.dashboard = dashboard;
		// The dashboard's design config is handed to the tab widget once, here.
		if (dashboard != null && dashboard.getConfig() != null) {
			tabFolder.getControl().notifyDesignChanged(dashboard.getConfig().getDesignConfig());
		}
	}

	public TabFolder getTabFolder() {
		return tabFolder;
	}

	public void setPortletFolder(PortletFolder portletFolder) {
		this.portletFolder = portletFolder;
	}

	// ------------------------------- parts -------------------------------

	public int size() {
		return tabFolder.getItemCount();
	}

	public IPresentablePart[] getPartList() {
		PartItem[] items = tabFolder.getItems();
		IPresentablePart[] parts = new IPresentablePart[items.length];
		for (int i = 0; i < items.length; i++) {
			parts[i] = (IPresentablePart) items[i].getData();
		}
		return parts;
	}

	public int indexOf(IPresentablePart part) {
		// A part with no tab gives a null item, and the TabFolder's list holds no nulls, so the
		// result is then -1.
		return tabFolder.indexOf(getTab(part));
	}

	public PartItem getTab(IPresentablePart part) {
		for (PartItem item : tabFolder.getItems()) {
			if (item.getData() == part) {
				return item;
			}
		}
		return null;
	}

	public IPresentablePart getPartForTab(PartItem item) {
		return item == null ? null : (IPresentablePart) item.getData();
	}

	public IPresentablePart getCurrent() {
		return current;
	}

	public void insert(IPresentablePart part, int index) {
		// The index is clamped to 0..size(); with three tabs, 7 appends at 3 and -2 inserts at 0.
		// findConfig still gets the unclamped index.
		PartItem item = tabFolder.createItem(Math.max(0, Math.min(index, size())));
		item.setData(part);
		PortletConfig<?> config = findConfig(part, index);
		if (config != null) {
			item.setPortletConfig(config);
		}
		updateTab(part);
		// remove takes this listener off again; move keeps it, since the part stays in the folder.
		part.addPropertyListener(partListener);
	}

	/**
	 * The config of the part's dashlet: by the part's portlet id, which (while its view is not made
	 * yet) is the secondary id of the part's view; else by its position in the dashlet folder.
	 */
	private PortletConfig<?> findConfig(IPresentablePart part, int index) {
		String portletId = part.getPartProperty("portletId"); //$NON-NLS-1$
		if (portletId == null && part instanceof PresentablePart
				&& ((PresentablePart) part).getPane().getPartReference() instanceof IViewReference) {
			portletId = ((IViewReference) ((PresentablePart) part).getPane().getPartReference()).getSecondaryId();
		}
		// A portlet id that the dashboard does not know gives no config; the position is not tried
		// then.
		if (portletId != null && dashboard != null) {
			PortletInterface portlet = dashboard.getPortletById(portletId);
			return portlet == null ? null : portlet.getConfig();
		}
		if (portletFolder != null && index >= 0 && index < portletFolder.getPortletConfigs().length) {
			return portletFolder.getPortletConfigs()[index];
		}
		return null;
	}

	private void updateTab(IPresentablePart part) {
		PartItem item = getTab(part);
		// The part may have no tab yet, or its tab widget may already be disposed.
		if (item == null || item.getTabItem().isDisposed()) {
			return;
		}
		// A dashlet config owns the tab's text, so the part's name is used only for tabs without
		// one.
		if (item.getPortletConfig() == null && part.getName() != null) {
			item.setText(part.getName());
		}
		item.setImage(part.getTitleImage());
		item.setToolTipText(part.getTitleToolTip());
	}

	public void move(IPresentablePart part, int index) {
		PartItem old = getTab(part);
		if (old == null) {
			return;
		}
		// The config is kept before the tab is disposed, so the new tab shows the same dashlet
		// text.
		PortletConfig<?> config = old.getPortletConfig();
		tabFolder.disposeItem(old);
		// The index is clamped after the old tab is gone: three tabs, a move to 5 leaves two, so
		// the tab goes to 2, the end.
		PartItem item = tabFolder.createItem(Math.max(0, Math.min(index, size())));
		item.setData(part);
		item.setPortletConfig(config);
		updateTab(part);
		// Disposing the old tab dropped the selection, so the shown part's new tab is selected
		// again.
		if (part == current) {
			tabFolder.setSelection(item);
		}
	}

	public void remove(IPresentablePart part) {
		PartItem item = getTab(part);
		if (item == null) {
			return;
		}
		part.removePropertyListener(partListener);
		tabFolder.disposeItem(item);
		if (part == current) {
			// The removed part is not hidden and no other part is selected here; the caller
			// chooses the next one.
			current = null;
		}
	}

	/**
	 * Shows the given part under the header and hides the one shown before.
	 */
	public void select(IPresentablePart part) {
		if (part == current) {
			// Reselecting the shown part only repeats the layout, without changing visibility.
			layout();
			return;
		}
		IPresentablePart old = current;
		current = part;
		if (part != null) {
			tabFolder.setSelection(getTab(part));
			// The new part shows only if the folder does, so a hidden folder keeps its parts
			// hidden.
			part.setVisible(tabFolder.getControl().getVisible());
		}
		if (old != null) {
			old.setVisible(false);
			setToolBarVisible(old, false);
		}
		layout();
	}

	// ------------------------------- layout -------------------------------

	public void setBounds(Rectangle bounds) {
		tabFolder.getControl().setBounds(bounds);
		layout();
	}

	public void setVisible(boolean visible) {
		tabFolder.getControl().setVisible(visible);
		if (current != null) {
			setToolBarVisible(current, visible);
		}
	}

	public Rectangle getBounds(boolean relativeToDisplay) {
		Control control = tabFolder.getControl();
		Rectangle bounds = control.getBounds();
		// The control's bounds are in its parent's coordinates, so they are mapped from the parent
		// to the display.
		return relativeToDisplay ? control.getDisplay().map(control.getParent(), null, bounds) : bounds;
	}

	/**
	 * Gives the selected part the folder's client area and puts its toolbar at the header's right
	 * end; both lie above the folder's control.
	 */
	private void layout() {
		Control folderControl = tabFolder.getControl();
		if (current == null || folderControl.isDisposed()) {
			return;
		}
		Control partControl = current.getControl();
		// Without a live control the part is placed as if it were a sibling of the folder's
		// control.
		Composite target = partControl != null && !partControl.isDisposed() ? partControl.getParent() : folderControl.getParent();
		current.setBounds(folderControl.getDisplay().map(folderControl, target, tabFolder.getClientArea()));
		moveAbove(partControl, folderControl);

		Control toolBar = current.getToolBar();
		if (toolBar == null || toolBar.isDisposed()) {
			return;
		}
		Rectangle header = tabFolder.getTabArea();
		// A hidden header, or a hidden folder, leaves no place for the toolbar.
		if (header.height == 0 || !folderControl.getVisible()) {
			toolBar.setVisible(false);
			return;
		}
		Point size = toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int height = Math.min(size.y, header.height);
		// The toolbar ends at the header's right edge and is centred vertically; with header right
		// 200, a 24-high header and a 60x20 toolbar it gets x 140, y 2, 60x20. A 30-high toolbar
		// is cut to 24 and gets y 0.
		Rectangle bounds = new Rectangle(Math.max(0, tabFolder.getHeaderRight() - size.x), header.y + (header.height - height) / 2, size.x, height);
		toolBar.setBounds(folderControl.getDisplay().map(folderControl, toolBar.getParent(), bounds));
		toolBar.setVisible(true);
		moveAbove(toolBar, folderControl);
	}

	private static void moveAbove(Control control, Control folderControl) {
		// Only a sibling of the folder's control can be restacked above it.
		if (control != null && !control.isDisposed() && control.getParent() == folderControl.getParent()) {
			control.moveAbove(folderControl);
		}
	}

	private static void setToolBarVisible(IPresentablePart part, boolean visible) {
		Control toolBar = part.getToolBar();
		if (toolBar != null && !toolBar.isDisposed()) {
			toolBar.setVisible(visible);
		}
	}

	/** The selected part's toolbar takes the theme with the header's background. */
	public void applyTheme(AbstractTheme theme) {
		// The theme is only stored here; just the current part's toolbar takes it now.
		this.theme = theme;
		if (current != null) {
			Control toolBar = current.getToolBar();
			if (toolBar != null && !toolBar.isDisposed()) {
				theme.applyTo(toolBar, null, tabFolder.getControl().getBackground());
			}
		}
	}
}
