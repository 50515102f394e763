/*
 * A stand-in for the client's hook into the workbench's detached windows
 * (org.eclipse.ui.internal.DetachedWindow.setWindowTitle), which gave every detached dashlet window
 * the client's title. The served workbench has no such hook; this keeps the title the client sets
 * (client.core.internal.DefaultPerspective) and changes no window. Nor can its page layout open a
 * detached window (IPageLayout.createDetachedWindow): such a folder is docked beside the editor area.
 */
package com.dynatrace.diagnostics.stubs;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class DetachedWindow {

	private static String windowTitle;

	public static void setWindowTitle(String title) {
		windowTitle = title;
	}

	/** Docks the folder left of the editor area; the bounds of the detached window are not used. */
	public static IFolderLayout createDetachedWindow(IPageLayout pageLayout, String id, Rectangle bounds) {
		return pageLayout.createFolder(id, IPageLayout.LEFT, 0.5f, pageLayout.getEditorArea());
	}
}
