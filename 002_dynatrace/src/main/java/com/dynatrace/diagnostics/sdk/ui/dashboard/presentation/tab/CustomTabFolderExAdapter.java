/*
 * Gives every CustomTabFolderExListener callback an empty body, so a subclass overrides only the
 * folder actions it handles and leaves each event, including its doit flag, untouched.
 */
package com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab;

/**
 * A {@link CustomTabFolderExListener} whose methods do nothing, to override the ones needed.
 */
public class CustomTabFolderExAdapter implements CustomTabFolderExListener {

	public void showMenu(CustomTabFolderEvent event) {
	}

	public void showList(CustomTabFolderEvent event) {
	}

	public void restore(CustomTabFolderEvent event) {
	}

	public void minimize(CustomTabFolderEvent event) {
	}

	public void maximize(CustomTabFolderEvent event) {
	}

	public void close(CustomTabFolderEvent event) {
	}

	public void pinnedOn(CustomTabFolderEvent event) {
	}

	public void pinnedOff(CustomTabFolderEvent event) {
	}
}
