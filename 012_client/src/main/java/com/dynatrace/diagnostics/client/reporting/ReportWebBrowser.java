package com.dynatrace.diagnostics.client.reporting;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

/**
 * Shows a generated report in a web browser of the workbench's browser support, under the given
 * browser id (an empty id takes the browser that Help's links open).
 */
public class ReportWebBrowser {

	private static final Logger log = Logger.getLogger(ReportWebBrowser.class.getName());

	private final String browserId;

	public ReportWebBrowser(String browserId) {
		this.browserId = browserId;
	}

	/**
	 * Opens the file on the display thread; a failure is logged, so callers on any thread can
	 * use it.
	 */
	public void openFile(final File file) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
					IWebBrowser browser = support.createBrowser((browserId == null || browserId.length() == 0)
							? BaseConstants.ID_BROWSER : browserId);
					browser.openURL(file.toURI().toURL());
				} catch (Exception e) {
					log.log(Level.WARNING, "Cannot open report " + file + " in a browser: " + e.getMessage(), e);
				}
			}
		});
	}
}
