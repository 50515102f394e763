package com.dynatrace.diagnostics.sdk.dashboard.internal;

import org.eclipse.jface.action.MenuManager;

/**
 * Makes the context menus of a dashlet's controls, each holding the entries that all of the
 * dashlet's menus share; the viewer adds its own entries.
 */
public interface ContextMenuFactory {

	MenuManager createContextMenu();
}
