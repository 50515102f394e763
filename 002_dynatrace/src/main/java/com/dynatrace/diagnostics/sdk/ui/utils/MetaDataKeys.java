package com.dynatrace.diagnostics.sdk.ui.utils;

/**
 * Keys under which the UI kit stores data on widgets ({@code Widget.setData(key, value)}),
 * used by their name.
 */
public enum MetaDataKeys {
	/** a name that identifies the widget, e.g. for UI tests */
	DTname,
	/** the table or tree controller that made the control */
	DTTableAndTreeController,
	/** the viewer that shows the control */
	DTviewer
}
