/*
 * Dashlet-action wrapper around the shared community forum action.
 */
package com.dynatrace.diagnostics.browser.client.actions;

public class OpenCommunityForumMenuAction extends ActionProxy {
	
	public OpenCommunityForumMenuAction() {
		super(OpenCommunityForumAction.getInstance());
	}
}
