package com.dynatrace.diagnostics.browser.client.warnings;

/**
 * Additional component for Warning Messages
 */
public interface WarningComposite {

	/**
	 * Show a warning message. This message will be stay opened until {@link #hide()} is called.
	 * 
	 * @param message
	 *            the warning message
	 */
	public void show(String message);

	/**
	 * Close the warning panel
	 */
	public void hide();

}
