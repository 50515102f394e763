package com.dynatrace.diagnostics.browser.client.actions;

/**
 * Menu action to tell a friend.
 */
public class TellAFriendMenuAction extends ActionProxy {
	
	/**
	 * Constructs this action.
	 */
	public TellAFriendMenuAction() {
		// The shared instance keeps the menu entry and the direct action in step.
		super(TellAFriendAction.getInstance());
	}
	
}
