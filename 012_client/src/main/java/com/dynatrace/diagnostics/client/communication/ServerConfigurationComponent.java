/*
 * Builds an SWT settings panel for one server connection, with groups for connectivity, log-in,
 * proxy, HTTP tunnel and options, and keeps a ServerConnectionConfig in step with what the user
 * types. setInput (or setServerConfigurationData) must run before createContent, because
 * createContent reads both the stored config and the input's ServerCommunicationManager. Each
 * widget listener writes its value straight into that config object, and most then ask the dialog
 * to revalidate, which calls back into validate. The Connect/Cancel/Disconnect button drives the
 * communication manager. A session-establishment listener then refreshes the button, the status
 * label and the enabled state on the display thread, and reloads all configurations into the
 * dialog. dispose unregisters that listener.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.communication.configuration.ServerPreferencesDialog;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.client.domain.session.ChangePasswordAction;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.client.util.LicenseUtils;
import com.dynatrace.diagnostics.client.util.StringValidator;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * UI component {@link AbstractServerConfigurationComponent} to configure the
 * connection details for the client of the server.
 * 
 */
public class ServerConfigurationComponent extends AbstractServerConfigurationComponent {

	/**
	 * Set to true by setInput. While false, createContent disables the compression checkbox and
	 * setFocus shows a license hint instead of moving focus.
	 */
	private boolean isWanEncryptionSupported = false;

	/**
	 * Control that setFocus moves focus to, chosen near the end of createContent: the port field
	 * for an embedded server, the address field otherwise. It stays null until createContent has
	 * run.
	 */
	private Control focusedControl;

	// client server-configuration-ui-fields:
	// address, port, tunnel port
	private Text serverAddressText;
	/**
	 * Each listener below writes user edits directly into serverConnectionConfig, so this object
	 * holds all pending changes.
	 */
	private Text serverPortText;
	/**
	 * Raw text of the port field, kept beside the int in the config so validate sees exactly what
	 * was typed. For "20a0" the parse fails, the config keeps its last valid port, and this string
	 * still holds "20a0" for validate to reject.
	 */
	private String serverPort;
	private Text tunnelPortText;
	/**
	 * Raw text of the tunnel port field. It is kept for the same reason as serverPort, and
	 * validate checks it.
	 */
	private String tunnelPort;

	// client login-ui-fields:
	// userId, password
	private Text userIdText;
	private Text passwordText;
	private Button rememberPasswordButton;
	/**
	 * Enabled only while connected and the session holds the change-password permission; see
	 * enableChangePasswordButton.
	 */
	private Button changePasswortButton;

	// client proxy-ui-fields:
	// useProxy, proxyAddress, proxyPort, useProxyAuthentication,
	// proxyUsername, proxyPassword
	private Label proxyAddressLabel;
	private Text proxyAddressText;
	private Label proxyPortLabel;
	private Text proxyPortText;
	private Button useProxyCheckbox;
	private Button useProxyAuthCheckbox;
	private Label proxyUsernameLabel;
	private Text proxyUsernameText;
	private Label proxyPasswordLabel;
	private Text proxyPasswordText;

	// client-configuration-domain-object that will be initialized via
	// setInput() with the input-data (domain-data) and acts a container for all
	// local changes on the ui.
	private ServerConnectionConfig serverConnectionConfig;

	// validators
	private StringValidator serverNameValidator;
	/**
	 * Bounds 0 and 65535, the TCP port range; validate applies it to both the server port text and
	 * the tunnel port text.
	 */
	private IntegerRangeValidator serverPortValidator;

	/**
	 * Created in createContent, registered with the communication manager there, and removed again
	 * in dispose.
	 */
	private SessionEstablishmentListener sessionEstablishmentListener;

	/**
	 * Read-only display of the server name; it is changed only from code, when a connection
	 * reports its name.
	 */
	private Text serverNameText;

	/**
	 * Its label text doubles as state ("Connect", "Cancel" or "Disconnect");
	 * updateConnectNowButtonState compares it against "Disconnect".
	 */
	private Button connectNowButton;

	private Button isTunnelledCheckbox;

	/**
	 * Instantiates a new server configuration component.
	 * 
	 * @param parentDialog
	 *            the parent dialog
	 * @param isEditable
	 *            if is editable
	 */
	public ServerConfigurationComponent(ConfigurationDialog parentDialog,
			boolean isEditable) {
		super(parentDialog, isEditable, true);

		// initialize validators
		serverNameValidator = new StringValidator("Server Address", null);
		// The same port validator instance is reused for the tunnel port in validate.
		serverPortValidator = new IntegerRangeValidator("Server Port", 0, 65535);
	}

