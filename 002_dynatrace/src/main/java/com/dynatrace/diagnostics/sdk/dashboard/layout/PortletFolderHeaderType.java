package com.dynatrace.diagnostics.sdk.dashboard.layout;

/**
 * How the header of the folders of a dashboard is drawn: the default tabs, a custom header, or
 * none.
 */
public enum PortletFolderHeaderType {
	DEFAULT, CUSTOM, HEADLESS
}
