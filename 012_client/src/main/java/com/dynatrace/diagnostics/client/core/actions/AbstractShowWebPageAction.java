package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * This abstract action class is used by actions which open a webpage.
 *
 */
public abstract class AbstractShowWebPageAction extends AbstractAction {

	private static final Logger logger = Logger.getLogger(AbstractShowWebPageAction.class.getName());
	
	/** The url that will be opened */
	private URL url;
	
	/** The action will be disabled if this flag is set to true. 
	 * 	This is the consequence of a malformed url. */
	private boolean disabled;
	
	/**
	 * A malformed url does not fail construction. It is logged, url stays null and the disabled
	 * flag is set for the object's lifetime.
	 */
	public AbstractShowWebPageAction(String text, String url) {
		super(text);
		
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			logger.log(Level.SEVERE, "Failed to initialize action '" + text + "'. The action will be disabled", e);
			disabled = true;
		}
	}
	
	/**
	 * 
	 * @return	true if {@link #disabled} flag is off and if the base method {@link AbstractAction#isEnabled()} returns true 
	 */
	@Override
	public final boolean isEnabled() {
		// The disabled flag overrides whatever the base class reports, so an action with a bad url
		// can never become enabled.
		if(disabled) return false;
		return super.isEnabled();
	}

	
	@Override
	public final void run() {
		try {
			// A null url, left by a malformed address, makes run a no-op.
			if(url != null) {
				// If the browser cannot be created or opened, a warning dialog is shown instead of
				// propagating the exception.
				IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser");
				browser.openURL(url);
			}
		} catch (PartInitException e1) {
			DialogCenter.openWarning("Problem while opening a web browser");
		}
		
	}
}