	/**
	 * Keeps the given object itself rather than a copy, so later UI edits change the caller's
	 * config instance. Ports are turned into strings for the port fields, e.g. 2021 becomes
	 * "2021". A null argument throws a NullPointerException at getServerPort.
	 */
	public void setServerConfigurationData(
			ServerConnectionConfig serverConnectionConfig) {
		this.serverConnectionConfig = serverConnectionConfig;
		this.serverPort = Integer.toString(this.serverConnectionConfig
				.getServerPort());
		this.tunnelPort = Integer.toString(this.serverConnectionConfig
				.getTunnelPort());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent
	 * #setInput
	 * (com.dynatrace.diagnostics.client.communication.ServerPreferencesSet
	 * )
	 */
	@Override
	public void setInput(ServerPreferencesSet input) {
		// The base class stores the input first; later code reads
		// input.getServerCommunicationManager() from it.
		super.setInput(input);

		setServerConfigurationData(input.getServerConnectionConfig());

		// Set unconditionally here, so after any setInput the compression checkbox stays enabled
		// and setFocus does not show the license hint.
		isWanEncryptionSupported = true;
	}

	/**
	 * Only a ServerPreferencesDialog has an expand-bar header to refresh; other dialog types are
	 * left alone. Called after changes to the server name, address, port or tunnel port.
	 */
	private void updateExpandItemText() {
		// check if it's a server-preferences-dialog
		if (super.configDialog instanceof ServerPreferencesDialog) {
			ServerPreferencesDialog serverPreferenceDialog = (ServerPreferencesDialog) super.configDialog;

			// update the expand-bar-item-headertext with the alias of the
			// server.
			serverPreferenceDialog.serverAliasChanged(
					input.getServerCommunicationManager(),
					this.serverConnectionConfig.getAlias());
		}

	}

	/**
	 * Builds all groups in order, sets their initial enabled state from the current connection
	 * state, wires the connect button and the session listener, then runs one validation pass. It
	 * needs setInput to have run, or serverConnectionConfig and input are null.
	 */
	@Override
	public Composite createContent(Composite parent,
			ContextHelpAreaComponent contextHelp) {
		Group group = null;
		GridData data = null;
		GridLayout layout = null;
		Label label = null;
		Composite composite = null;

		Composite serverContent = UiUtils.createComposite(parent, 0, 1, 0, 0, 4, 0, GridData.FILL_BOTH);

		// server-configuration
		// ---------------------

		// group
		Group connectivityGroup = new Group(serverContent, SWT.SHADOW_ETCHED_IN);
		connectivityGroup.setText("Connectivity");
		// Two columns: a label on the left, its field on the right.
		layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		connectivityGroup.setLayout(layout);
		connectivityGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// server name

		// server name-label
		label = new Label(connectivityGroup, SWT.NONE);
		label.setText("dynaTrace Server Name:");
		label.setEnabled(isEditable);

		// server name-textbox
		serverNameText = new Text(connectivityGroup, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		// Text is set before the modify listener is added below, so this first fill does not write
		// back into the config or refresh the header.
		updateServerNameVisualization(serverConnectionConfig.getServerName());
		// Disabled and read-only: the name only changes through updateServerNameVisualization.
		// That call fires the listener below, which copies the name into the config and updates
		// the header.
		serverNameText.setEnabled(false);
		serverNameText.setEditable(false);
		data = new GridData();
		data.widthHint = 240;
		serverNameText.setLayoutData(data);
		serverNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String serverName = serverNameText.getText();
				serverConnectionConfig.setServerName(serverName);
				updateExpandItemText();
			}
		});
		serverNameText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter the hostname or IP address of the {0}."));

		// server address

		// server address-label
		label = new Label(connectivityGroup, SWT.NONE);
		label.setText("Server Address:");
		label.setEnabled(isEditable);

