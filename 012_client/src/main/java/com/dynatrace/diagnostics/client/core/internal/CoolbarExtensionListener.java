/*
 * Places contributed toolbar items into a coolbar, using one flat ToolBarManager per group name
 * that is created and added to the coolbar the first time that group is seen. itemAdded records
 * which manager received each item id, so itemRemoved can later find that manager and remove the
 * item from it. Group markers are skipped, and a null group falls back to "DEFAULT".
 */
package com.dynatrace.diagnostics.client.core.internal;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.actions.ContributionItemExtensionTracker;

import java.util.HashMap;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;

/**
 * Listens to extension point changes and creates coolbar objects from it.
 *
 */
public class CoolbarExtensionListener implements ContributionItemExtensionTracker.ContributionItemExtensionListener {

	private ICoolBarManager coolbar;
	private HashMap<String, ToolBarManager> groupManagerMap = new HashMap<String, ToolBarManager>();
	/**
	 * Maps each item id to the toolbar it was added to; if the same id is added again, the entry
	 * points to the most recent group's toolbar.
	 */
	private HashMap<String, ToolBarManager> itemManagerMap = new HashMap<String, ToolBarManager>();

	public CoolbarExtensionListener(ICoolBarManager coolbar) {
		this.coolbar = coolbar;
	}

	public void itemAdded(IContributionItem item, String groupName) {
		if (!(item instanceof GroupMarker)) {
			ToolBarManager manager = getToolbarManagerForGroup(groupName);
			manager.add(item);
			manager.update(true);
			// The coolbar is refreshed after the toolbar so that its layout takes in the new item,
			// and the theme is then applied again to the changed coolbar.
			this.coolbar.update(true);
			Client.getWindowAdvisor().applyThemeToCoolbar();
			this.itemManagerMap.put(item.getId(), manager);
		}
	}

	public void itemRemoved(String itemId) {
		ToolBarManager manager = getToolbarManagerForItem(itemId);
		// Ids that were never added, including null, give no manager and are ignored.
		if (manager != null) {
			manager.remove(itemId);
			manager.update(true);
		}
	}

	private ToolBarManager getToolbarManagerForGroup(String group) {
		if (group == null) {
			// Items without a group all share the single toolbar stored under this key.
			group = "DEFAULT";
		}

		ToolBarManager manager = this.groupManagerMap.get(group);

		if (manager == null) {
			manager = new ToolBarManager(SWT.FLAT);
			this.groupManagerMap.put(group, manager);
			this.coolbar.add(manager);
		}

		return manager;
	}

	private ToolBarManager getToolbarManagerForItem(String itemId) {
		if (itemId != null) {
			return this.itemManagerMap.get(itemId);
		}
		else {
			return null;
		}
	}
}
