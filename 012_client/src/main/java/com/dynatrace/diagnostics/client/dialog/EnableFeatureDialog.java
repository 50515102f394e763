/*
 * Shows an information dialog when a feature cannot be used, and picks its text from the license
 * state. An expired or missing license gives a license notice with a single OK button. Any other
 * case, including a null LicenseResult, gives the caller's message with 'More Information...' and
 * Close buttons. The static factory builds the dialog, stores the feature id on it and opens it.
 * buttonPressed then uses that id to open the enable-feature information when the first of two
 * buttons is pressed.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.server.shared.LicenseResult;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class EnableFeatureDialog extends DontShowAgainMessageDialog {

	/**
	 * Assigned by showEnableFeatureDialog just before open() and handed to DialogCenter when 'More
	 * Information...' is pressed.
	 */
	private String featureId = null;

	// ############################ constructor ############################

	private EnableFeatureDialog(Shell parentShell, String dialogId, String dialogTitle,
		Image dialogTitleImage, String dialogMessage,
		int dialogImageType, String[] dialogButtonLabels, int defaultIndex, boolean blockOnOpen) {
		super(parentShell, dialogId, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		// When true, open() does not return until the dialog is closed; the shorter overload
		// always passes false.
		this.setBlockOnOpen(blockOnOpen);
	}

	// ############################ methods -- public ############################

	public static void showEnableFeatureDialog(Shell parent, String dialogId,
		String featureId, String message, LicenseResult licenseResult) {
		showEnableFeatureDialog(parent, dialogId, featureId, message, licenseResult, false);
	}

	public static void showEnableFeatureDialog(Shell parent, String dialogId,
		String featureId, String message, LicenseResult licenseResult, boolean blockOnOpen) {

		EnableFeatureDialog dialog = null;

		if (licenseResult != null) {
			// Expired is tested before not-found, so a result that reports both states gets the
			// expired text.
			if (licenseResult.isLicenseExpired()) {
				// check if the license is expired
				dialog = new EnableFeatureDialog(parent, dialogId, "License", null,
					"This feature is not available because of an expired license.", MessageDialog.INFORMATION,
					new String[] { IDialogConstants.OK_LABEL }, 0, blockOnOpen);
			}
			else if (licenseResult.isLicenseNotFound()) {
				// check if the license is not installed
				dialog = new EnableFeatureDialog(parent, dialogId, "License", null,
					"This feature is not available because of a missing license.", MessageDialog.INFORMATION,
					new String[] { IDialogConstants.OK_LABEL }, 0, blockOnOpen);
			}
		}

		// Reached when licenseResult is null or reports neither license problem.
		if (dialog == null) {
			// The caller's message is prepended with no separator, so any spacing before the hint
			// must come from the message itself; default index 1 makes Close the default button.
			dialog = new EnableFeatureDialog(parent, dialogId, "Enable Feature", null,
				message + "Press 'More Information' to enable this feature.", MessageDialog.INFORMATION,
				new String[] { "  More Information...  ", IDialogConstants.CLOSE_LABEL }, 1, blockOnOpen);
		}

		dialog.featureId = featureId;
		dialog.open();
	}

	// ############################ methods -- protected ############################

	@Override
	protected void buttonPressed(int buttonId) {
		// MessageDialog gives each button its label index as id, and OK_ID is 0, so this matches
		// 'More Information...' only in the two-button variant; the one-button license notices
		// fall through to the normal close.
		if (this.getButtonLabels().length > 1 && buttonId == IDialogConstants.OK_ID)
			DialogCenter.showEnableFeatureInfo(this.getShell(), this.featureId);
		super.buttonPressed(buttonId);
	}
}
