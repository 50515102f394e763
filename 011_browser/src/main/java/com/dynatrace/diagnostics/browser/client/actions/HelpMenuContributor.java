/*
 * Contributes a separator followed by the shared community-forum and post-bug action singletons to
 * the menu whose id is "&Help".
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.client.IMenuManagerContributor;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;

public class HelpMenuContributor implements IMenuManagerContributor {

	private static final String MENU_MANAGER_ID = "&Help";
	
	@Override
	public void contribute(IMenuManager menuManager) {
		// The separator sets the added entries apart from whatever the menu already holds.
		menuManager.add(new Separator());
		menuManager.add(OpenCommunityForumAction.getInstance());
		menuManager.add(PostBugAction.getInstance());
	}

	@Override
	public String getMenuManagerId() {
		return MENU_MANAGER_ID;
	}

}
