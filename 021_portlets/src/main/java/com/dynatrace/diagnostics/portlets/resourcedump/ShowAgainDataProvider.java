package com.dynatrace.diagnostics.portlets.resourcedump;

/**
 * A data provider that stores "do not show again" preferences for dialogs of this portlet
 */
public interface ShowAgainDataProvider {

	/**
	 * @return <code>true</code> if the given dialog should not be shown again
	 * @param dialogId ID of the dialog to show or not
	 */
	boolean isDontShowAgain(String dialogId);
	
	/**
	 * @param dialogId ID of the dialog to show or not
	 * @param dontShowAgain <code>true</code> if the dialog with the given ID should not be shown again
	 */
	void setDontShowAgain(String dialogId, boolean dontShowAgain);
}
