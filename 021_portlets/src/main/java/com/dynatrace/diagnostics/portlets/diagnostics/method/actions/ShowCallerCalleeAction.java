/*
 * Check box action that shows or hides the caller/callee components of a MethodViewer; each run
 * hands the action's current checked state to the viewer.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.method.actions;

import com.dynatrace.diagnostics.portlets.diagnostics.method.MethodViewer;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

public class ShowCallerCalleeAction extends AbstractAction {

	private MethodViewer viewer;
	
	public ShowCallerCalleeAction(MethodViewer viewer, boolean showCallerCallee) {
		// style 2: check box action
		super("Show Caller/Callee View", 2);
		this.viewer = viewer;
		this.setId(getClass().getName());

		setToolTipText("Show or hide Caller/Callee View");
		setImage("callertable.gif");
		// The starting check state comes from the constructor argument, so the box can match the
		// viewer's state when the action is created.
		this.setChecked(showCallerCallee);
	}

	@Override
	public void run() {
		viewer.showCallerCalleeComponents(showCallerCallee());
	}

	public boolean showCallerCallee() {
		return isChecked();
	}

}
