/*
 * A checkable action that shows or hides the given viewer's details pane, starting in the checked
 * state passed to the constructor. Each run passes the current checked state to showDetails.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.actions;

import com.dynatrace.diagnostics.portlets.DetailsViewer;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

public class ShowDetailsAction extends AbstractAction {

	private DetailsViewer viewer;

	public ShowDetailsAction(DetailsViewer viewer, boolean checked) {
		super("Show Details", 2);
		this.viewer = viewer;
		setId(getClass().getName());
		
		setToolTipText("Show or hide Details Pane");
		setImage("details_bottom.gif");
		
		setChecked(checked);
	}

	@Override
	public void run() {
		this.viewer.showDetails(isChecked());
	}
}
