/*
 * Declares eight callbacks, from menu and list requests to restore, minimize, maximize, close and
 * pinning, each taking a CustomTabFolderEvent whose doit flag a listener can clear to stop the
 * action.
 */
package com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab;

import java.util.EventListener;

/**
 * Hears the buttons and menus of a {@link CustomTabFolder}.
 */
public interface CustomTabFolderExListener extends EventListener {

	void showMenu(CustomTabFolderEvent event);

	void showList(CustomTabFolderEvent event);

	void restore(CustomTabFolderEvent event);

	void minimize(CustomTabFolderEvent event);

	void maximize(CustomTabFolderEvent event);

	void close(CustomTabFolderEvent event);

	void pinnedOn(CustomTabFolderEvent event);

	void pinnedOff(CustomTabFolderEvent event);
}
