/*
 * Builds the server license page of a configuration dialog: a logo, a text area with the license
 * details, and, unless the server is embedded, Eula, Import, Activate and Deactivate buttons.
 * setInput takes the server connection, shows its cached license status at once and then asks the
 * server for a fresh status in the background. Each server reply (load, import, deactivate,
 * delete) is stored in licenseResult and then passed to refreshDialog, which rebuilds the text
 * area and recomputes which buttons are enabled. A session listener also refreshes the page when
 * the connection opens or closes; it is registered in createContent and removed in dispose.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ConnectEvent;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.SessionEstablishmentAdapter;
import com.dynatrace.diagnostics.client.communication.SessionEstablishmentListener;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.dialog.LicenseEmailDialog;
import com.dynatrace.diagnostics.client.util.FileUtils;
import com.dynatrace.diagnostics.client.util.LicenseUtils;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Enabled state depends on the embedded flag, the isEnabled and permissionGranted flags from the
 * base class, and whether a license status is known.
 */
public class ServerLicenseConfigurationComponent extends AbstractServerConfigurationComponent {

	/**
	 * License status of the connected server
	 */
	private LicenseResult licenseResult = null;
	
	/**
	 * The current server connection
	 */
	private ServerCommunicationManager serverCommunicationManager = null;
	/**
	 * The license group created in createContent; setFocus forces focus onto it so the context
	 * help shows license help.
	 */
	private Control focusedControl = null;

	private Button activateButton = null;
	private Button deactivateButton = null;
	private Button importButton = null;

	private Button eulaButton = null;
	
	/**
	 * Only .key files are offered in the import file chooser; FILE_FILTER_NAMES must keep the same
	 * order and length.
	 */
	private static final String[] FILE_FILTER_EXTENSIONS = { "*.key" };

	private static final String[] FILE_FILTER_NAMES = { "License Key File Format(" + FILE_FILTER_EXTENSIONS[0] + ")" };
	
	/**
	 * Holds the license text area as its first child; updateLicenseText relies on that position
	 * when it replaces the area.
	 */
	private Composite licenseTextGroup = null;
	
	/**
	 * Kept as a field so dispose can remove the same instance that was registered.
	 */
	private SessionEstablishmentListener sessionEstablishmentListener;
	
	public ServerLicenseConfigurationComponent(ConfigurationDialog parentDialog, boolean isEditable) {
		super(parentDialog, isEditable, true);
	}
	
	@Override
	public void setInput(ServerPreferencesSet input) {
		// The base class stores the input before the connection is read from it.
		super.setInput(input);
		if (input != null) {
			serverCommunicationManager = input.getServerCommunicationManager();
			if (serverCommunicationManager != null) {
				// The cached status is shown at once; the call below then fetches a fresh status
				// and replaces it when the reply arrives on the UI thread.
				licenseResult = serverCommunicationManager.getLicenseStatus();
				serverCommunicationManager.loadLicenseStatus(new UiSynchedCallListener<LicenseResult>() {
					@Override
					protected void handleReturnValueInUI(LicenseResult returnValue) {
						licenseResult = returnValue;
						// An embedded server is always enabled; otherwise the page needs the
						// enabled flag, the DeployLicense permission and a known license status.
						if (isEmbeddedServer())
							setEnabled(true);
						else
							setEnabled(isEnabled && permissionGranted && licenseResult != null);
						refreshDialog();
					}
					@Override
					public boolean showInDialog() {
						return false;
					}
					@Override
					protected boolean runAsyncInUI() {
						return true;
					}
				}, true);
			}
		} else {
			// Clearing both fields without a connection means the page is disabled (unless
			// embedded) and import is not offered.
			licenseResult = null;
			serverCommunicationManager = null;
		}
		// Applied now with the cached status; the reply handler above applies it again once the
		// fresh status arrives.
		if (isEmbeddedServer())
			setEnabled(true);
		else
			setEnabled(isEnabled && permissionGranted && licenseResult != null);
	}

	@Override
	protected Permission[] getRequiredPermissions() {
		return new Permission[] { Permission.DeployLicense };
	}
	