		// server address-textbox
		serverAddressText = new Text(connectivityGroup, SWT.BORDER | SWT.SINGLE);
		// SWT rejects null text, so a missing address is shown as an empty field.
		serverAddressText.setText(serverConnectionConfig.getServerAddress() == null ? ""
				: serverConnectionConfig.getServerAddress());
		serverAddressText.setEnabled(isEditable);
		data = new GridData();
		data.widthHint = 240;
		serverAddressText.setLayoutData(data);
		// The config is updated before validateAllComponents, because validate reads the address
		// from the config. updateConnectNowButtonState runs last because it reads the error state
		// that validation just set.
		serverAddressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConnectionConfig.setServerAddress(serverAddressText.getText());
				configDialog.validateAllComponents();
				updateExpandItemText();
				updateConnectNowButtonState();
			}
		});
		serverAddressText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils
				.merge("Enter the hostname or IP address of the {0}.", new Object[] { Version.getServerName() })));

		// server port

		// server port-label
		label = new Label(connectivityGroup, SWT.NONE);
		label.setText("Server Port:");
		label.setEnabled(isEditable);

		// server port-textbox
		serverPortText = new Text(connectivityGroup, SWT.BORDER | SWT.TRAIL | SWT.SINGLE);
		serverPortText.setText(serverPort == null ? "" : serverPort);
		serverPortText.setEnabled(isEditable);
		data = new GridData();
		data.widthHint = 50;
		serverPortText.setLayoutData(data);
		serverPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The raw text is stored even when it is not a number, so validate can report it.
				serverPort = serverPortText.getText();
				try {
					// Empty or non-numeric text throws NumberFormatException and the config keeps
					// its last valid port. An out-of-range value such as 70000 still parses and is
					// stored; validate then rejects the text.
					serverConnectionConfig.setServerPort(Integer.parseInt(serverPortText.getText()));
				} catch (Exception ex) {
					// will not be updated
				}

				configDialog.validateAllComponents();
				updateExpandItemText();
				updateConnectNowButtonState();
			}
		});
		serverPortText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(TextUtils
				.merge("Enter the {0} port number (defaults are 2020 for plain and 2021 for secure communication).", 
						new Object[] { Version.getServerName() })));

		// ----------------
		// login
		// ----------------

		// group
		group = new Group(serverContent, SWT.SHADOW_ETCHED_IN);
		group.setText("Log In");
		// Three columns: label, field, and a third cell for the Change button or a spacer.
		layout = new GridLayout(3, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// userId

		// userId-label
		label = new Label(group, SWT.NONE);
		label.setText("User Id:");
		label.setEnabled(isEditable);

		// userId-textbox
		userIdText = new Text(group, SWT.BORDER | SWT.SINGLE);
		userIdText.setText(serverConnectionConfig.getUserId() == null ? ""
				: serverConnectionConfig.getUserId());
		userIdText.setEnabled(isEditable);
		userIdText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConnectionConfig.setUserId(userIdText.getText());
				configDialog.validateAllComponents();
			}
		});
		data = new GridData();
		data.widthHint = 200;
		userIdText.setLayoutData(data);

		// Fills the third cell of the user id row, so the Password label starts the next row.
		UiUtils.createCompositeSpace(group);

		// password

		// password-label
		label = new Label(group, SWT.NONE);
		label.setText("Password:");
		label.setEnabled(isEditable);

		// password-textbox
		passwordText = new Text(group, SWT.BORDER | SWT.SINGLE
				| SWT.PASSWORD);
		passwordText.setText(serverConnectionConfig.getPassword() == null ? ""
				: serverConnectionConfig.getPassword());
		passwordText.setEnabled(isEditable);
		passwordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConnectionConfig.setPassword(passwordText.getText());
				configDialog.validateAllComponents();
			}
		});
		data = new GridData();
		data.widthHint = 200; 
		passwordText.setLayoutData(data);

		// changePassword-button
		changePasswortButton = new Button(group, SWT.PUSH);
		changePasswortButton.setText("Change...");
		changePasswortButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Runs the password change against this input's communication manager, with the
				// dialog's shell as parent.
				ChangePasswordAction.changePassword(
						input.getServerCommunicationManager(),
						configDialog.getShell());
			}
		});

		UiUtils.createCompositeSpace(group);

		// rememberPassword-checkbox
		composite = UiUtils.createComposite(group, 0, 1, 0, 4, 0, 0, GridData.HORIZONTAL_ALIGN_BEGINNING);
		rememberPasswordButton = new Button(composite, SWT.CHECK);
		rememberPasswordButton.setLayoutData(new GridData());
		rememberPasswordButton.setText("Remember password");
		rememberPasswordButton.setEnabled(isEditable);
		rememberPasswordButton.setSelection(serverConnectionConfig
				.isRememberPassword());
		rememberPasswordButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				serverConnectionConfig.setRememberPassword(rememberPasswordButton.getSelection());
				configDialog.validateAllComponents();
			}
		});

		// A spacer takes the label column of the connectivity group, so the connect row lines up
		// under the fields. This row is added only after the log-in group is built, but it still
		// sits inside the connectivity group.
		UiUtils.createCompositeSpace(connectivityGroup);

		Composite connectComposite = UiUtils.createComposite(connectivityGroup, 0, 2, 0, 0, 0, 10, GridData.FILL_HORIZONTAL);
		
		// connectNow-button
		connectNowButton = new Button(connectComposite, SWT.PUSH);

		Label connectNowLabel = new Label(connectComposite, SWT.NONE);
		
		// True only when neither connected nor connecting; it decides below whether the connection
		// controls start enabled.
		boolean enableControls = false;
		// Reset first, so it is true only when the manager reports an established connection.
		isShowingAsConnected = false;
		if (input.getServerCommunicationManager().isConnected()) {
			isShowingAsConnected = true;
			connectNowButton.setText("Disconnect");
			setCurrentConnectionStateTo(connectNowLabel);
		} else if (input.getServerCommunicationManager()
				.isCurrentlyConnecting()) {
			connectNowButton.setText("Cancel");
			connectNowLabel.setText("Connecting, Please wait...");
		} else {
			connectNowButton.setText("Connect");
			connectNowLabel.setText("Disconnected");
			enableControls = true;
		}
		// The button is pinned to the preferred size of its current text. The size is recomputed
		// wherever the text changes, because "Disconnect" is wider than "Connect".
		Point size = connectNowButton.computeSize(-1, -1);
		connectNowButton.setLayoutData(new GridData(size.x, size.y));

		// -----------------
		// Proxy
		// -----------------

		// group
		group = new Group(serverContent, SWT.SHADOW_ETCHED_IN);
		group.setText("Proxy Configuration");
		layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// useProxy-checkbox
		useProxyCheckbox = new Button(group, SWT.CHECK);
		useProxyCheckbox.setText("Use Proxy");
		useProxyCheckbox.setSelection(serverConnectionConfig.isUseProxy());
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		useProxyCheckbox.setLayoutData(gd);
		// A default selection is handled the same as a normal click.
		useProxyCheckbox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				boolean selection = useProxyCheckbox.getSelection();
				serverConnectionConfig.setUseProxy(selection);
				// Turns the proxy address, port and auth checkbox on or off. The username and
				// password fields also need the auth checkbox to be ticked; see
				// enableProxyControls.
				enableProxyControls(selection);
			}
		});
		useProxyCheckbox.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Enable to connect through a proxy server."));

		// proxy server address

		// proxy server address-label
		proxyAddressLabel = new Label(group, SWT.NONE);
		proxyAddressLabel.setText("Proxy Server Address:");
		// The initial state needs both an editable component and proxy use switched on.
		proxyAddressLabel.setEnabled(isEditable
				&& serverConnectionConfig.isUseProxy());

		// proxy server address-textbox
		proxyAddressText = new Text(group, SWT.BORDER | SWT.SINGLE);
		proxyAddressText
				.setText(serverConnectionConfig.getProxyAddress() == null ? ""
						: serverConnectionConfig.getProxyAddress());
		proxyAddressText.setEnabled(isEditable
				&& serverConnectionConfig.isUseProxy());
		data = new GridData();
		data.widthHint = 240;
		proxyAddressText.setLayoutData(data);
		proxyAddressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConnectionConfig.setProxyAddress(proxyAddressText
						.getText());
				configDialog.validateAllComponents();
			}
		});
		proxyAddressText.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Enter the hostname or IP address of your proxy."));

		// proxy port

		// proxy port-label
		proxyPortLabel = new Label(group, SWT.NONE);
		proxyPortLabel.setText("Proxy Port:");
		proxyPortLabel.setEnabled(isEditable
				&& serverConnectionConfig.isUseProxy());

		// proxy port-textbox
		proxyPortText = new Text(group, SWT.BORDER | SWT.TRAIL | SWT.SINGLE);
		proxyPortText.setText(String
				.valueOf(serverConnectionConfig.getProxyPort()));
		proxyPortText.setEnabled(isEditable
				&& serverConnectionConfig.isUseProxy());
		data = new GridData();
		data.widthHint = 50;
		proxyPortText.setLayoutData(data);
		// A value that does not parse leaves the config's proxy port unchanged; no raw text is
		// kept, so validate does not check this field.
		proxyPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					serverConnectionConfig.setProxyPort(Integer.parseInt(proxyPortText.getText()));
				} catch (Exception ex) {
					// proxyport was not set in case of wrong parsing
				}
				configDialog.validateAllComponents();
			}
		});
		proxyPortText.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Enter the port of your proxy."));

		// useProxyAuthentication-checkbox
		useProxyAuthCheckbox = new Button(group, SWT.CHECK);
		useProxyAuthCheckbox.setText("Use Proxy Authentication");
		useProxyAuthCheckbox.setEnabled(isEditable
				&& serverConnectionConfig.isUseProxy());
		useProxyAuthCheckbox.setSelection(serverConnectionConfig
				.isUseProxyAuthentication());
		GridData useProxyAuthCheckboxGd = new GridData();
		useProxyAuthCheckboxGd.horizontalSpan = 2;
		useProxyAuthCheckbox.setLayoutData(useProxyAuthCheckboxGd);
		useProxyAuthCheckbox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// Unlike enableProxyControls, this sets the four credential widgets straight to
				// the checkbox state.
				boolean selection = useProxyAuthCheckbox.getSelection();
				serverConnectionConfig.setUseProxyAuthentication(selection);

				proxyUsernameLabel.setEnabled(selection);
				proxyUsernameText.setEnabled(selection);
				proxyPasswordLabel.setEnabled(selection);
				proxyPasswordText.setEnabled(selection);
			}
		});
		useProxyAuthCheckbox.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Enable to allow authentication."));

		// proxy username

		// proxy username-label
		proxyUsernameLabel = new Label(group, SWT.NONE);
		proxyUsernameLabel.setText("Proxy Username:");
		// The credential widgets start enabled only if the component is editable and both the
		// proxy and proxy authentication are on.
		proxyUsernameLabel.setEnabled(isEditable
				&& serverConnectionConfig.isUseProxy()
				&& serverConnectionConfig.isUseProxyAuthentication());

		// proxy username-textbox
		proxyUsernameText = new Text(group, SWT.BORDER | SWT.SINGLE);
		proxyUsernameText.setText(serverConnectionConfig.getProxyUsername() == null ? ""
				: serverConnectionConfig.getProxyUsername());
		proxyUsernameText.setEnabled(isEditable
				&& serverConnectionConfig.isUseProxy()
				&& serverConnectionConfig.isUseProxyAuthentication());
		data = new GridData();
		data.widthHint = 240;
		proxyUsernameText.setLayoutData(data);
		proxyUsernameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConnectionConfig.setProxyUsername(proxyUsernameText
						.getText());
				configDialog.validateAllComponents();

			}
		});
		proxyUsernameText.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Enter the username to authenticate with."));

		// proxy password

		// proxy password-label
		proxyPasswordLabel = new Label(group, SWT.NONE);
		proxyPasswordLabel.setText("Proxy Password:");
		proxyPasswordLabel.setEnabled(isEditable
				&& serverConnectionConfig.isUseProxy()
				&& serverConnectionConfig.isUseProxyAuthentication());

		// proxy password-textbox
		proxyPasswordText = new Text(group, SWT.BORDER | SWT.SINGLE
				| SWT.PASSWORD);
		proxyPasswordText.setText(serverConnectionConfig.getProxyPassword() == null ? ""
				: serverConnectionConfig.getProxyPassword());
		proxyPasswordText.setEnabled(isEditable
				&& serverConnectionConfig.isUseProxy()
				&& serverConnectionConfig.isUseProxyAuthentication());
		data = new GridData();
		data.widthHint = 240;
		proxyPasswordText.setLayoutData(data);
		proxyPasswordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConnectionConfig.setProxyPassword(proxyPasswordText
						.getText());
				configDialog.validateAllComponents();
			}
		});
		proxyPasswordText.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Enter the password to authenticate with."));

		// ----------------
		// HTTP Tunnel
		// ----------------

		// group
		group = new Group(serverContent, SWT.SHADOW_ETCHED_IN);
		group.setText("HTTP Tunnel Configuration");
		layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Check box for using HTTP Tunneling
		isTunnelledCheckbox = new Button(group, SWT.CHECK);
		isTunnelledCheckbox.setText("Use HTTP Tunnel");
		isTunnelledCheckbox.setEnabled(isEditable);
		isTunnelledCheckbox.setSelection(serverConnectionConfig.isTunnelledConnection());
		
		GridData isTunnelledGrid = new GridData();
		isTunnelledGrid.horizontalSpan = 2;
		isTunnelledCheckbox.setLayoutData(isTunnelledGrid);
		
		// Tunneling port label
		final Label tunnelPortLabel = new Label(group, SWT.NONE);
		tunnelPortLabel.setText("HTTP Tunnel Port:");
		tunnelPortLabel.setEnabled(isEditable && serverConnectionConfig.isTunnelledConnection());
		
		// Tunneling port text
		tunnelPortText = new Text(group, SWT.BORDER | SWT.TRAIL | SWT.SINGLE);
		tunnelPortText.setText(tunnelPort == null ? "" : tunnelPort);
		tunnelPortText.setEnabled(isEditable
				&& serverConnectionConfig.isTunnelledConnection());
		data = new GridData();
		data.widthHint = 50;
		tunnelPortText.setLayoutData(data);
		isTunnelledCheckbox.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Enable to use HTTP Tunnelled communication. Enter the HTTP Tunnel port of the server in the port field. The default HTTP Tunnel port on the server is 8023"));
		// Ticking the box turns the tunnel port label and field on or off to match; the config
		// flag is updated first.
		isTunnelledCheckbox.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean selected = isTunnelledCheckbox.getSelection();
				serverConnectionConfig.setTunnelledConnection(selected);
				tunnelPortText.setEnabled(selected);
				tunnelPortLabel.setEnabled(selected);
			}
		});
		
		tunnelPortText.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener(TextUtils.merge("Enter the {0} port number (defaults are 2020 for plain and 2021 for secure communication).", 
						new Object[] { Version.getServerName() })));
		tunnelPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The raw text is kept for validate even when it does not parse; a parse failure
				// leaves the config's tunnel port as it was.
				tunnelPort = tunnelPortText.getText();
				try {
					serverConnectionConfig.setTunnelPort(Integer.parseInt(tunnelPortText.getText()));
				} catch (Exception ex) {
					// will not be updated
				}

				// The same follow-up as the server port: revalidate, refresh the header, then
				// recompute the connect button from the new error state.
				configDialog.validateAllComponents();
				updateExpandItemText();
				updateConnectNowButtonState();
			}
		});
		
		
		
		// ---------------------
		// Connection Parameter
		// ---------------------

		// group
		group = new Group(serverContent, SWT.SHADOW_ETCHED_IN);
		group.setText("Options");
		layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		group.setLayout(layout);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));

		// autoConnect-checkbox
		final Button autoConnectCheckbox = new Button(group, SWT.CHECK);
		autoConnectCheckbox.setText("Connect automatically");
		autoConnectCheckbox.setSelection(serverConnectionConfig.isAutoConnect());
		autoConnectCheckbox.setLayoutData(new GridData());
		autoConnectCheckbox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				serverConnectionConfig.setAutoConnect(autoConnectCheckbox.getSelection());
			}
		});
		autoConnectCheckbox.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener(TextUtils.merge(
						"Connects the {0} to the {1} automatically on start-up of the {2}.", 
						new Object[] { Version.getClientName(), Version.getServerName(), Version.getClientName() })));

		// checkForPlugins
		final Button checkForPluginsCheckbox = new Button(group, SWT.CHECK);
		checkForPluginsCheckbox.setText("Synchronize Plugins with this server");
		checkForPluginsCheckbox.setSelection(serverConnectionConfig.isCheckForPlugins());
		checkForPluginsCheckbox.setLayoutData(new GridData());
		checkForPluginsCheckbox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				serverConnectionConfig.setCheckForPlugins(checkForPluginsCheckbox.getSelection());
			}
		});
		checkForPluginsCheckbox.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("Uncheck this box only if you are sure that you don`t want to synchronize the versions of the plugins on your client with the plugins on the dynaTrace Server."));

		// useCompression-checkbox
		final Button useCompressionCheckbox = new Button(group, SWT.CHECK);
		useCompressionCheckbox.setText("Enable data compression (requires reconnect)");
		useCompressionCheckbox.setSelection(serverConnectionConfig.isCompress());
		useCompressionCheckbox.setLayoutData(new GridData());
		useCompressionCheckbox.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				boolean selection = useCompressionCheckbox.getSelection();

				serverConnectionConfig.setCompress(selection);
			}
		});
		useCompressionCheckbox.addFocusListener(contextHelp
				.getInstanceOfContextHelpListener("If data compression should be enabled for this connection."));

		// An embedded server keeps its name and address fixed, so focus goes to the port field
		// instead of the address.
		if (isEmbeddedServer) {
			this.serverNameText.setEnabled(false);
			this.serverAddressText.setEnabled(false);

			this.focusedControl = this.serverPortText;
		} else {
			this.focusedControl = this.serverAddressText;
		}

		// Applies the state found above: editable controls only when neither connected nor
		// connecting.
		if (enableControls) {
			enableConnectionControls();
		} else {
			disableConnectionControls();
		}

		// Must run after enable/disableConnectionControls, which set the Change button from
		// isEditable alone. Without this call the button would stay enabled while disconnected.
		enableChangePasswordButton();

		// Captured once, as final locals, for use by the session listener and the connect button
		// handler.
		final ServerCommunicationManager serverCommunicationManager = input
				.getServerCommunicationManager();
		// The config that is active in the manager when the content is built. updateState puts it
		// back into the manager on every session event, after reading the credentials.
		final ServerConnectionConfig currentConnectionConfig = serverCommunicationManager
				.getServerConnectionConfig();

		// All five session notifications route to the same updateState, which rebuilds the UI from
		// the manager's current state.
		sessionEstablishmentListener = new SessionEstablishmentAdapter() {

			public void notifyEstablishmentCanceled(ConnectEvent connectEvent) {
				updateState();
			}

			public void notifyEstablishmentFailed(ConnectEvent connectEvent,
					Throwable throwable) {
				updateState();
			}

			public void notifyEstablishmentClosed(Session session) {
				updateState();
			}

			public void notifyEstablishmentSuccessful(
					ConnectEvent connectEvent, Session session) {
				updateState();
			}

			public void notifyAlreadyEstablished(ConnectEvent connectEvent,
					Session session) {
				updateState();
			}

			private void updateState() {
				// Notifications can arrive off the UI thread, and SWT widgets may only be touched
				// on the display thread.
				Client.runInDisplayThread(new Runnable() {

					public void run() {
						// The dialog may be closed before this runnable executes, and using a
						// disposed widget throws, so it returns early.
						if (connectNowButton.isDisposed()
								|| connectNowLabel.isDisposed()) {
							return;
						}

						boolean isConnected = false;
						// The credentials are read from the manager's current config before the
						// restore below replaces that config.
						ServerConnectionConfig testConnectionConfig = serverCommunicationManager
								.getServerConnectionConfig();
						String userId = testConnectionConfig.getUserId();
						String password = testConnectionConfig.getPassword();
						boolean rememberPassword = testConnectionConfig
								.isRememberPassword();
						// restore the connection config that was active when
						// this content was created
						serverCommunicationManager
								.setServerConnectionConfig(currentConnectionConfig);

						// Recomputed from scratch; it is set back to true only in the connected
						// branch.
						isShowingAsConnected = false;
						
						if (serverCommunicationManager.isConnected()) {
							isShowingAsConnected = true;

							connectNowButton.setText("Disconnect");
							setCurrentConnectionStateTo(connectNowLabel);

							disableConnectionControls();
							
							isConnected = true;
						} else if (serverCommunicationManager
								.isCurrentlyConnecting()) {
							connectNowButton.setText("Cancel");
							connectNowLabel.setText("Connecting, Please wait...");

							disableConnectionControls();
						} else {
							connectNowButton.setText("Connect");
							connectNowLabel.setText("Disconnected");

							enableConnectionControls();
						}
						
						// Re-enabled in every state, because the click handler disables it while a
						// close or cancel is in progress.
						connectNowButton.setEnabled(true);
						Point size = connectNowButton.computeSize(-1, -1);
						connectNowButton.setLayoutData(new GridData(size.x, size.y));
						// Lays out the row again so a longer status text is not clipped.
						connectNowLabel.getParent().layout();
						
						// On a connection, the credentials that were used are copied into the
						// edited config and into the fields. The setText calls fire the modify
						// listeners, which revalidate.
						if (isConnected) {
							// set user-credentials ...
							serverConnectionConfig.setUserId(userId);
							serverConnectionConfig.setPassword(password);
							serverConnectionConfig
									.setRememberPassword(rememberPassword);
							userIdText.setText(userId);
							passwordText.setText(password);
							rememberPasswordButton
									.setSelection(rememberPassword);
	
							// show the server name of the current connection
							ServerConnectionConfig updatedServerConnectionConfig = serverCommunicationManager
									.getServerConnectionConfig();
	
							// This fires the server name listener, which stores the name in the
							// config and refreshes the expand-bar header.
							updateServerNameVisualization(updatedServerConnectionConfig
									.getServerName());
						}
						// Permissions and connection state may have changed, so the Change button
						// is recomputed here.
						enableChangePasswordButton();

						// Refetches all configurations after each session event. A null result is
						// ignored.
						DefaultCallListener<ServerPreferencesSet> callListener = new DefaultCallListener<ServerPreferencesSet>() {

							public void handleReturnValue(
									ServerPreferencesSet returnValue) {
								if (returnValue == null) {
									return;
								}
								// this is to update the current server
								// connection config instance so that the next
								// getData does not change the instance.
								returnValue.setServerConnectionConfig(serverConnectionConfig);
								// Only a ServerPreferencesDialog can take the refreshed input.
								if (!(configDialog instanceof ServerPreferencesDialog)) {
									return;
								}
								ServerPreferencesDialog dialog = (ServerPreferencesDialog) configDialog;
								dialog.replaceInput(returnValue);
							}
						};
						serverCommunicationManager.getAllConfigurations(
								callListener, true);

					}
				}, false);
			}
		};
		// Removed again in dispose; until then every connect, cancel, close or failure refreshes
		// this panel.
		serverCommunicationManager
				.addSessionEstablishmentListener(this.sessionEstablishmentListener);

		connectNowButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				// Cleared on any click; the session listener sets it again once a connection is
				// confirmed.
				isShowingAsConnected = false;
				// While connected, the button is disabled and the session is closed; the closed
				// notification re-enables it through updateState.
				if (serverCommunicationManager.isConnected()) {
					connectNowButton.setEnabled(false);
					serverCommunicationManager.close();
				} else if (serverCommunicationManager.isCurrentlyConnecting()) {
					connectNowLabel.setText("Canceling, Please wait...");
					connectNowButton.setEnabled(false);
					serverCommunicationManager.cancelConnecting();
				} else {
					// On a workstation client, a failed license checkout for this user turns off
					// remember-password before connecting.
					if (Client.isWorkstation()) {
						if (!LicenseUtils
								.checkLicenseCheckout(serverConnectionConfig
										.getUserId())) {
							serverConnectionConfig.setRememberPassword(false);
						}
					}

					// The edited config is installed into the manager before connect, so the
					// connection uses the values now in the fields.
					serverCommunicationManager
							.setServerConnectionConfig(serverConnectionConfig);
					serverCommunicationManager.connect();
					// The button switches to Cancel at once, without waiting for a session
					// notification.
					connectNowButton.setText("Cancel");
					Point size;
					size = connectNowButton.computeSize(-1, -1);
					connectNowButton.setLayoutData(new GridData(size.x, size.y));

					connectNowLabel.setText("Connecting, Please wait...");

					disableConnectionControls();
					connectNowLabel.getParent().layout();
				}

				// Revalidates after every click, since the connection state affects which controls
				// are enabled.
				configDialog.validateAllComponents();
			}
		});

		// An empty address needs input first, so focus goes there.
		if (isServerAddressUnset()) {
			this.serverAddressText.forceFocus();
		}

		// One validation pass, so errors in the loaded values show at once; the connect button
		// state computed next depends on its result.
		configDialog.validateAllComponents();

		updateConnectNowButtonState();

		// With the flag false, compression cannot be toggled. setInput sets it to true, so this
		// only applies when setInput has not run.
		if (!this.isWanEncryptionSupported) {
			useCompressionCheckbox.setEnabled(false);
		}

		return serverContent;
	}

	/**
	 * Needs an established session. The tunnel flag wins over SSL: a tunnelled session that also
	 * uses SSL shows "Connected (Tunnelled)".
	 */
	private void setCurrentConnectionStateTo(Label connectNowLabel) {
		if (input
			.getServerCommunicationManager()
			.getSession()
			.getSessionCreationInformation()
			.getConnectionConfig()
			.isTunnelled()) {
			connectNowLabel.setText("Connected (Tunnelled)");
		} else {
			if (input
					.getServerCommunicationManager()
					.getSession()
					.getSessionCreationInformation()
					.getConnectionConfig()
					.isUseSSL()) {
				connectNowLabel.setText("Connected (Secure)");
			} else {
				connectNowLabel.setText("Connected (Plain)");
			}
		}
	}

	/**
	 * Re-enables the editable controls after a disconnect. The tunnel checkbox and port are
	 * touched only in debug mode, and the port also needs the checkbox ticked. The proxy widgets
	 * follow the Use Proxy checkbox.
	 */
	private void enableConnectionControls() {
		this.serverAddressText.setEnabled(super.isEditable);
		this.serverPortText.setEnabled(super.isEditable);
		this.userIdText.setEnabled(super.isEditable);
		this.passwordText.setEnabled(super.isEditable);
		this.rememberPasswordButton.setEnabled(super.isEditable);
		this.changePasswortButton.setEnabled(super.isEditable);
		if (Client.isDebugMode()){
			this.isTunnelledCheckbox.setEnabled(super.isEditable);
			this.tunnelPortText.setEnabled(super.isEditable && isTunnelledCheckbox.getSelection());
		}
		this.useProxyCheckbox.setEnabled(super.isEditable);
		// The proxy widgets follow the checkbox's current selection, so re-enabling restores them
		// only when proxy use is on.
		enableProxyControls(this.useProxyCheckbox.getSelection());
	}

	/**
	 * Locks every connection-related input while connected or connecting; the tunnel widgets are
	 * again touched only in debug mode.
	 */
	private void disableConnectionControls() {
		this.serverAddressText.setEnabled(false);
		this.serverPortText.setEnabled(false);
		this.userIdText.setEnabled(false);
		this.passwordText.setEnabled(false);
		this.rememberPasswordButton.setEnabled(false);
		this.changePasswortButton.setEnabled(false);
		if (Client.isDebugMode()) {
			this.isTunnelledCheckbox.setEnabled(false);
			this.tunnelPortText.setEnabled(false);
		}
		this.useProxyCheckbox.setEnabled(false);
		enableProxyControls(false);
	}

	/**
	 * The proxy address, port and auth checkbox follow enabled alone. The username and password
	 * widgets also need the auth checkbox ticked: enabled=true with auth unticked leaves them
	 * disabled.
	 */
	private void enableProxyControls(boolean enabled) {
		this.proxyAddressLabel.setEnabled(enabled);
		this.proxyAddressText.setEnabled(enabled);
		this.proxyPortLabel.setEnabled(enabled);
		this.proxyPortText.setEnabled(enabled);
		this.useProxyAuthCheckbox.setEnabled(enabled);
		boolean useProxyAuthCheckboxChecked = this.useProxyAuthCheckbox
				.getSelection();
		this.proxyUsernameLabel
				.setEnabled(enabled && useProxyAuthCheckboxChecked);
		this.proxyUsernameText
				.setEnabled(enabled && useProxyAuthCheckboxChecked);
		this.proxyPasswordLabel
				.setEnabled(enabled && useProxyAuthCheckboxChecked);
		this.proxyPasswordText
				.setEnabled(enabled && useProxyAuthCheckboxChecked);
	}

	/**
	 * Queries the manager live each time. The button is enabled only when both the connection and
	 * the change-password permission hold.
	 */
	private void enableChangePasswordButton() {
		ServerCommunicationManager serverCommunicationManager = input.getServerCommunicationManager();
		boolean isConnected = serverCommunicationManager.isConnected();
		boolean hasPermission = serverCommunicationManager
				.hasPermission(Permission.ChangeUserPassword);
		this.changePasswortButton.setEnabled(isConnected && hasPermission);
	}

	/**
	 * Checks the server address from the config, then the raw server port text, then the raw
	 * tunnel port text, and returns the first error found. For an address "host" and port text
	 * "abc", the port message is returned.
	 */
	@Override
	public String validate() {
		String errorMessage = null;

		// server address
		errorMessage = this.serverNameValidator
				.isValid(this.serverConnectionConfig.getServerAddress());
		if (errorMessage != null) {
			return errorMessage;
		}

		// server port
		errorMessage = this.serverPortValidator.isValid(this.serverPort);
		if (errorMessage != null) {
			return errorMessage;
		}

		// tunnel port
		errorMessage = this.serverPortValidator.isValid(this.tunnelPort);
		if (errorMessage != null) {
			return errorMessage;
		}		
		
		// Every check passed, so this is null here.
		return errorMessage;
	}

	@Override
	public void setFocus() {
		// Without WAN encryption support, a license hint replaces the normal focus behaviour.
		if (!isWanEncryptionSupported) {
			String message = "";
	
			message += "Sorry, your license ";
			// The edition name is added in quotes only when license status is known.
			message += (this.licenseStatus != null) ? "'"
					+ this.licenseStatus.getEditionName() + "'" : "";
			message += " does not allow to ";
			message += "change Wan Encryption settings";
			message += ".";
	
			message += " ";
	
			setHintBoxText(message + "If you want to enable this feature press F1.");
	
			return;
		}
	
		// A disabled focus target means the connection controls are locked by an active or pending
		// connection, so the user is told to disconnect first.
		this.focusedControl.forceFocus();
	
		if (!this.focusedControl.isEnabled()) {
			setHintBoxText(TextUtils.merge(
					"Some properties can only be changed after disconnecting from the {0}.",
					new Object[] { Version.getServerName() }));
		}
	}

	/**
	 * Returns null; this component reports no configuration class.
	 */
	protected Class<?> getConfigClass() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dynatrace.diagnostics.client.communication.configuration.
	 * AbstractServerConfigurationComponent#dispose()
	 */
	public void dispose() {
		// Unregisters the session listener, so the manager stops scheduling UI updates for
		// disposed widgets.
		ServerCommunicationManager serverCommunicationManager = input
				.getServerCommunicationManager();
		serverCommunicationManager
				.removeSessionEstablishmentListener(this.sessionEstablishmentListener);
	}

	/**
	 * A missing name is shown as "Unknown". Setting the text fires the server name listener, which
	 * writes the shown value into the config.
	 */
	private void updateServerNameVisualization(String newServerName) {
		if (newServerName == null) {
			newServerName = "Unknown";
		}
		this.serverNameText.setText(newServerName);
	}

	/**
	 * True for null or empty address text; it is used for the connect button state and the initial
	 * focus.
	 */
	private boolean isServerAddressUnset() {
		return this.serverAddressText.getText() == null || this.serverAddressText.getText().length() == 0;
	}
	
	/**
	 * Enabled when the address is not empty and either the dialog shows no error or the button
	 * reads "Disconnect". Example: port text "abc" with the button on "Connect" disables it; while
	 * connected, the same error still allows disconnecting. An empty address disables it in every
	 * state.
	 */
	private void updateConnectNowButtonState() {
		connectNowButton.setEnabled((!configDialog.isShowingErrorMessage() || 
				"Disconnect".equals(connectNowButton.getText())) && !isServerAddressUnset());
	}

	// true while the connect state label shows a connected server
	private boolean isShowingAsConnected;

	/**
	 * Check if is showing as connected.
	 * @return the isShowingAsConnected
	 */
	public boolean isShowingAsConnected() {
		// True after createContent or a session update found the manager connected; a click on the
		// connect button clears it until the next update.
		return isShowingAsConnected;
	}
}
