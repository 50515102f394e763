/*
 * Dashlet-action wrapper around the shared post-bug action.
 */
package com.dynatrace.diagnostics.browser.client.actions;

public class PostBugMenuAction extends ActionProxy {

	public PostBugMenuAction() {
		super(PostBugAction.getInstance());
	}

}
