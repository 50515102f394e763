/*
 * Opens a fixed URL in a workbench browser when the link it is attached to is selected, reporting
 * failures through the client's exception handler.
 */
package com.dynatrace.diagnostics.browser.client.userauthentication;

import com.dynatrace.diagnostics.browser.client.ClientComposite;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

class LinkSelectionListener implements SelectionListener {
	private String url;

	public LinkSelectionListener(String url) {
		this.url = url;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		try {
			// The URL string is parsed on each selection, so a malformed value is only reported
			// here, as a MalformedURLException.
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL(url)); //$NON-NLS-1$
		} catch (PartInitException e) {
			ClientComposite.handleException(e);
		} catch (MalformedURLException e) {
			ClientComposite.handleException(e);
		}
	}

	/**
	 * Default selection is handled exactly like a plain selection.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		widgetSelected(e);
	}
}
