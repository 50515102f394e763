package com.dynatrace.diagnostics.client.dashboard.presentation;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.presentations.StackDropResult;

/**
 * Decides where a part dragged over a {@link TabFolder}'s header lands: on a tab it takes that
 * tab's place, behind the tabs it goes last. The cookie of the result is the new index; over the
 * rest of the folder there is no result, so the workbench splits the folder instead.
 */
public class TabDragHandler {

	private final TabFolder tabFolder;

	public TabDragHandler(TabFolder tabFolder) {
		this.tabFolder = tabFolder;
	}

	/**
	 * @param location the pointer, in display coordinates
	 * @param dragStart the index of the dragged tab when it comes from this folder, else -1
	 */
	public StackDropResult dragOver(Control currentControl, Point location, int dragStart) {
		Control control = tabFolder.getControl();
		if (control.isDisposed()) {
			return null;
		}
		Point local = control.toControl(location);
		Rectangle header = tabFolder.getTabArea();
		if (!header.contains(local)) {
			return null;
		}
		PartItem target = tabFolder.getItem(local.x, local.y);
		if (target != null) {
			return result(target.getBounds(), tabFolder.indexOf(target));
		}
		PartItem[] items = tabFolder.getItems();
		// behind the last tab: a tab of this folder moves to the end, a new one is appended
		int index = dragStart >= 0 ? items.length - 1 : items.length;
		Rectangle bounds = items.length == 0 ? header : items[items.length - 1].getBounds();
		return result(bounds, Math.max(0, index));
	}

	private StackDropResult result(Rectangle bounds, int index) {
		Control control = tabFolder.getControl();
		return new StackDropResult(control.getDisplay().map(control, null, bounds), Integer.valueOf(index));
	}
}
