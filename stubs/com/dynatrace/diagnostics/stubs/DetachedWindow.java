/*
 * A stand-in for the client's hook into the workbench's detached windows
 * (org.eclipse.ui.internal.DetachedWindow.setWindowTitle), which gave every detached dashlet window
 * the client's title. The served workbench has no such hook; this keeps the title the client sets
 * (client.core.internal.DefaultPerspective) and changes no window.
 */
package com.dynatrace.diagnostics.stubs;

public class DetachedWindow {

	private static String windowTitle;

	public static void setWindowTitle(String title) {
		windowTitle = title;
	}
}
