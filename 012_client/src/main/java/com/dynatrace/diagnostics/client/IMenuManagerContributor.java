package com.dynatrace.diagnostics.client;

import org.eclipse.jface.action.IMenuManager;

/**
 * Supplies a menu id and the code that adds items to a given menu manager.
 */
public interface IMenuManagerContributor {
	/**
	 * Retrieves the menu id for which the contributor contributes items.
	 * - E.g. "menu:windowMarkerGroup".
	 * 
	 * @return menu id as String. 
	 */
	public String getMenuManagerId();
	/**
	 * Method for contributing of menu items to the called menu manager.
	 * 
	 * @param menu The IMenuManager which was handed to the contribute method from which
	 * 		  items shall be contributed.
	 */
	public void contribute(IMenuManager menu);
}
