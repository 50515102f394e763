/*
 * Callback contract for code that fills a given JFace `MenuManager` with entries on request.
 */
package com.dynatrace.diagnostics.browser.client;

import org.eclipse.jface.action.MenuManager;

public interface DynamicMenu {

	public void create(MenuManager menu);
}
