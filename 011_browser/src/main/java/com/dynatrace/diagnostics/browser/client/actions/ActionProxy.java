/*
 * Wraps a JFace IAction as a dashlet action, so exec delegates to the wrapped action's run.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import org.eclipse.jface.action.IAction;

public class ActionProxy extends AbstractDashletUiAction {

	private IAction action;
	
	/**
	 * The action must be non-null, and its text, tooltip and image are copied once, here only.
	 */
	public ActionProxy(IAction action) {
		this.action = action;
		super.setText(action.getText());
		super.setToolTipText(action.getToolTipText());
		super.setImageDescriptor(action.getImageDescriptor());
	}
	
	@Override
	protected void exec() {
		action.run();
	}

}
