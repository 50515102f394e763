/*
 * Shows the license status fetched from the server in a read-only text box and offers three ways
 * to pass it on: opening the online license page in the workbench browser, opening a mail link
 * that carries the status as its body, or copying the status text to the clipboard. The status is
 * fetched once, while the dialog area is built, and is stored in a field. The three button
 * listeners and the edition check all read that field later. The edition check picks which
 * description text and which mail template are used.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.util.LicenseUtils;
import com.dynatrace.diagnostics.portlets.resources.MessageConstants;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;

public class LicenseEmailDialog extends Dialog {

	/* Control IDs */
	private static final int EMAIL_ID = 101;
	/**
	 * IDs outside the JFace set. Dialog.buttonPressed does nothing for them, so pressing one of
	 * these buttons leaves the dialog open, and each button does its work in its own selection
	 * listener.
	 */
	private static final int CLIPBOARD_ID = 105;
	private static final int ONLINE_ACTIVATION_ID = 106;

	/* Controls */
	private LicenseResult licenseResult = null;
	/**
	 * licenseResult is set only in createDialogArea. It stays null if the server call throws, and
	 * every later reader has to live with that null.
	 */
	private Text infoTextbox = null;

	private String title = null;

	/**
	 * Used only once, to query the license status while the dialog area is built.
	 */
	private ServerCommunicationManager serverCommunicationManager = null;

	public LicenseEmailDialog(Shell parentShell, ServerCommunicationManager serverCommunicationManager, String title) {
		super(parentShell);
		this.serverCommunicationManager = serverCommunicationManager;
		this.title = title;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Not a default button. The listener opens the license page in a named browser of the
		// workbench browser support, and the dialog stays open.
		Button button = createButton(parent, ONLINE_ACTIVATION_ID, "Online License Services", false);
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				try {
					Client.getActiveWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser")
							.openURL(new URL("http://www.vendor.example/downloads/ManageLicenses.aspx"));
				} catch (PartInitException exception) {
					// PartInitException means no browser could be created, so the user gets a
					// warning instead of a stack trace.
					MessageDialog
							.openWarning(
									getShell(),
									"Online License Services",
									"The Browser support is currently not available.\nPlease visit the Eclipse/SWT FAQ website to get information how to fix this problem.");
				} catch (MalformedURLException exception) {
					MessageDialog.openWarning(getShell(), "Online License Services", "Problem while opening a web browser");
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		button = createButton(parent, EMAIL_ID, "Launch EMail Client", false);
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// Either the client edition or the licensed edition can select the alternate
					// mail template. With a null licenseResult, only the client edition counts.
					boolean isLicenseCoradiant = isLicenseCoradiant();
					String mailUrlTemplate = MessageConstants.getDIALOG_LICENSE_EMAIL_ACTIVATION_URL(ClientUtils
							.isEditionCoradiant() || isLicenseCoradiant);

					// The template gets two merge arguments, product name then version. The
					// license text is appended after merging as a body parameter, so it never goes
					// through merge.
					String mailUrl = TextUtils.merge(mailUrlTemplate, new Object[] { Version.getProductName(), Version.getVersion() })
							+ "&body=" + LicenseUtils.licenseResultAsEmailBody(licenseResult);
					// The mail link is handed to the browser support like a web URL. A string that
					// does not parse as a URL ends in the MalformedURLException warning.
					Client.getActiveWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser")
							.openURL(new URL(mailUrl));
				} catch (PartInitException exception) {
					MessageDialog.openWarning(getShell(), "Launch EMail Client", "Cannot open an email client");
				} catch (MalformedURLException exception) {
					MessageDialog.openWarning(getShell(), "Launch EMail Client", "Problem while starting the email client");
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		button = createButton(parent, CLIPBOARD_ID, "Info to Clipboard", false);
		button.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// Copies the same text that the info box shows under its description line, as
				// plain text only.
				Client.getClipboard().setContents(new Object[] { LicenseUtils.licenseResultAsClipboardText(licenseResult) },
						new Transfer[] { TextTransfer.getInstance() });
			}
		});

		// Cancel is the default button and the only one that closes the dialog.
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// The shell title is set before super.createContents, so it is already in place when the
		// dialog area and buttons are built.
		getShell().setText(title);
		return super.createContents(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt
	 * .widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// create a composite without margins and spacing
		Composite workArea = new Composite(parent, SWT.NONE);
		// The outer composite has no margins or spacing, so the separators built below can reach
		// the dialog edges.
		GridLayout workLayout = new GridLayout();
		workLayout.marginHeight = 0;
		workLayout.marginWidth = 0;
		workLayout.verticalSpacing = 0;
		workLayout.horizontalSpacing = 0;
		workArea.setLayout(workLayout);
		workArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The superclass builds the standard dialog-area composite inside workArea. Its layout is
		// then replaced by one with zero margins.
		Composite top = (Composite) super.createDialogArea(workArea);

		// ----- Layout -----
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		top.setLayout(layout);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label seperator = new Label(top, SWT.SEPARATOR | SWT.HORIZONTAL);
		seperator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// ----- Work Area -----
		// create a composite that holds the info text box
		Composite bottomContainer = new Composite(top, SWT.NONE);
		// Only this inner container gets 10-pixel margins, which keeps the text away from the
		// separators.
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		bottomContainer.setLayout(layout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		bottomContainer.setLayoutData(data);

		// ----- Text Box -----
		infoTextbox = new Text(bottomContainer, SWT.MULTI | SWT.READ_ONLY);
		infoTextbox.setFont(parent.getFont());
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = true;

		// The server call runs during dialog creation. Any exception is logged and the dialog
		// still opens, with licenseResult left null.
		try {
			licenseResult = serverCommunicationManager.getLicenseStatus();
		} catch (Exception eLicense) {
			Client.logSevere("Error retrieving license status", eLicense);
		}
		// This text depends on the field set just above, so this step must stay after the fetch.
		// If the fetch failed, the check yields false and only ClientUtils.isEditionCoradiant()
		// picks the description.
		boolean isLicenseCoradiant = isLicenseCoradiant();
		infoTextbox.setText(MessageConstants.getDIALOG_LICENSE_EMAIL_DESCRIPTION(ClientUtils.isEditionCoradiant()
				|| isLicenseCoradiant)
				+ "\n" + LicenseUtils.licenseResultAsClipboardText(licenseResult));
		infoTextbox.setLayoutData(data);
		// A disabled control takes no input, so the Info to Clipboard button is how the user
		// copies this text.
		infoTextbox.setEditable(false);
		infoTextbox.setEnabled(false);

		seperator = new Label(top, SWT.SEPARATOR | SWT.HORIZONTAL);
		seperator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return workArea;
	}

	/**
	 * Checks if the edition provided within the license is the Coradiant
	 * edition.
	 * 
	 * @return {@code true} if the Edition is Coradiant, otherwise
	 *         {@code false}.
	 */
	private boolean isLicenseCoradiant() {
		boolean isLicenseCoradiant = false;
		// Returns false when no status is held, either because the fetch failed or because
		// createDialogArea has not run yet.
		if (licenseResult != null) {
			isLicenseCoradiant = licenseResult.getEditionId().equals("DYNATRACE_CORADIANT");
		}
		return isLicenseCoradiant;
	}
}