	/**
	 * This Method fills the passed Composite with the required UI Code.
	 * 
	 * {@inheritDoc}
	 */
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		//Left Hand Side - Shows general licenseResult Information
		Composite licenseContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 6, GridData.FILL_BOTH);
		
		//General Information
		
		Group licenseGroup = new Group(licenseContent, SWT.SHADOW_ETCHED_IN);
		// This group becomes the focus target for setFocus.
		focusedControl = licenseGroup;
		licenseGroup.addFocusListener(contextHelp.getInstanceOfContextHelpListener("License Information about the connected dynaTrace Server."));
		licenseGroup.setText("Server License Information");
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		licenseGroup.setLayout(layout);
		licenseGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		//Product Logo
		
		Composite imageContainer = new Composite(licenseGroup, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		imageContainer.setLayout(layout);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		imageContainer.setLayoutData(data);
		
		Label imageLabel = new Label(imageContainer, SWT.NONE);
		imageLabel.setImage(ImageManager.instance().getImage("dlg/productlogo_license.png"));

		// Adds the license text area, the buttons and the session listener inside the group, below
		// the logo.
		createExtendedContent(licenseGroup, contextHelp);
		
		return licenseContent;
	}

	/**
	 * This method creates the UI code displaying the current licenseResult information. 
	 * 
	 * @param composite Receives the input component.
	 * @param contextHelp Receives the context help component.
	 */
	private void createExtendedContent(Composite composite, ContextHelpAreaComponent contextHelp) {
		licenseTextGroup = new Composite(composite, SWT.NONE);
		licenseTextGroup.addFocusListener(contextHelp.getInstanceOfContextHelpListener("License Information about the connected dynaTrace Server."));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		licenseTextGroup.setLayout(layout);
		licenseTextGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Created first so it is child 0 of licenseTextGroup, the slot updateLicenseText replaces.
		LicenseUtils.createLicenseTextArea(licenseTextGroup, serverCommunicationManager, licenseResult, isEmbeddedServer);
		
		// disable all controls, if enabled is set to false
		UiUtils.setEnabledRecursively(licenseTextGroup, isEnabled);
		
		// Buttons are added after the text area, so they sit below it inside the same group.
		createButtons(composite);
		
		setHintBoxText("License Information about the connected dynaTrace Server.");

		// Connect and disconnect events arrive off the UI thread, so each one posts refreshDialog
		// to the display thread before touching widgets.
		sessionEstablishmentListener = new SessionEstablishmentAdapter() {
			@Override
			public void notifyEstablishmentSuccessful(ConnectEvent connectEvent, Session session) {
				Client.runInDisplayThread(new Runnable() {
					public void run() {
						refreshDialog();						
					}
					
				}, false); 
			}

			@Override
			public void notifyEstablishmentClosed(Session session) {
				Client.runInDisplayThread(new Runnable() {
					public void run() {
						refreshDialog();						
					}
					
				}, false); 
			}
		};
		// With no connection there is nothing to listen to; dispose checks for null in the same
		// way before removing.
		if (serverCommunicationManager != null)
			serverCommunicationManager.addSessionEstablishmentListener(sessionEstablishmentListener);

	
	}

	@Override
	public void dispose() {
		if (serverCommunicationManager != null)
			serverCommunicationManager.removeSessionEstablishmentListener(sessionEstablishmentListener);
	}
	
	/**
	 * Button fields stay null on an embedded server; refreshButtons makes the same embedded check,
	 * so it never touches them in that case.
	 */
	private void createButtons(Composite parent) {
		// Bottom Button Bar and components
		if (!isEmbeddedServer()) {
			// The result array follows the label order: Eula, Import, Activate, Deactivate.
			Button[] buttons = UiUtils.createButtonBar(parent, new String[] { "Eula...", "Import...", "Activate", "Deactivate" }, 0, true);
			eulaButton = buttons[0];
			eulaButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					Exception exception = null;
					String message = null;
					try {
						PlatformUI.getWorkbench()
							.getBrowserSupport()
							.createBrowser("diagnosticsBrowser")
							.openURL(Client.getClientConfig().getFileEula().getCanonicalFile().toURI().toURL());
						// On success the method returns here; every catch below falls through to a
						// logged warning and an information box.
						return;						
					} catch (PartInitException ex) {
						exception = ex;
						message = "Cannot open reader for Eula";
					} catch (IOException ex) {
						exception = ex;
						message = "Cannot convert the source path";
					} catch (Exception ex) {
						exception = ex;
						message = "Problem while loading Eula";
					}
					Client.logWarning(message, exception);
					MessageDialog.openInformation(getConfigurationDialog().getShell(), "Show Eula", message);
				}
	
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
			importButton = buttons[1];
			importButton.addSelectionListener(new LicenseSelectionListener());
			activateButton = buttons[2];
			activateButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// Activation opens the email dialog only when LicenseUtils allows it for the
					// current status; otherwise the user is told to import a license file first.
					if (LicenseUtils.mayActivate(licenseResult)) {
						LicenseEmailDialog licenseEmailDialog = new LicenseEmailDialog(getConfigurationDialog().getShell(), serverCommunicationManager, "License Activation ...");
						licenseEmailDialog.open();
					} else
						MessageDialog.openInformation(getConfigurationDialog().getShell(), "Activate License", "License cannot be activated, please import license file");
				}
	
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
			deactivateButton = buttons[3];
			deactivateButton.addSelectionListener(new LicenseDeactivateSelectionListener());			
		}
		refreshButtons();
	}

	/**
	 * Each button starts from the page's enabled flag; for a non-editable page all four are
	 * disabled.
	 */
	private void refreshButtons() {
		if (!isEmbeddedServer()) {
			if (isEditable) {
				eulaButton.setEnabled(isEnabled);
				activateButton.setEnabled(isEnabled);
				importButton.setEnabled(isEnabled);
				deactivateButton.setEnabled(isEnabled);
				if (licenseResult != null) {
					// A protection id of -1, or a status that may be activated, enables Activate
					// and disables Deactivate; any other known status does the reverse.
					if ((licenseResult.getState().getProtectionId() == -1) || LicenseUtils.mayActivate(licenseResult)) {
						activateButton.setEnabled(isEnabled);
						deactivateButton.setEnabled(false);										
					} else {
						activateButton.setEnabled(false);
						deactivateButton.setEnabled(isEnabled);
					}
				} else {
					// With no known status, Import stays usable only while a connection is open;
					// Activate and Deactivate are always off.
					if (serverCommunicationManager == null || !serverCommunicationManager.isConnected())
						importButton.setEnabled(false);
					activateButton.setEnabled(false);
					deactivateButton.setEnabled(false);
				}
				return;
			} else {
				eulaButton.setEnabled(false);
				activateButton.setEnabled(false);
				importButton.setEnabled(false);
				deactivateButton.setEnabled(false);
			}
		}
		updateLicenseText();
	}

	/**
	 * Server replies and session events can arrive after the page has closed, so a missing or
	 * disposed text group ends the refresh.
	 */
	private void refreshDialog() {
		if (licenseTextGroup == null || licenseTextGroup.isDisposed())
			return;
		updateLicenseText();
		refreshButtons();
	}

	/**
	 * Replaces the text area in place: the old child 0 is disposed, a new area is built from the
	 * current status, and the group is laid out again.
	 */
	private void updateLicenseText() {
		Control[] child = licenseTextGroup.getChildren();
		child[0].dispose();
		// The new area is created as the last child of the group, then the layout is redone.
		child[0] = LicenseUtils.createLicenseTextArea(licenseTextGroup, serverCommunicationManager, licenseResult, isEmbeddedServer);
		licenseTextGroup.layout(true);
	}
	
	/**
	 * Gives the focus to the important component, to inform other components what type of help should be displayed.
	 * In this context set the important component to the license group.
	 * 
	 * {@inheritDoc}
	 */
	public void setFocus() {
		// The hint explains why focus is withheld: a missing permission is reported before a
		// missing connection.
		if (!permissionGranted)
			setHintBoxText("Sorry, you don't have the permission to Deploy License");
		else if (!isEnabled)
			setHintBoxText(TextUtils.merge("Please connect to {0}.", new Object[] { Version.getServerName() }));
		else
			focusedControl.forceFocus();
	}

	/*
	 * The license configuration does not support client validation.
	 */
	@Override
	protected Class<?> getConfigClass() {
		// A null class tells the base class there is no client-side validation for this page.
		return null;
	}
	
	/**
	 * Lets the user pick a license key file and sends its bytes to the server, then shows the
	 * status the server returns.
	 */
	protected class LicenseSelectionListener implements SelectionListener {
		
		private static final String USER_HOME = "user.home"; //$NON-NLS-1$

		public void widgetSelected(SelectionEvent e) {
			String licensePath = null;
	
			//Initalize the default license path.
			//1. Check the users home path
			try {
				// The chooser opens in the user's home folder; if the canonical path cannot be
				// resolved, the absolute path is used instead.
				licensePath = new File(System.getProperty(USER_HOME)).getCanonicalPath();
			} catch (IOException ex) {
				licensePath = new File(System.getProperty(USER_HOME)).getAbsolutePath();
			}
			licensePath += File.separator;
			
			FileDialog fileDialog = new FileDialog(Client.getShell(), SWT.APPLICATION_MODAL | SWT.OPEN);
			fileDialog.setFilterPath(licensePath);
			fileDialog.setFilterExtensions(FILE_FILTER_EXTENSIONS);
			fileDialog.setFilterNames(FILE_FILTER_NAMES);
			
			String selectedFile = fileDialog.open();
	
			// A null result means the user cancelled the chooser, so nothing is sent.
			if (selectedFile == null) {
				return;
			}
			
			try {
				// The whole file is read into memory and uploaded in one call; a read or send
				// error ends in the catch below.
				byte[] keyFileByteArray = FileUtils.getBytesFromFile(selectedFile);
				serverCommunicationManager.storeLicenseKeyFile(new UiSynchedCallListener<LicenseResult>() {
					@Override
					protected void handleReturnValueInUI(LicenseResult returnValue) {
						// The server's reply becomes the new license status before the page is
						// refreshed.
						licenseResult = returnValue;
						refreshDialog();
					}
					@Override
					public boolean showInDialog() {
						return false;
					}
					@Override
					protected boolean runAsyncInUI() {
						return true;
					}
				}, keyFileByteArray, true);
			} catch (Exception exception) {
				Client.logWarning("Failed to deploy license file", exception);
				MessageDialog.openError(getConfigurationDialog().getShell(), "Deploy License",
						TextUtils.merge("Failed to deploy license file on {0} ''{1}''.", new Object[] { Version.getServerName(), serverCommunicationManager.getAlias() }));
			}
		}
	
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
	}
	
	/**
	 * A license that may be deactivated is deactivated; otherwise, if it may be deleted, it is
	 * deleted; if neither applies, clicking does nothing.
	 */
	protected class LicenseDeactivateSelectionListener implements SelectionListener {
		public void widgetSelected(SelectionEvent e) {
			if (LicenseUtils.mayDeactivateLicense(licenseResult)) {
				boolean confirmed = 
					MessageDialog.openConfirm(
							getConfigurationDialog().getShell(), 
							"Deactivate License", 
							"Do you really want to deactivate the license?");
				if (confirmed) {
					// Runs only after the user confirms; the reply is stored, the email dialog for
					// the deactivation is opened, and then the page is refreshed.
					serverCommunicationManager.deactivateLicense(new UiSynchedCallListener<LicenseResult>() {
						@Override
						protected void handleReturnValueInUI(LicenseResult returnValue) {
							licenseResult = returnValue;
							LicenseEmailDialog licenseEmailDialog = new LicenseEmailDialog(getConfigurationDialog().getShell(), serverCommunicationManager, "License deactivation ...");
							licenseEmailDialog.open();
							refreshDialog();
						}
						@Override
						public boolean showInDialog() {
							return false;
						}
						@Override
						protected boolean runAsyncInUI() {
							return true;
						}
					}, true);
				} 
			} else if (LicenseUtils.mayDeleteLicense(licenseResult)) {						
				boolean confirmed = 
					MessageDialog.openConfirm(
							getConfigurationDialog().getShell(), 
							"Delete License", 
							"Do you really want to deactivate and delete the license?");

				if (confirmed) {
					// The delete path asks for its own confirmation and only stores the reply and
					// refreshes, without opening the email dialog.
					serverCommunicationManager.deleteLicenseKeyFile(new UiSynchedCallListener<LicenseResult>() {
						@Override
						protected void handleReturnValueInUI(LicenseResult returnValue) {
							licenseResult = returnValue;
							refreshDialog();
						}
						@Override
						public boolean showInDialog() {
							return false;
						}
						@Override
						protected boolean runAsyncInUI() {
							return true;
						}
					}, true);
				}
			}
		}
	
		public void widgetDefaultSelected(SelectionEvent e) {
			widgetSelected(e);
		}
	}
	
}
