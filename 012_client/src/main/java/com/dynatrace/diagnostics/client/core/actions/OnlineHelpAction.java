/*
 * Shows online help in a workbench browser. run() picks one of two fixed addresses, depending on
 * ClientUtils.isBrowserDiagnostics(), and opens it. Browser and address failures become warning
 * dialogs. instance() builds a shared action lazily on its first call.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the Browser and navigates to the help website.
 * 
 */
public class OnlineHelpAction extends AbstractDashletAction {
	

	/** Singleton instance.*/
	private static OnlineHelpAction instance = null;

	
	/**
	 * Returns the instance
	 * @return the instance
	 */
	public static OnlineHelpAction instance() {
		if (instance == null) {
			instance = new OnlineHelpAction();
		}
		return instance;
	}

	
	/**
	 * Constructor
	 */
	public OnlineHelpAction() {
		super("Online &Help");
		setId(getClass().getName());
		setToolTipText("Online Help");
		setImageDescriptor(ImageManager.instance().getImageDescriptor("toolbar/help_32.png"));
	}
	
	
	@Override
	public void run() {
		try {
			// Both branches create the browser under the same id, "diagnosticsBrowser"; only the
			// address differs.
			if (ClientUtils.isBrowserDiagnostics())
				PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL("http://browser-help.example"));
			else
				PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(new URL(ClientConstants.URL_ONLINE_HELP));
		} catch (PartInitException e) {
			// createBrowser or openURL throws PartInitException when the workbench cannot provide
			// a browser, so the user gets a warning instead of an unhandled error.
			DialogCenter.openWarning("The Browser support is currently not available.\nPlease visit the Eclipse/SWT FAQ website to get information how to fix this problem.");
		} catch (MalformedURLException e) {
			// Only building the URL objects can raise this, so a malformed address constant ends
			// up here.
			DialogCenter.openWarning("Problem while opening a web browser");
		}
	}


	/**
	 * The action holds no resources of its own, so there is nothing to release.
	 */
	public void dispose() { }

}
