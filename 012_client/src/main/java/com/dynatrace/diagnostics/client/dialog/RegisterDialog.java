/*
 * Shows a modal registration form that gathers email, first name, last name and company, and
 * checks a typed registration code against the email address. Changes to the four personal fields
 * run validateInput, which turns on the online and email registration buttons only when every
 * field is filled and the email contains '@'. Changes to the code or email fields recompute the
 * code with validateRegistrationCode, and the OK button is enabled only while the code matches. OK
 * and Cancel both save the entered values to the client configuration, but Cancel, and closing the
 * window, then end the whole process. registrationPerformed repeats the same check on the saved
 * code and email without opening the dialog.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.util.LicenseUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.about.AboutTextManager;

public class RegisterDialog extends TrayDialog {
	private static Logger log = Logger.getLogger(RegisterDialog.class.getName());
	/**
	 * Custom button ids given to createButton; the base Dialog acts only on OK and Cancel ids, so
	 * these buttons do their work through their own selection listeners.
	 */
	private static final int ONLINE_ID = 101;
	private static final int EMAIL_ID = 102;

	private Text eMailAdress = null;
	private Text firstName = null;
	private Text lastName = null;
	private Text company = null;
	private Text code = null;
	
	private Button onlineButton = null;
	private Button emailButton = null;

	public RegisterDialog(Shell parentShell) {
		super(parentShell);
		// open() waits here until the dialog is closed, so callers can read the result right after
		// it returns.
		setBlockOnOpen(true);
	}

	@Override
	protected Control createContents(Composite parent) {
		getShell().setText(TextUtils.merge("Register {0}", new Object[] {Version.getClientName()}));
		return super.createContents(parent);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		// The button bar is built after the dialog area, so the OK button is only reachable here;
		// it starts disabled until a matching code is typed.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return control;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite workArea = new Composite(parent, SWT.NONE);
		GridLayout workLayout = new GridLayout();
		workLayout.marginHeight = 0;
		workLayout.marginWidth = 0;
		workLayout.verticalSpacing = 0;
		workLayout.horizontalSpacing = 0;
		workArea.setLayout(workLayout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		workArea.setLayoutData(data);

		// The base dialog area brings the standard dialog margins, which the layout below resets
		// to zero so the banner image can reach the edges.
		Composite top = (Composite) super.createDialogArea(workArea);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		top.setLayout(layout);
		data = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		top.setLayoutData(data);

		Composite topContainer = new Composite(top, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		topContainer.setLayout(layout);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		topContainer.setLayoutData(data);

		Label imageLabel = new Label(topContainer, SWT.NONE);
		imageLabel.setImage(ImageManager.instance().getImage("dlg/about.png"));

		Label label = new Label(top, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Passes the wrapping width hint to the label through this composite's own layout data, so
		// the text wraps at 440 pixels instead of growing to one long line.
		Composite regtextComposite = UiUtils.createComposite(top, SWT.NONE, 1, false, 10, 10, 2, 2, GridData.FILL_HORIZONTAL);
		
		// label to inform the user why he should register
		label = new Label(regtextComposite, SWT.WRAP);
		label.setText("Thank you for your interest in using dynaTrace Explorer, which is freely available for dynaTrace customers and their partners.");
		GridData gridDataLabel = (GridData) regtextComposite.getLayoutData();
		gridDataLabel.widthHint = 440;
		label.setLayoutData(gridDataLabel);
		
		// blank ;-)
		label = new Label(regtextComposite, SWT.NONE);
		
		// label to ask for personal information
		label = new Label(regtextComposite, SWT.NONE);
		label.setText("Please register " + Version.getClientName() + ":");
		
		Composite textComposite = UiUtils.createComposite(top, SWT.NONE, 2, false, 10, 10, 2, 2, GridData.FILL_HORIZONTAL);
		GridData gridDataSpan = (GridData) textComposite.getLayoutData();
		gridDataSpan.horizontalSpan = 2;
		
		GridData gridDataFill = new GridData(GridData.FILL_HORIZONTAL);

		//Email input
		label = new Label(textComposite, SWT.NONE);
		label.setText("Email Address: ");
		eMailAdress = new Text(textComposite, SWT.BORDER);
		eMailAdress.setLayoutData(gridDataFill);
		eMailAdress.addModifyListener(new validateInputListener());
		
		// Firstname input
		label = new Label(textComposite, SWT.NONE);
		label.setText("First Name: ");
		firstName = new Text(textComposite, SWT.BORDER);
		firstName.setLayoutData(gridDataFill);
		firstName.addModifyListener(new validateInputListener());
		
		// Lastname input
		label = new Label(textComposite, SWT.NONE);
		label.setText("Last Name: ");
		lastName = new Text(textComposite, SWT.BORDER);
		lastName.setLayoutData(gridDataFill);
		lastName.addModifyListener(new validateInputListener());
		
		// company input
		label = new Label(textComposite, SWT.NONE);
		label.setText("Company: ");
		company = new Text(textComposite, SWT.BORDER);
		company.setLayoutData(gridDataFill);
		company.addModifyListener(new validateInputListener());

		// createButton adds one column to this composite's grid for each button, so the two
		// registration buttons sit side by side, centred under the form.
		Composite buttonComposite = UiUtils.createComposite(textComposite, SWT.NONE, 1, false, 20, 15, 10, 20, GridData.FILL_HORIZONTAL);
		GridData buttonData = (GridData)buttonComposite.getLayoutData();
		buttonData.horizontalSpan = 2;
		buttonData.horizontalAlignment = SWT.CENTER;
		buttonComposite.setLayoutData(buttonData);
		
		//Button for online registration
		onlineButton = createButton(buttonComposite, ONLINE_ID, "Register Online", false);
		onlineButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				// Open the web page to register
				String firstname = null;
				String lastname = null;
				String company = null;
				String email = null;	
				
				Exception exception = null;
				String message = null;
				try{
					// The values are read when the button is pressed, not when the dialog was
					// built, so later edits are included.
					firstname = RegisterDialog.this.firstName.getText();
					lastname = RegisterDialog.this.lastName.getText();
					company = RegisterDialog.this.company.getText();
					email = RegisterDialog.this.eMailAdress.getText();

					IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
					IWebBrowser browser = browserSupport.createBrowser("diagnosticsBrowser");
					// Each value is form-encoded, so spaces become '+' and '&' or '=' inside a
					// name cannot break the query string; an unknown charset name would raise an
					// IOException subclass.
					URL url = new URL("http://www.vendor.example/RegisterExplorer?firstname=" + URLEncoder.encode(firstname, "UTF-8")
							+ "&lastname=" + URLEncoder.encode(lastname, "UTF-8") + "&company=" + URLEncoder.encode(company, "UTF-8")
							+ "&email=" + URLEncoder.encode(email, "UTF-8"));
					browser.openURL(url);
					
					// Returning here skips the warning below, so it is logged only after one of
					// the catch blocks has run.
					return;
				}catch (PartInitException ex) {
					message = "Cannot open reader for Eula";
					exception = ex;
				}catch (IOException ex) {
					message = "Cannot convert the source path";
					exception = ex;
				}catch (Exception ex) {
					message = "Problem while loading Eula";
					exception = ex;
				}
				Client.logWarning(message, exception);
			}
		});
		// Starts disabled; validateInput enables it once the form is complete.
		onlineButton.setEnabled(false);
		
		//Button for registration via e-mail
		emailButton = createButton(buttonComposite, EMAIL_ID, "Register By Email", false);
		emailButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				// Open the email client to register
				try{
					String mailUrl = TextUtils.merge("mailto:licensing@vendor.example?subject={0} {1} registration", new Object[] {Version.getClientName(), Version.getVersion()});
					// The body holds the four fields as labelled lines built by
					// customerInformation, so it matches what the form shows.
					mailUrl += "&body=" + LicenseUtils.encodeAsEmailBody(customerInformation());
					IWorkbenchBrowserSupport browserSupport = Client.getActiveWorkbench().getBrowserSupport();
					IWebBrowser browser = browserSupport.createBrowser("diagnosticsBrowser");
					URL url = new URL(mailUrl);
					browser.openURL(url);
				}
				catch (PartInitException exception) {
					MessageDialog.openWarning(getShell(), "Launch EMail Client", "Cannot open an email client");
				}
				catch (MalformedURLException exception) {
					MessageDialog.openWarning(getShell(), "Launch EMail Client", "Problem while starting the email client");
				}
			}
		});
		emailButton.setEnabled(false);
		
		//label to inform the user, that the code has been sent via email
		label = new Label(textComposite, SWT.WRAP);
		label.setText("After the registration code has been sent to your email address enter it below:");
		label.setLayoutData(gridDataSpan);
		
		// spacer between registration information and code input
		Composite spacer = UiUtils.createComposite(textComposite, SWT.NONE, 1, 0, 0, 5, 0, GridData.FILL_HORIZONTAL);
		GridData spacerData = (GridData) spacer.getLayoutData();
		spacerData.horizontalSpan = 2;
		// A fixed height gives a gap of 10 pixels between the registration buttons and the code
		// input.
		spacerData.heightHint = 10;
		spacerData.horizontalAlignment = SWT.CENTER;
		spacer.setLayoutData(spacerData);
			
		//Code input
		label = new Label(textComposite, SWT.NONE);
		label.setText("Registration Code: ");
		code = new Text(textComposite, SWT.BORDER);
		code.setLayoutData(gridDataFill);
		// Listener checking whether OK button should be enabled after an input is made
		code.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getButton(IDialogConstants.OK_ID).setEnabled(validateRegistrationCode(code.getText(), eMailAdress.getText()));
			}
		});
		
		Composite bottomContainer = new Composite(top, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		bottomContainer.setLayout(layout);
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		bottomContainer.setLayoutData(data);

		StyledText buildText = new StyledText(bottomContainer, SWT.MULTI | SWT.READ_ONLY);
		buildText.setCaret(null);
		buildText.setFont(parent.getFont());
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.BEGINNING;
		data.grabExcessHorizontalSpace = true;
		buildText.setLayoutData(data);
		buildText.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// The text is scanned for URLs, which are then shown as clickable links in the read-only
		// text.
		new AboutTextManager(buildText).setItem(AboutTextManager.scan("Register:\t http://www.vendor.example/RegisterExplorer\nEmail to:\t licensing@vendor.example"));

		label = new Label(top, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Each setText fires the validateInputListener attached above, so the saved values from an
		// earlier session refill the form and set the button state.
		firstName.setText(Client.getClientConfig().getExplorerRegistrationFirstName());
		lastName.setText(Client.getClientConfig().getExplorerRegistrationLastName());
		company.setText(Client.getClientConfig().getExplorerRegistrationCompany());
		eMailAdress.setText(Client.getClientConfig().getExplorerRegistrationEmail());
		
		// update the UI
		validateInput();
		
		// Added only after the email field is filled: the OK button is built after this method
		// returns, so firing this listener during the setText above would find no button to
		// enable.
		eMailAdress.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getButton(IDialogConstants.OK_ID).setEnabled(validateRegistrationCode(code.getText(), eMailAdress.getText()));
			}
		});

		return workArea;
	}
	
	/**
	 * Builds one "Label: value" line per field, joined by '\n', for the body of the registration
	 * email.
	 */
	private String customerInformation() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Email Address: ");
		stringBuilder.append(eMailAdress.getText());
		stringBuilder.append("\n");
		stringBuilder.append("First Name: ");
		stringBuilder.append(firstName.getText());
		stringBuilder.append("\n");
		stringBuilder.append("Last Name: ");
		stringBuilder.append(lastName.getText());
		stringBuilder.append("\n");
		stringBuilder.append("Company: ");
		stringBuilder.append(company.getText()); // no newline at the end
		return stringBuilder.toString();
	}

	/**
	 * Closing the window with its close box takes the same path as Cancel, so values are saved and
	 * the process exits.
	 */
	@Override
	protected void handleShellCloseEvent() {
		cancelPressed();
	}
	
	@Override
	public void cancelPressed() {
		// save the values for personal information
		Client.getClientConfig().setExplorerRegistrationFirstName(firstName.getText());
		Client.getClientConfig().setExplorerRegistrationLastName(lastName.getText());
		Client.getClientConfig().setExplorerRegistrationCompany(company.getText());
		Client.getClientConfig().setExplorerRegistrationEmail(eMailAdress.getText());
		Client.getClientConfig().setExplorerRegistrationCode(code.getText());
		Client.getConfigManager().storeCurrentConfiguration();
		
		// exit explorer
		System.exit(0);
	}

	@Override
	public void okPressed() {
		// Normally reached only when the code matched, and a matching code always has eight
		// characters, so the values are saved; with an empty code nothing is stored and the dialog
		// still closes.
		String registrationCode = code.getText();
		if(registrationCode.length() != 0 && !registrationCode.equals("")){
			Client.getClientConfig().setExplorerRegistrationFirstName(firstName.getText());
			Client.getClientConfig().setExplorerRegistrationLastName(lastName.getText());
			Client.getClientConfig().setExplorerRegistrationCompany(company.getText());
			Client.getClientConfig().setExplorerRegistrationEmail(eMailAdress.getText());
			Client.getClientConfig().setExplorerRegistrationCode(registrationCode);
			Client.getConfigManager().storeCurrentConfiguration();
		}
		// exit this Dialog
		super.okPressed();
	}
	
	/**
	 * Checks whether the stored registration code is valid for the stored email address.
	 * Returns false if no valid registration was performed.
	 * Returns true if a valid registration was performed.
	 */
	
	public boolean registrationPerformed() {
		String newCode = Client.getClientConfig().getExplorerRegistrationCode();
		String mail = Client.getClientConfig().getExplorerRegistrationEmail();
		log.log(Level.INFO, TextUtils.merge("Checking {0} registration.",new Object[] {Version.getClientName()}));
		return validateRegistrationCode(newCode, mail);
	}
	
	/**
	 * checks whether the regCode was correctly calculated from the given eMail address. 
	 * The regCode is calculated by a custom hash function, which is described as follows:
	 * 
	 * 	- calculate the md5 hash of the email returning a 128bit number
	 * 	- divide the 128bit number in 4 pieces each of 32bits (splitting the 128bits number every 4 bytes)
	 * 	- XOR the 4 bytes of each 32bit block together, giving one byte per block
	 * 	- format the 4 resulting bytes as an 8-character upper case hex string
	 * 		This is your registration code!
	 * 
	 * Returns true if the regCode was calculated correctly.
	 * Returns false if the regCode is invalid. 
	 * 
	 * @param newCode (registration code typed in by user)
	 * @param email (users email adress who has signed up for explorer)
	 * @return true if the registration code matches the email address
	 */
	private boolean validateRegistrationCode(String newCode, String email) {
		StringBuilder result = new StringBuilder();
		
		try{
			// getBytes uses the platform's default charset, so an address with non-ASCII
			// characters can give different digests on different systems.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(email.getBytes());
			byte[] digest = md5.digest();
			
			byte[] shortenedhash = new byte[4];
			int index = 0;
			// The inner loop runs j from -1 to 2, so i = 1 folds digest[0..3] into
			// shortenedhash[0], i = 5 folds digest[4..7] into [1], up to i = 13 folding
			// digest[12..15] into [3]; the 16-byte MD5 digest fills all four slots.
			for(int i=1;i<digest.length; i+=4){
				for(int j = -1; j<3;j++){
					shortenedhash[index] = (byte) (shortenedhash[index] ^ (digest[i+j] & 0xff) );	
				}
				index++;
			}
			
			Formatter f = new Formatter(result);
			for(byte b : shortenedhash){
				// Each byte is printed as up to two lowercase hex digits, negative bytes taken as
				// 0 to 255, giving eight characters in total.
				f.format("%2x", b);
			}
			
			// Only the generated string is upper-cased, so the typed code must already be upper
			// case and have no surrounding spaces to match.
			if(result.toString().toUpperCase().equals(newCode)){
				return true;			
			}
			else
				return false;
		}
		catch(NoSuchAlgorithmException ex){
			log.log(Level.WARNING, "MD5 Algorithm is missing.");
			return false;
		}		
	}

	/**
	 * validates the user's input (all personal information and an eMail containing '@')
	 * and adjusts buttons accordingly (enable choice of selection type). 
	 */
	private void validateInput(){
		String first = firstName.getText();
		String last = lastName.getText();
		String comp = company.getText();
		String mail = eMailAdress.getText();
		
		// All four fields must be non-empty and the email must contain '@'; for example "a@b"
		// passes, while "ab" or an empty company keeps both registration buttons off.
		if(first.length() != 0 && !first.equals("") && last.length() != 0 && !last.equals("") && comp.length() != 0
				&& !comp.equals("") && mail.length() != 0 && !mail.equals("") && mail.contains("@")){
			emailButton.setEnabled(true);
			onlineButton.setEnabled(true);
		} else {
			emailButton.setEnabled(false);
			onlineButton.setEnabled(false);
		}
	}
	
	/**
	 * modify listener that calls the validate input routine
	 */
	private class validateInputListener implements ModifyListener{
		/**
		 * One instance is attached to each personal field, so any edit re-runs the full check.
		 */
		public void modifyText(ModifyEvent e) {
			validateInput();
		}	
	}
		
}
