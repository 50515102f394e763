/*
 * A JFace message dialog with a "Don't show this message again" check box, whose choice is stored
 * per dialogId in a ShowAgainDataProvider. open() asks the provider first and skips showing the
 * dialog once the flag is set for that id. close() records the flag when the box is ticked and the
 * return code is 0. The static factories build an information variant with a Close button and
 * warning variants with OK and optionally Cancel; each uses button 0 as the default.
 */
package com.dynatrace.diagnostics.portlets.resourcedump;

import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DumpCreateDontShowAgainMessageDialog extends MessageDialog {
	
	/**
	 * Returned by open() in place of a button index when the dialog is suppressed; button indexes
	 * start at 0.
	 */
	public static final int RETURN_CODE_DONTSHOWAGAIN = -11;
	
	/**
	 * When null, the dialog is always shown and the check box choice is never stored.
	 */
	protected String dialogId = null;
	
	private ShowAgainDataProvider showAgainDataProvider = null;

	/**
	 * Created in createDialogArea; close() reads its selection.
	 */
	private Button button = null;
	
	DumpCreateDontShowAgainMessageDialog(ShowAgainDataProvider showAgainProvider, Shell parentShell,  String dialogId, String dialogTitle, 
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {
		
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		this.dialogId = dialogId;
		this.showAgainDataProvider = showAgainProvider;
	}
	
	/**
	 * The single Close button has index 0, so closing with it gives return code 0 and lets close()
	 * store the check box choice.
	 */
	static DumpCreateDontShowAgainMessageDialog createInformationDialog(ShowAgainDataProvider dataProvider, 
			Shell parent, String dialogId,  String title, String message) {
		DumpCreateDontShowAgainMessageDialog dialog = new DumpCreateDontShowAgainMessageDialog(dataProvider, parent, dialogId, title, null, message, 
				INFORMATION, new String[] {IDialogConstants.CLOSE_LABEL}, 0);
		return dialog;
	}
	
	/**
	 * OK is index 0 in both variants and Cancel is index 1, so cancelling never stores the flag.
	 */
	static DumpCreateDontShowAgainMessageDialog createWarningDialog(ShowAgainDataProvider dataProvider, 
			Shell parent,  String dialogId, String title, String message, boolean withCancel) {
		DumpCreateDontShowAgainMessageDialog dialog = null; 
		if (withCancel) {
			dialog = new DumpCreateDontShowAgainMessageDialog(dataProvider, parent, dialogId, title, null, message, 
				WARNING, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);			
		} else {
			dialog = new DumpCreateDontShowAgainMessageDialog(dataProvider, parent, dialogId, title, null, message, 
				WARNING, new String[] {IDialogConstants.OK_LABEL}, 0);
		}
		return dialog;
	}

	@Override
	public int open() {
		// Whenever dialogId is set, showAgainDataProvider must be non-null or this lookup throws.
		if (dialogId != null && showAgainDataProvider.isDontShowAgain(dialogId)) {
			return RETURN_CODE_DONTSHOWAGAIN;
		}
		return super.open();
	}
	
	@Override
	public boolean close() {
		// Only button index 0 stores the choice; e.g. ticking the box and then pressing Cancel
		// (index 1) leaves the flag unset, so the dialog appears next time.
		if (super.getReturnCode() == 0 && button.getSelection() && dialogId != null) {
				showAgainDataProvider.setDontShowAgain(dialogId, true);
		}
		return super.close();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The check box sits in its own composite under the message area; it spans two columns of
		// the parent's grid and fills horizontally.
		Composite dontShowAgainComposite = 
			UiUtils.createComposite(parent, SWT.NONE, 1, 4, 0, 0, 0, GridData.FILL_HORIZONTAL);
		GridData data = new GridData();
		data.horizontalAlignment=GridData.FILL;
		data.horizontalSpan = 2;
		dontShowAgainComposite.setLayoutData(data);
		button = new Button(dontShowAgainComposite, SWT.CHECK);
		button.setText ("Don't show this message again");
		return composite;
	}
	
}
