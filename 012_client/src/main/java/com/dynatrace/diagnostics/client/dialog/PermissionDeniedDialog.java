package com.dynatrace.diagnostics.client.dialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * The message dialog that tells a user that he lacks the permission for an action
 * (see DialogCenter.openPermissionDeniedDialog).
 */
public class PermissionDeniedDialog extends MessageDialog {

	public PermissionDeniedDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
	}
}
