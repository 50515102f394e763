/*
 * Hands the subclass's exec() to Client.exec inside a Runnable, so every dashlet action built on
 * it supplies only exec(). The constructors forward text, style and image to the SDK dashlet
 * action, dispose() is fixed as a no-op, and getViewer() narrows the inherited viewer to the
 * browser viewer type.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDashletConfig;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDashletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.dashboard.NullDataProvider;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

public abstract class AbstractDashletUiAction extends AbstractDashletAction {

	public AbstractDashletUiAction() {
	}

	public AbstractDashletUiAction(String text) {
		super(text);
	}

	public AbstractDashletUiAction(String text, int style) {
		super(text, style);
	}

	public AbstractDashletUiAction(String text, ImageReference imageRef) {
		super(text, imageRef);
	}

	public AbstractDashletUiAction(String text, ImageReference imageRef, int style) {
		super(text, imageRef, style);
	}

	/**
	 * Final, so no subclass can skip the Client.exec route by overriding run.
	 */
	@Override
	public final void run() {
		Client.exec(new Runnable() {
			public void run() {
				exec();
			}
		});
	}
	
	protected abstract void exec();

	public final void dispose() {
	}

	@Override
	public BrowserDashletViewer getViewer() {
		// The cast needs the attached viewer to be a BrowserDashletViewer; any other viewer type
		// throws ClassCastException here.
		return (BrowserDashletViewer) super.<BrowserDashletConfig, NullDataProvider>getViewer();
	}

}
