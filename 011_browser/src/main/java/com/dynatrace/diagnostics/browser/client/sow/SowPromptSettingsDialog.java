/*
 * A modal JFace message dialog where the user enters the benchmark-download credentials and,
 * optionally, the automatic update flag. The constructor takes the configuration object from
 * BrowserDiagnostics.CLIENT. Each text or checkbox edit is written straight into that object, and
 * pressing OK passes it to updateConfig and then stores it. open is overridden to run the dialog
 * through the parent shell's display with syncExec, so the two static helpers can be called from
 * any thread and return true only when OK was pressed.
 */
package com.dynatrace.diagnostics.browser.client.sow;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;

import java.io.IOException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

public class SowPromptSettingsDialog extends MessageDialog {

	private Button buttonSowUpdateCheck;
	private Text textUsername, textPassword;

	/**
	 * Obtained once in the constructor; Cancel skips updateConfig and store, but edits already
	 * typed remain set on this object.
	 */
	private ClientConfiguration clientConfig;
	private boolean showUpdateOption;

	/**
	 * The image type -1 gives no icon; OK is button index 0 and is the default button.
	 */
	public SowPromptSettingsDialog(Shell parentShell, String title, String message, boolean showUpdateOption) {
		// no dialog image
		super(parentShell, title, null, message, -1, new String[] { IDialogConstants.OK_LABEL,
				IDialogConstants.CANCEL_LABEL }, 0);

		clientConfig = BrowserDiagnostics.CLIENT.getConfig();
		this.showUpdateOption = showUpdateOption;
	}

	/**
	 * A null URL is ignored; browser creation or URL errors are passed to
	 * ClientComposite.handleException rather than thrown.
	 */
	private void openUrl(String url) {
		if (url == null) {
			return;
		}
		try {
			final IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser");
			browser.openURL(new URL(url));
		} catch (Exception ex) {
			ClientComposite.handleException(ex);
		}
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		// create message
		if (message != null) {
			// A Link renders anchor markup in the message; for a clicked anchor SWT puts its href
			// (or its text if it has no href) into e.text, which is matched below.
			Link link = new Link(composite, getMessageLabelStyle());
			link.setText(message);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
					.hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).applyTo(link);
			link.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					if (e.text.equals("perfdata")) {
						openUrl(MessageConstants.URL_SOTW);
					}
					if (e.text.equals("moreinfo")) {
						openUrl("http://community.dynatrace.com/ext/ajax/PUB/dynaTrace+Community+Account+Help");
					}
				}
			});
		}

		Group sowGroup = new Group(composite, SWT.NONE);
		GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, false);
		groupData.horizontalSpan = 2;
		sowGroup.setLayoutData(groupData);
		sowGroup.setLayout(new GridLayout(2, false));
		sowGroup.setText(MessageConstants.CONFIG_GROUP_SOW);

		// The checkbox exists only for showPromptDialog; otherwise buttonSowUpdateCheck stays
		// null, hence the null checks later.
		if (showUpdateOption) {
			Label label = new Label(sowGroup, SWT.NONE);
			label.setText(MessageConstants.CONFIG_OPTION_SOW_UPDATETYPE);
			buttonSowUpdateCheck = new Button(sowGroup, SWT.CHECK);
			buttonSowUpdateCheck.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		}

		Label label = new Label(sowGroup, SWT.NONE);
		label.setText(MessageConstants.CONFIG_OPTION_SOW_USERNAME);
		textUsername = new Text(sowGroup, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// With grab set, 30 px is only the preferred width and the field still stretches across
		// the column.
		gridData.widthHint = 30;
		textUsername.setLayoutData(gridData);

		label = new Label(sowGroup, SWT.NONE);
		label.setText(MessageConstants.CONFIG_OPTION_SOW_PASSWORD);
		textPassword = new Text(sowGroup, SWT.PASSWORD | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.widthHint = 30;
		textPassword.setLayoutData(gridData);

		// The listeners are attached before updateWidgets, so its setText calls fire them and
		// write the same values back into clientConfig.
		textUsername.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				clientConfig.setSowUsername(textUsername.getText());
			}
		});
		textPassword.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				clientConfig.setSowPassword(textPassword.getText());
			}
		});

		if (buttonSowUpdateCheck != null) {
			buttonSowUpdateCheck.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					clientConfig.setUpdateCheckEnabled(buttonSowUpdateCheck.getSelection());
				}

			});
		}

		// Fills the widgets from clientConfig after every widget and listener exists.
		updateWidgets();
		return composite;
	}

	private void updateWidgets() {
		if (buttonSowUpdateCheck != null) {
			buttonSowUpdateCheck.setSelection(clientConfig.isSowUpdateCheck());
		}
		textUsername.setText(clientConfig.getSowUsername());
		textPassword.setText(clientConfig.getSowPassword());
	}

	public static boolean showReenterPromptDialog(Shell parent) {
		SowPromptSettingsDialog dialog = new SowPromptSettingsDialog(parent, MessageConstants.DIALOG_SOW_REENTERPROMPT_TITLE,
				MessageConstants.DIALOG_SOW_REENTERPROMPT_MESSAGE, false);
		// Any close other than OK, such as Cancel or the window close button, returns false.
		return dialog.open() == Dialog.OK;
	}

	public static boolean showPromptDialog(Shell parent) {
		SowPromptSettingsDialog dialog = new SowPromptSettingsDialog(parent, MessageConstants.DIALOG_SOW_PROMPT_TITLE,
				MessageConstants.DIALOG_SOW_PROMPT_MESSAGE, true);
		return dialog.open() == Dialog.OK;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The two steps are caught separately, so the configuration is still stored when
		// updateConfig throws.
		if (buttonId == IDialogConstants.OK_ID) {
			try {
				BrowserDiagnostics.CLIENT.updateConfig(clientConfig);
			} catch (Exception e) {
				ClientComposite.handleException(e);
			}
			try {
				clientConfig.store();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The superclass sets the return code and closes the dialog for both buttons.
		super.buttonPressed(buttonId);
	}

	/**
	 * Field rather than local so the Runnable in open can hand the dialog's return code back.
	 */
	protected int result = Window.OK;

	// Opens the dialog synchronously on the UI thread
	@Override
	public int open() {
		// syncExec blocks until the Runnable finishes, and a JFace window opens in blocking mode
		// by default, so result holds the final button code when read.
		getParentShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				result = SowPromptSettingsDialog.this.originalOpen();
			}
		});

		return result;
	}

	/**
	 * Gives the Runnable access to the superclass open, which the override would otherwise hide.
	 */
	protected int originalOpen() {
		return super.open();
	}

}
