/*
 * Defines a dashlet action that opens the about dialog. A shared instance is created lazily on the
 * first call to instance(), and every run builds and opens a new dialog.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.dialog.AboutDialog;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

public class AboutAction extends AbstractDashletAction {
	
	private static AboutAction instance = null;
	
	/**
	 * The constructor is public, so only callers going through this method share the one instance.
	 */
	public static AboutAction instance() {
		if (instance == null)
			instance = new AboutAction();
		return instance;
	}
	
	public AboutAction() {
		super("&About...");
		setId(getClass().getName());
		setToolTipText("About dynaTrace AJAX Edition");
		// set image descriptor of the action
		setImageDescriptor(ImageManager.instance().getImageDescriptor("toolbar/about_32.png"));
	}

	@Override
	public void run() {
		// open the dialog
		AboutDialog aboutDialog = new AboutDialog();
		// A fresh dialog per run means no dialog state carries over between invocations.
		aboutDialog.open();
	}

	@Override
	public void dispose() {
		// do nothing
	}

}
