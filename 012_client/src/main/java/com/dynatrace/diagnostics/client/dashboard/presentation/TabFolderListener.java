package com.dynatrace.diagnostics.client.dashboard.presentation;

/**
 * Hears the events of a {@link TabFolder}.
 */
public interface TabFolderListener {

	void handleEvent(TabFolderEvent e);
}
