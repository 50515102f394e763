/*
 * Builds the server's "Services" settings page as three tabs (General, Management, SSL
 * Certificates). Each widget reads from and writes straight into one shared ServerConfig. setInput
 * is expected to run before createContent, because the build step reads serverConfig, the license
 * flags and the inherited input. Every text and checkbox listener writes its value into
 * serverConfig at once, then re-derives which dependent widgets are enabled, and most also ask the
 * dialog to revalidate all components; validate range-checks the ports. After each build step and
 * most checkbox changes, checkGeneralContentByLicense or checkManagementContentByLicense overrides
 * enablement so unlicensed features stay disabled, and setFocus picks a hint text from the
 * permission, enabled and license state.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionRuntimeConfig;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.util.compatible.Version;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Fields named isEnabled, isEditable, permissionGranted, licenseStatus, input and configDialog are
 * not declared here, so they are inherited from AbstractServerConfigurationComponent. Most widgets
 * below are kept as fields because listeners created earlier in a build method refer to widgets
 * created later in the same method, and the license checks reach into several groups at once.
 */
public class ServerServicesConfigurationComponent extends AbstractServerConfigurationComponent {

	/**
	 * One range validator per checked port. The constructor builds all of them, and validate runs
	 * them in a fixed order, returning the first message it gets.
	 */
	private IntegerRangeValidator clientPortValidator = null;
	private IntegerRangeValidator clientSslPortValidator = null;
	private IntegerRangeValidator collectorPortValidator = null;
	private IntegerRangeValidator collectorSslPortValidator = null;
	private IntegerRangeValidator agentPortValidator = null;
	private IntegerRangeValidator webservicePortValidator = null;
	private IntegerRangeValidator webserviceSslPortValidator = null;

	/**
	 * Assigned by setInput and shared by every listener. Widgets edit this object in place, so
	 * each keystroke or click changes the config immediately.
	 */
	private ServerConfig serverConfig = null;

	private TabFolder servicesTabFolder = null;
	private TabItem generalTabItem = null;
	private TabItem managementTabItem = null;
	private TabItem certificateTabItem = null;
	private Composite generalComposite = null;
	private Composite managementComposite = null;
	private Composite certificateComposite = null;
	/**
	 * The web server, web services, WebStart and JMX groups are enabled or disabled as a whole by
	 * checkManagementContentByLicense, so they must stay fields.
	 */
	private Group tunnelServiceGroup = null;
	private Group clientServiceGroup = null;
	private Group agentServiceGroup = null;
	private Group collectorServiceGroup = null;
	private Group jmxServiceGroup = null;
	private Group webServerGroup = null;
	private Group webServicesGroup = null;
	private Group webStartGroup = null;
	private Group certificatesGroup = null;

	//licensebased
	boolean isWebServerSupported = false;
	/**
	 * These flags stay false until setInput finds a license status. With null input, no
	 * communication manager or no status, they all remain false, and the license checks then
	 * disable every license-gated widget and group.
	 */
	boolean isWebServicesSupported = false;
	boolean isWebStartSupported = false;
	boolean isJmxServiceSupported = false;
	boolean isWanEncryptionSupported = false;
	boolean isOopCollectorSupported = false;

	/**
	 * Checkboxes whose selection decides whether the port and address rows beneath them are
	 * enabled. Several of them invert a require-SSL flag rather than mirroring it.
	 */
	private Button jmxMonitoringButton = null;
	private Button jmxManagementButton = null;
	private Button enableServerButton = null;
	private Button webStartButton = null;
	private Button webservicesButton = null;
	private Button allowAgentConnectionsButton = null;
	private Button clientAllowNoSSLConnectionsButton = null;
	private Button enableTunnelButton = null;
	private Button collectorAllowNoSSLConnectionButton = null;
	private Button allowCollectorConnectionsButton = null;
	private Button webservicesAllowNonSslButton = null;

	private Label webStartVmArgumentsLabel = null;
	private Label serverCertLabel = null;
	private Label serverCALabel = null;
	private Label webservicesAdressLabel = null;
	private Label webservicesPortLabel = null;
	private Label webservicesOptionalLabel1 = null;
	private Label webservicesSslPortLabel = null;
	private Label webservicesSslAdressLabel = null;
	private Label webservicesOptionalLabel2 = null;
	private Label agentPortLabel = null;
	private Label agentAdressLabel = null;
	private Label agentOptionalLabel = null;
	private Label collectorPortLabel = null;
	private Label collectorAdressLabel = null;
	private Label collectorOptionalLabel = null;
	private Label clientPortLabel = null;
	private Label clientAdressLabel = null;
	private Label clientAdressOptionalLabel = null;
	private Label tunnelPortLabel = null;
	private Label tunnelAdressLabel = null;
	private Label tunnelAdressOptionalLabel = null;
	private Label collectorSslAdressLabel = null;
	private Label collectorSslOptionalLabel = null;
	private Label collectorSslPortLabel = null;

	/**
	 * Port texts are parsed as decimal on every modification. Address texts and the VM-argument
	 * text are copied into serverConfig as typed.
	 */
	private Text serverCertText = null;
	private Text serverCAText = null;
	private Text clientPortText = null;
	private Text clientAdressText = null;
	private Text tunnelPortText = null;
	private Text tunnelAdressText = null;
	private Text clientSslPortText = null;
	private Text clientSslAdressText = null;
	private Text agentPortText = null;
	private Text agentAdressText = null;
	private Text collectorPortText = null;
	private Text collectorAdressText = null;
	private Text collectorSslPortText = null;
	private Text collectorSslAdressText = null;
	private Text webservicesPortText = null;
	private Text webservicesAdressText = null;
	private Text webservicesSslPortText = null;
	private Text webservicesSslAdressText = null;
	private Text webStartVmArgumentsText = null;

	private Label clientSslPortLabel;

	private Label clientSslAdressLabel;

	/**
	 * Builds the seven port validators. The client, collector and agent names come from Version,
	 * for example "{0} Listen Port" merged with the client name, so each message can name the
	 * service it refers to.
	 */
	public ServerServicesConfigurationComponent(ConfigurationDialog configDialog, boolean isEditable) {
		super(configDialog, isEditable, true);

		// Every port accepts 0 through 65535, the full TCP port range. The modify listeners store
		// -1 for text that does not parse, a value outside these bounds.
		clientPortValidator = new IntegerRangeValidator(TextUtils.merge("{0} Listen Port", new Object[]{Version.getClientName()}), 0, 65535);
		clientSslPortValidator = new IntegerRangeValidator(TextUtils.merge("{0} SSL Listen Port", new Object[]{Version.getClientName()}), 0, 65535);
		collectorPortValidator = new IntegerRangeValidator(TextUtils.merge("{0} Listen Port", new Object[]{Version.getCollectorName()}), 0, 65535);
		collectorSslPortValidator = new IntegerRangeValidator(TextUtils.merge("{0} SSL Listen Port", new Object[]{Version.getCollectorName()}), 0, 65535);
		agentPortValidator = new IntegerRangeValidator(TextUtils.merge("{0} Listen Port", new Object[]{Version.getAgentName()}), 0, 65535);
		webservicePortValidator = new IntegerRangeValidator("Web Services Listen Port", 0, 65535);
		webserviceSslPortValidator = new IntegerRangeValidator("Web Services SSL Listen Port", 0, 65535);
	}

	/**
	 * Loads the config and derives the license flags from the preferences set. It then switches
	 * off, in the config itself, each feature the license lacks, and finally sets the component's
	 * enabled state.
	 */
	@Override
	public void setInput(ServerPreferencesSet input) {
		super.setInput(input);
		// With null input, nothing below runs and serverConfig keeps whatever value it had before;
		// the final setEnabled call still runs.
		if (input != null) {
			serverConfig = input.getServerConfiguration();

			CommunicationManagerInterface communicationManager = input.getServerCommunicationManager();
			if (communicationManager != null) {
				// Stored in the inherited licenseStatus field, which setFocus later reads for the
				// edition name.
				licenseStatus = communicationManager.getLicenseStatus();

				if (licenseStatus != null) {
					// A missing or expired license counts as support for every feature except JMX,
					// which needs its own license flag. Example: no license found gives true for
					// web server, web services, WebStart, WAN encryption and out-of-process
					// collector, but false for JMX.
					boolean isLicenseNotFound = licenseStatus.isLicenseNotFoundOrExpired();

					// Web server and web services both depend on the same automation-interfaces
					// license flag, so they are always granted or denied together.
					this.isWebServerSupported = licenseStatus.isAutomationInterfacesSupported() || isLicenseNotFound;
					this.isWebServicesSupported = licenseStatus.isAutomationInterfacesSupported() || isLicenseNotFound;
					this.isWebStartSupported = licenseStatus.isWebStartSupported() || isLicenseNotFound;
					this.isJmxServiceSupported = licenseStatus.isJmxIntegrationSupported();
					this.isWanEncryptionSupported = licenseStatus.isWanEncryptionSupported() || isLicenseNotFound;
					this.isOopCollectorSupported = licenseStatus.isOopCollectorSupported() || isLicenseNotFound;

					// Unlicensed features are cleared in the config object, not just greyed out,
					// so a feature that was on is switched off as soon as this input loads.
					// Supported features are left exactly as the config had them.
					if (serverConfig != null) {
						if (!this.isWebServerSupported) {
							serverConfig.setEnableWebServer(this.isWebServerSupported);
						}
						if (!this.isWebServicesSupported) {
							serverConfig.setEnableWebServices(this.isWebServicesSupported);
						}
						if (!this.isWebStartSupported) {
							serverConfig.setEnableWebStart(this.isWebStartSupported);
						}
						if (!this.isOopCollectorSupported) {
							serverConfig.setAllowCollectorConnections(this.isOopCollectorSupported);
						}
						// Both JMX switches are cleared together, which matches the rule in the
						// monitoring listener that management needs monitoring.
						if (!this.isJmxServiceSupported) {
							serverConfig.setEnableJmxManagement(this.isJmxServiceSupported);
							serverConfig.setEnableJmxMonitoring(this.isJmxServiceSupported);
						}
					}
				}
			}
		}
		// The component is enabled only while the inherited isEnabled and permissionGranted flags
		// both hold and a config was obtained.
		setEnabled(isEnabled && permissionGranted && serverConfig != null);
	}

	/**
	 * Builds the outer Services group holding a tab folder, with one tab per build helper. Each
	 * helper fills fields that later listeners and the license checks dereference, so all three
	 * helpers must finish before any of those run.
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// UI elements
		GridData data = null;
		GridLayout layout = null;

		// top level servicesContent composite
		Composite servicesContent = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_BOTH);

		// Maincomposite
		Group serviceGroup = new Group(servicesContent, SWT.SHADOW_ETCHED_IN);
		serviceGroup.setText("Services");
		layout = new GridLayout(1, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		serviceGroup.setLayout(layout);
		// The same GridData instance goes on both the group and the tab folder below, so both fill
		// the space they are given.
		data = new GridData(GridData.FILL_BOTH);
		serviceGroup.setLayoutData(data);

		// tabfolder
		servicesTabFolder = new TabFolder(serviceGroup, SWT.TOP);
		servicesTabFolder.setLayoutData(data);

		// general tabItem
		generalTabItem = new TabItem(servicesTabFolder, SWT.NONE);
		generalTabItem.setText("General");
		// The composite's parent must be the tab folder itself, because TabItem.setControl accepts
		// only a child of its folder.
		generalComposite = UiUtils.createComposite(servicesTabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_BOTH);
		createGeneralContent(generalComposite, contextHelp);
		generalTabItem.setControl(generalComposite);

		// management tabItem
		managementTabItem = new TabItem(servicesTabFolder, SWT.NONE);
		managementTabItem.setText("Management");
		managementComposite = UiUtils.createComposite(servicesTabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_BOTH);
		createManagementContent(managementComposite, contextHelp);
		managementTabItem.setControl(managementComposite);

		// certificates tabItem
		certificateTabItem = new TabItem(servicesTabFolder, SWT.NONE);
		certificateTabItem.setText("SSL Certificates");
		certificateComposite = UiUtils.createComposite(servicesTabFolder, SWT.NONE, 1, 4, 4, 4, 4, GridData.FILL_BOTH);
		createCertificatesTabContent(certificateComposite, contextHelp);
		certificateTabItem.setControl(certificateComposite);

		return servicesContent;
	}

	/**
	 * Builds four groups (client, agent, collector and HTTP tunnel). Each uses a five-column grid:
	 * port label, port text, address label, address text and an "(optional)" label, with
	 * checkboxes spanning all five columns. Row enablement follows the group's checkbox and, for
	 * plain rows, the inverted require-SSL flag. The method ends with the WAN-encryption license
	 * check, which may disable widgets enabled here again.
	 */
	private void createGeneralContent(Composite generalComposite, ContextHelpAreaComponent contextHelp) {
		// UI elements
		GridLayout groupLayout = UiUtils.createDefaultGridLayout(5);
		GridData data = null;

		// clientServiceGroup
		clientServiceGroup = new Group(generalComposite, SWT.SHADOW_ETCHED_IN);
		clientServiceGroup.setText("Client Service");
		clientServiceGroup.setLayout(groupLayout);
		clientServiceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The client SSL row comes first and depends only on isEnabled; no checkbox controls it.
		clientSslPortLabel = new Label(clientServiceGroup, SWT.NONE);
		clientSslPortLabel.setText("SSL Listen Port:");
		clientSslPortLabel.setEnabled(isEnabled);
		clientSslPortText = new Text(clientServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		data = new GridData();
		data.widthHint = 50;
		clientSslPortText.setLayoutData(data);
		clientSslPortText.setEnabled(isEnabled);
		// The field is filled before its modify listener is attached, so the initial value does
		// not echo back into serverConfig or trigger validation. Every build-time read of
		// serverConfig in this method is guarded by isEnabled.
		if (isEnabled) {
			clientSslPortText.setText(Integer.toString(serverConfig.getClientSSLListenPort()));
		}
		// Every edit reparses the whole text. Any exception stores -1, for example "" or "abc"
		// gives -1 and "8443" gives 8443. "99999" parses, but lies outside the validator bounds.
		// The dialog is then asked to revalidate.
		clientSslPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					serverConfig.setClientSSLListenPort(Integer.parseInt(clientSslPortText.getText()));
				} catch (Exception ex) {
					serverConfig.setClientSSLListenPort(-1);
				}
				configDialog.validateAllComponents();
			}
		});
		// On focus, the context help area shows this text, naming the server and client products.
		clientSslPortText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified port for incoming {1} SSL-connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getServerName(), Version.getClientName(), Version.getServerName()})));
		clientSslAdressLabel = new Label(clientServiceGroup, SWT.NONE);
		clientSslAdressLabel.setText("SSL Bind Address:");
		clientSslAdressLabel.setEnabled(isEnabled);
		clientSslAdressText = new Text(clientServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData();
		data.widthHint = 200;
		clientSslAdressText.setLayoutData(data);
		clientSslAdressText.setEnabled(isEnabled);
		if (isEnabled) {
			clientSslAdressText.setText(serverConfig.getClientSSLListenAddress());
		}
		// Address edits are stored verbatim, including an empty string, and then revalidation is
		// requested.
		clientSslAdressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConfig.setClientSSLListenAddress(clientSslAdressText.getText());
				configDialog.validateAllComponents();
			}
		});
		clientSslAdressText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified address for incoming {1} SSL-connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getServerName(), Version.getClientName(), Version.getServerName()})));
		Label optionalLabel = new Label(clientServiceGroup, SWT.NONE);
		optionalLabel.setText("(optional)");
		optionalLabel.setEnabled(isEnabled);

		// Checked means non-SSL connections are allowed, the inverse of the client require-SSL
		// flag. Spanning all five columns after a full five-cell SSL row puts it on its own line.
		clientAllowNoSSLConnectionsButton = new Button(clientServiceGroup, SWT.CHECK);
		clientAllowNoSSLConnectionsButton.setText("Allow non-ssl connections");
		data = new GridData();
		data.horizontalSpan = 5;
		clientAllowNoSSLConnectionsButton.setLayoutData(data);
		clientAllowNoSSLConnectionsButton.setEnabled(isEnabled);
		if (isEnabled) {
			clientAllowNoSSLConnectionsButton.setSelection(!serverConfig.isClientRequireSSL());
		}
		clientAllowNoSSLConnectionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The flag is written first and the plain row is then derived from the stored
				// value, so the row always matches serverConfig. Example: checking the box stores
				// require-SSL false and enables all five plain-row widgets, provided the page is
				// enabled.
				serverConfig.setClientRequireSSL(!clientAllowNoSSLConnectionsButton.getSelection());
				clientPortLabel.setEnabled(isEnabled && !serverConfig.isClientRequireSSL());
				clientPortText.setEnabled(isEnabled && !serverConfig.isClientRequireSSL());
				clientAdressLabel.setEnabled(isEnabled && !serverConfig.isClientRequireSSL());
				clientAdressText.setEnabled(isEnabled && !serverConfig.isClientRequireSSL());
				clientAdressOptionalLabel.setEnabled(isEnabled && !serverConfig.isClientRequireSSL());

				// License check follows every checkbox change; it touches only collector widgets,
				// so here it just re-asserts that group's restrictions.
				checkGeneralContentByLicense();
			}
		});

		// The plain client row is created after the checkbox listener that refers to it. That
		// listener reads these fields only when fired, by which time they exist.
		clientPortLabel = new Label(clientServiceGroup, SWT.NONE);
		clientPortLabel.setText("Listen Port:");
		// && stops before serverConfig when the page is disabled, so building with nothing loaded
		// does not read the config.
		clientPortLabel.setEnabled(isEnabled && !serverConfig.isClientRequireSSL());
		clientPortText = new Text(clientServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		data = new GridData();
		data.widthHint = 50;
		clientPortText.setLayoutData(data);
		clientPortText.setEnabled(isEnabled && !serverConfig.isClientRequireSSL());
		if (isEnabled) {
			clientPortText.setText(Integer.toString(serverConfig.getClientListenPort()));
		}
		clientPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					serverConfig.setClientListenPort(Integer.parseInt(clientPortText.getText()));
				} catch (Exception ex) {
					serverConfig.setClientListenPort(-1);
				}
				configDialog.validateAllComponents();
			}
		});
		clientPortText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified port for incoming {1} connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getServerName(), Version.getClientName(), Version.getServerName()})));
		clientAdressLabel = new Label(clientServiceGroup, SWT.NONE);
		clientAdressLabel.setText("Bind Address:");
		clientAdressLabel.setEnabled(isEnabled && !serverConfig.isClientRequireSSL());
		clientAdressText = new Text(clientServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData();
		data.widthHint = 200;
		clientAdressText.setLayoutData(data);
		clientAdressText.setEnabled(isEnabled && !serverConfig.isClientRequireSSL());
		if (isEnabled) {
			clientAdressText.setText(serverConfig.getClientListenAddress());
		}
		clientAdressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConfig.setClientListenAddress(clientAdressText.getText());
				configDialog.validateAllComponents();
			}
		});
		clientAdressText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified address for incoming {1}connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getServerName(), Version.getClientName(), Version.getServerName()})));
		clientAdressOptionalLabel = new Label(clientServiceGroup, SWT.NONE);
		clientAdressOptionalLabel.setText("(optional)");
		clientAdressOptionalLabel.setEnabled(isEnabled && !serverConfig.isClientRequireSSL());

		// agentServiceGroup
		agentServiceGroup = new Group(generalComposite, SWT.SHADOW_ETCHED_IN);
		agentServiceGroup.setText("Agent Service");
		agentServiceGroup.setLayout(groupLayout);
		agentServiceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The checkbox is initialised from getServerHasCollector, and its listener writes
		// setHasLocalCollector. The agent row follows the checkbox selection rather than a config
		// flag.
		allowAgentConnectionsButton = new Button(agentServiceGroup, SWT.CHECK);
		allowAgentConnectionsButton.setText(TextUtils.merge("Allow Agent Connections to {0}", new Object[]{Version.getServerName()}));
		data = new GridData();
		data.horizontalSpan = 5;
		allowAgentConnectionsButton.setLayoutData(data);
		allowAgentConnectionsButton.setEnabled(isEnabled);
		// Selection is set unconditionally here, but && leaves it unchecked without reading
		// serverConfig when the page is disabled.
		allowAgentConnectionsButton.setSelection(isEnabled && serverConfig.getServerHasCollector());
		allowAgentConnectionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				serverConfig.setHasLocalCollector(allowAgentConnectionsButton.getSelection());
				agentPortLabel.setEnabled(isEnabled && allowAgentConnectionsButton.getSelection());
				agentPortText.setEnabled(isEnabled && allowAgentConnectionsButton.getSelection());
				agentAdressLabel.setEnabled(isEnabled && allowAgentConnectionsButton.getSelection());
				agentAdressText.setEnabled(isEnabled && allowAgentConnectionsButton.getSelection());
				agentOptionalLabel.setEnabled(isEnabled && allowAgentConnectionsButton.getSelection());

				checkGeneralContentByLicense();
			}
		});

		// The agent row reads the checkbox selection set just above, so these lines must stay
		// after that setSelection call.
		agentPortLabel = new Label(agentServiceGroup, SWT.NONE);
		agentPortLabel.setText("Listen Port:");
		agentPortLabel.setEnabled(isEnabled && allowAgentConnectionsButton.getSelection());
		agentPortText = new Text(agentServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		data = new GridData();
		data.widthHint = 50;
		agentPortText.setLayoutData(data);
		agentPortText.setEnabled(isEnabled && allowAgentConnectionsButton.getSelection());
		if (isEnabled) {
			// Agent port and address live in the local collector sub-config reached through
			// getLocalCollectorConfig, not directly on serverConfig.
			agentPortText.setText(Integer.toString(serverConfig.getLocalCollectorConfig().getAgentListenPort()));
		}
		agentPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					// Same parse rule as the other ports: a failure stores -1 in the local
					// collector config before revalidation.
					serverConfig.getLocalCollectorConfig().setAgentListenPort(Integer.parseInt(agentPortText.getText()));
				} catch (Exception ex) {
					serverConfig.getLocalCollectorConfig().setAgentListenPort(-1);
				}
				configDialog.validateAllComponents();
			}
		});
		agentPortText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified port for incoming {1} connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getCollectorName(), Version.getAgentName(), Version.getCollectorName()})));
		agentAdressLabel = new Label(agentServiceGroup, SWT.NONE);
		agentAdressLabel.setText("Bind Address:");
		agentAdressLabel.setEnabled(isEnabled && allowAgentConnectionsButton.getSelection());
		agentAdressText = new Text(agentServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData();
		data.widthHint = 200;
		agentAdressText.setLayoutData(data);
		agentAdressText.setEnabled(isEnabled && allowAgentConnectionsButton.getSelection());
		if (isEnabled) {
			agentAdressText.setText(serverConfig.getLocalCollectorConfig().getAgentListenAddress());
		}
		agentAdressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConfig.getLocalCollectorConfig().setAgentListenAddress(agentAdressText.getText());
				configDialog.validateAllComponents();
			}
		});
		agentAdressText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified address for incoming {1} connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getCollectorName(), Version.getAgentName(), Version.getCollectorName()})));
		agentOptionalLabel = new Label(agentServiceGroup, SWT.NONE);
		agentOptionalLabel.setText("(optional)");
		agentOptionalLabel.setEnabled(isEnabled && allowAgentConnectionsButton.getSelection());

		// collectorServiceGroup
		collectorServiceGroup = new Group(generalComposite, SWT.SHADOW_ETCHED_IN);
		collectorServiceGroup.setText("Collector Service");
		collectorServiceGroup.setLayout(groupLayout);
		collectorServiceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The collector group has two tiers. The master checkbox enables the SSL row and the
		// non-SSL checkbox, and the plain row additionally needs non-SSL allowed.
		allowCollectorConnectionsButton = new Button(collectorServiceGroup, SWT.CHECK);
		allowCollectorConnectionsButton.setText("Allow Collector Connections");
		data = new GridData();
		data.horizontalSpan = 5;
		allowCollectorConnectionsButton.setLayoutData(data);
		allowCollectorConnectionsButton.setEnabled(isEnabled);
		if (isEnabled) {
			// Initial selection mirrors the config. setInput has already cleared this flag if
			// out-of-process collectors are unlicensed.
			allowCollectorConnectionsButton.setSelection(serverConfig.getAllowCollectorConnections());
		}
		allowCollectorConnectionsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				serverConfig.setAllowCollectorConnections(allowCollectorConnectionsButton.getSelection());
				collectorSslPortLabel.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());
				collectorSslPortText.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());
				collectorSslAdressLabel.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());
				collectorSslAdressText.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());
				collectorSslOptionalLabel.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());
				collectorAllowNoSSLConnectionButton.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());
				// Example: connections allowed with require-SSL true leaves the SSL row enabled
				// and the plain row disabled; with connections off, both rows are disabled
				// whatever the SSL flag says.
				collectorPortLabel.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
				collectorPortText.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
				collectorAdressLabel.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
				collectorAdressText.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
				collectorOptionalLabel.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
				// The enable calls above can turn the SSL widgets back on; the check disables them
				// again when WAN encryption is not licensed.
				checkGeneralContentByLicense();
			}
		});

		collectorSslPortLabel = new Label(collectorServiceGroup, SWT.NONE);
		collectorSslPortLabel.setText("SSL Listen Port:");
		// The SSL row is enabled from the master checkbox selection set above, so it must be built
		// after that checkbox.
		collectorSslPortLabel.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());
		collectorSslPortText = new Text(collectorServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		data = new GridData();
		data.widthHint = 50;
		collectorSslPortText.setLayoutData(data);
		collectorSslPortText.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());
		if (isEnabled) {
			collectorSslPortText.setText(Integer.toString(serverConfig.getCollectorSSLListenPort()));
		}
		collectorSslPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					serverConfig.setCollectorSSLListenPort(Integer.parseInt(collectorSslPortText.getText()));
				} catch (Exception ex) {
					serverConfig.setCollectorSSLListenPort(-1);
				}
				configDialog.validateAllComponents();
			}
		});
		collectorSslPortText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified port for incoming {1} SSL-connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getCollectorName(), Version.getAgentName(), Version.getServerName()})));
		collectorSslAdressLabel = new Label(collectorServiceGroup, SWT.NONE);
		collectorSslAdressLabel.setText("SSL Bind Address:");
		collectorSslAdressLabel.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());
		collectorSslAdressText = new Text(collectorServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData();
		data.widthHint = 200;
		collectorSslAdressText.setLayoutData(data);
		collectorSslAdressText.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());
		if (isEnabled) {
			collectorSslAdressText.setText(serverConfig.getCollectorSSLListenAdress());
		}
		collectorSslAdressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConfig.setCollectorSSLListenAdress(collectorSslAdressText.getText());
				configDialog.validateAllComponents();
			}
		});
		collectorSslAdressText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified address for incoming {1} connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getCollectorName(), Version.getAgentName(), Version.getServerName()})));
		collectorSslOptionalLabel = new Label(collectorServiceGroup, SWT.NONE);
		collectorSslOptionalLabel.setText("(optional)");
		collectorSslOptionalLabel.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());

		// Grid cells are placed in creation order, so this five-column checkbox sits on its own
		// line between the SSL row and the plain row.
		collectorAllowNoSSLConnectionButton = new Button(collectorServiceGroup, SWT.CHECK);
		collectorAllowNoSSLConnectionButton.setText("Allow non-ssl connections");
		data = new GridData();
		data.horizontalSpan = 5;
		collectorAllowNoSSLConnectionButton.setLayoutData(data);
		// Only usable while collector connections are allowed. The checked state is the inverse of
		// the collector require-SSL flag.
		collectorAllowNoSSLConnectionButton.setEnabled(isEnabled && allowCollectorConnectionsButton.getSelection());
		if (isEnabled) {
			collectorAllowNoSSLConnectionButton.setSelection(!serverConfig.isCollectorRequireSSL());
		}
		collectorAllowNoSSLConnectionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Updates the config first, then recomputes the plain row from both the stored
				// flag and the master checkbox.
				serverConfig.setCollectorRequireSSL(!collectorAllowNoSSLConnectionButton.getSelection());
				collectorPortLabel.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
				collectorPortText.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
				collectorAdressLabel.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
				collectorAdressText.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
				collectorOptionalLabel.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
				checkGeneralContentByLicense();
			}
		});

		collectorPortLabel = new Label(collectorServiceGroup, SWT.NONE);
		collectorPortLabel.setText("Listen Port:");
		// The plain row needs all three conditions (page enabled, non-SSL allowed and collector
		// connections allowed); && stops before the config when the page is disabled.
		collectorPortLabel.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
		collectorPortText = new Text(collectorServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		data = new GridData();
		data.widthHint = 50;
		collectorPortText.setLayoutData(data);
		collectorPortText.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
		if (isEnabled) {
			collectorPortText.setText(Integer.toString(serverConfig.getCollectorListenPort()));
		}
		collectorPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					// Same parse rule as the other ports: unparsable text stores -1 before
					// revalidation.
					serverConfig.setCollectorListenPort(Integer.parseInt(collectorPortText.getText()));
				} catch (Exception ex) {
					serverConfig.setCollectorListenPort(-1);
				}
				configDialog.validateAllComponents();
			}
		});
		collectorPortText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified port for incoming {1} connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getCollectorName(), Version.getAgentName(), Version.getServerName()})));
		collectorAdressLabel = new Label(collectorServiceGroup, SWT.NONE);
		collectorAdressLabel.setText("Bind Address:");
		collectorAdressLabel.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
		collectorAdressText = new Text(collectorServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData();
		data.widthHint = 200;
		collectorAdressText.setLayoutData(data);
		collectorAdressText.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());
		if (isEnabled) {
			collectorAdressText.setText(serverConfig.getCollectorListenAddress());
		}
		collectorAdressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConfig.setCollectorListenAddress(collectorAdressText.getText());
				configDialog.validateAllComponents();
			}
		});
		collectorAdressText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified address for incoming {1} connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getCollectorName(), Version.getAgentName(), Version.getServerName()})));
		collectorOptionalLabel = new Label(collectorServiceGroup, SWT.NONE);
		collectorOptionalLabel.setText("(optional)");
		collectorOptionalLabel.setEnabled(isEnabled && !serverConfig.isCollectorRequireSSL() && allowCollectorConnectionsButton.getSelection());

		// tunnelServiceGroup
		tunnelServiceGroup = new Group(generalComposite, SWT.SHADOW_ETCHED_IN);
		tunnelServiceGroup.setText("HTTP Tunnel Service");
		tunnelServiceGroup.setLayout(groupLayout);
		tunnelServiceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Tunnel rows follow isTunnelEnabled in serverConfig, which the listener updates before
		// reading it back.
		enableTunnelButton = new Button(tunnelServiceGroup, SWT.CHECK);
		enableTunnelButton.setText("Allow HTTP Tunnel Connections");
		data = new GridData();
		data.horizontalSpan = 5;
		enableTunnelButton.setLayoutData(data);
		enableTunnelButton.setEnabled(isEnabled);
		if (isEnabled) {
			enableTunnelButton.setSelection(serverConfig.isTunnelEnabled());
		}
		enableTunnelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The flag is written first so the enablement lines below read the new value.
				serverConfig.setTunnelEnabled(enableTunnelButton.getSelection());
				tunnelPortLabel.setEnabled(isEnabled && serverConfig.isTunnelEnabled());
				tunnelPortText.setEnabled(isEnabled && serverConfig.isTunnelEnabled());
				tunnelAdressLabel.setEnabled(isEnabled && serverConfig.isTunnelEnabled());
				tunnelAdressText.setEnabled(isEnabled && serverConfig.isTunnelEnabled());
				tunnelAdressOptionalLabel.setEnabled(isEnabled && serverConfig.isTunnelEnabled());

				checkGeneralContentByLicense();
			}
		});

		tunnelPortLabel = new Label(tunnelServiceGroup, SWT.NONE);
		tunnelPortLabel.setText("Listen Port:");
		// The tunnel row is enabled only with the page enabled and the tunnel flag set; && keeps
		// serverConfig unread otherwise.
		tunnelPortLabel.setEnabled(isEnabled && serverConfig.isTunnelEnabled());
		tunnelPortText = new Text(tunnelServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		data = new GridData();
		data.widthHint = 50;
		tunnelPortText.setLayoutData(data);
		tunnelPortText.setEnabled(isEnabled && serverConfig.isTunnelEnabled());
		if (isEnabled) {
			tunnelPortText.setText(Integer.toString(serverConfig.getTunnelListenPort()));
		}
		tunnelPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					// Same parse rule as the other ports; unparsable text becomes -1.
					serverConfig.setTunnelListenPort(Integer.parseInt(tunnelPortText.getText()));
				} catch (Exception ex) {
					serverConfig.setTunnelListenPort(-1);
				}
				configDialog.validateAllComponents();
			}
		});
		tunnelPortText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified port for incoming {1} connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getServerName(), Version.getClientName(), Version.getServerName()})));
		tunnelAdressLabel = new Label(tunnelServiceGroup, SWT.NONE);
		tunnelAdressLabel.setText("Bind Address:");
		tunnelAdressLabel.setEnabled(isEnabled && serverConfig.isTunnelEnabled());
		tunnelAdressText = new Text(tunnelServiceGroup, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData();
		data.widthHint = 200;
		tunnelAdressText.setLayoutData(data);
		tunnelAdressText.setEnabled(isEnabled && serverConfig.isTunnelEnabled());
		if (isEnabled) {
			tunnelAdressText.setText(serverConfig.getTunnelListenAddress());
		}

		tunnelAdressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConfig.setTunnelListenAddress(tunnelAdressText.getText());
				configDialog.validateAllComponents();
			}
		});
		tunnelAdressText.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				TextUtils.merge("The {0} listens at the specified address for incoming {1}connections. Note: Changes require a restart of the {2}.", new Object[]{Version.getServerName(), Version.getClientName(), Version.getServerName()})));
		tunnelAdressOptionalLabel = new Label(tunnelServiceGroup, SWT.NONE);
		tunnelAdressOptionalLabel.setText("(optional)");
		tunnelAdressOptionalLabel.setEnabled(isEnabled && serverConfig.isTunnelEnabled());

		// Runs once after all four groups exist. The check dereferences collector widgets, so
		// calling it any earlier in this method would fail.
		checkGeneralContentByLicense();
	}

	/**
	 * Applies the WAN-encryption restriction to the collector group only; with WAN encryption
	 * licensed it does nothing. Without it, each && below is false, so the SSL row and the non-SSL
	 * checkbox are disabled and the checkbox shows checked. The master checkbox stays usable only
	 * if out-of-process collectors are licensed and the page is editable.
	 */
	private void checkGeneralContentByLicense() {
		if (!isWanEncryptionSupported) {
			// Setting the selection from code raises no SWT selection event, so the collector
			// require-SSL flag in serverConfig and the plain row's enablement are not changed
			// here.
			collectorAllowNoSSLConnectionButton.setSelection(true);
			collectorAllowNoSSLConnectionButton.setEnabled(isWanEncryptionSupported && isEditable);
			collectorSslAdressLabel.setEnabled(isWanEncryptionSupported && isEditable);
			collectorSslAdressText.setEnabled(isWanEncryptionSupported && isEditable);
			collectorSslPortLabel.setEnabled(isWanEncryptionSupported && isEditable);
			collectorSslPortText.setEnabled(isWanEncryptionSupported && isEditable);
			allowCollectorConnectionsButton.setEnabled(isOopCollectorSupported && isEditable);
		}
	}

	/**
	 * Builds the web server, web services, WebStart and JMX groups. The web server checkbox gates
	 * the SSL row, the non-SSL checkbox, the plain row (which also needs non-SSL allowed), and the
	 * web services and WebStart checkboxes. WebStart VM arguments also need WebStart checked, and
	 * JMX monitoring gates JMX management. Ends with the license check, which can disable whole
	 * groups.
	 */
	private void createManagementContent(Composite managementComposite, ContextHelpAreaComponent contextHelp) {
		// UI elements
		GridLayout groupLayout = UiUtils.createDefaultGridLayout();
		// One GridData, spanning five columns and grabbing horizontal space, is shared by both JMX
		// checkboxes.
		GridData span5data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		span5data.horizontalSpan = 5;
		span5data.grabExcessHorizontalSpace = true;

		// webServerGroup
		webServerGroup = new Group(managementComposite, SWT.SHADOW_ETCHED_IN);
		webServerGroup.setText("Webserver");
		webServerGroup.setLayout(groupLayout);
		webServerGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridData data = null;
		enableServerButton = new Button(webServerGroup, SWT.CHECK);
		enableServerButton.setText("Enable Web Server");
		enableServerButton.setEnabled(isEnabled);
		// Unchecked without reading serverConfig when the page is disabled. setInput has already
		// cleared this flag when the web server is unlicensed.
		enableServerButton.setSelection(isEnabled && serverConfig.isEnableWebServer());
		enableServerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The config is written first. updateNonSslRowEnabled then reads this checkbox's
				// selection together with the non-SSL checkbox to set the plain row.
				serverConfig.setEnableWebServer(enableServerButton.getSelection());
				updateNonSslRowEnabled();
				webservicesSslPortLabel.setEnabled(isEnabled && enableServerButton.getSelection());
				webservicesSslPortText.setEnabled(isEnabled && enableServerButton.getSelection());
				webservicesSslAdressLabel.setEnabled(isEnabled && enableServerButton.getSelection());
				webservicesSslAdressText.setEnabled(isEnabled && enableServerButton.getSelection());
				webservicesOptionalLabel2.setEnabled(isEnabled && enableServerButton.getSelection());
				webservicesAllowNonSslButton.setEnabled(isEnabled && enableServerButton.getSelection());
				webservicesButton.setEnabled(isEnabled && enableServerButton.getSelection());
				// VM arguments need both WebStart and the web server checked. For example,
				// unchecking the web server disables them even if WebStart stays checked.
				webStartButton.setEnabled(isEnabled && enableServerButton.getSelection());
				webStartVmArgumentsLabel.setEnabled(isEnabled && webStartButton.getSelection() && enableServerButton.getSelection());
				webStartVmArgumentsText.setEnabled(isEnabled && webStartButton.getSelection() && enableServerButton.getSelection());

				checkManagementContentByLicense();
			}
		});

		// A separate five-column composite lines the port and address rows up independently of the
		// group's own layout.
		Composite webservicesComposite = UiUtils.createComposite(webServerGroup, SWT.NONE, 5, 0, 0, 8, 8, GridData.FILL_HORIZONTAL);
		webservicesSslPortLabel = new Label(webservicesComposite, SWT.NONE);
		webservicesSslPortLabel.setText("SSL Listen Port:");
		webservicesSslPortLabel.setEnabled(isEnabled && enableServerButton.getSelection());
		webservicesSslPortText = new Text(webservicesComposite, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		data = new GridData();
		data.widthHint = 50;
		webservicesSslPortText.setLayoutData(data);
		webservicesSslPortText.setEnabled(isEnabled && enableServerButton.getSelection());
		if (isEnabled) {
			// The SSL port field edits the HTTPS port and follows the same rule of storing -1 on a
			// parse failure.
			webservicesSslPortText.setText(Integer.toString(serverConfig.getHttpsPort()));
		}

		webservicesSslPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					int port = Integer.parseInt(webservicesSslPortText.getText());
					serverConfig.setHttpsPort(port);
				} catch (Exception ex) {
					serverConfig.setHttpsPort(-1);
				}
				configDialog.validateAllComponents();
			}
		});
		webservicesSslPortText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter the port number WebService Requests should be listened on for SSL requests or 0 if SSL requests should should be ignored. (default port number: 8021)."));
		webservicesSslAdressLabel = new Label(webservicesComposite, SWT.NONE);
		webservicesSslAdressLabel.setText("SSL Bind Address:");
		webservicesSslAdressLabel.setEnabled(isEnabled && enableServerButton.getSelection());
		webservicesSslAdressText = new Text(webservicesComposite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData();
		data.widthHint = 200;
		webservicesSslAdressText.setLayoutData(data);
		webservicesSslAdressText.setEnabled(isEnabled && enableServerButton.getSelection());
		if (isEnabled) {
			webservicesSslAdressText.setText(serverConfig.getWebServerSSLListenAddress());
		}

		// The SSL bind address is stored verbatim, then revalidation runs.
		webservicesSslAdressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConfig.setWebServerSSLListenAddress(webservicesSslAdressText.getText());
				configDialog.validateAllComponents();
			}
		});
		webservicesOptionalLabel2 = new Label(webservicesComposite, SWT.NONE);
		webservicesOptionalLabel2.setText("(optional)");
		webservicesOptionalLabel2.setEnabled(isEnabled && enableServerButton.getSelection());

		// Checked means non-SSL is allowed, the inverse of getWebServerRequiresSSL. Its
		// five-column span puts it on its own line between the two rows.
		webservicesAllowNonSslButton = new Button(webservicesComposite, SWT.CHECK);
		data = new GridData();
		data.horizontalSpan = 5;
		webservicesAllowNonSslButton.setLayoutData(data);
		webservicesAllowNonSslButton.setText("Allow non-ssl connections");
		webservicesAllowNonSslButton.setEnabled(isEnabled && enableServerButton.getSelection());
		webservicesAllowNonSslButton.setSelection(isEnabled && !serverConfig.getWebServerRequiresSSL());
		webservicesAllowNonSslButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Stores the inverted selection, then recomputes the plain row through the shared
				// helper.
				serverConfig.setWebServerRequiresSSL(!webservicesAllowNonSslButton.getSelection());
				updateNonSslRowEnabled();

				checkManagementContentByLicense();
			}
		});
		webservicesPortLabel = new Label(webservicesComposite, SWT.NONE);
		webservicesPortLabel.setText("Listen Port:");
		// The plain row needs the page enabled, the web server on and non-SSL allowed, matching
		// updateNonSslRowEnabled. Both checkboxes must exist before this line.
		webservicesPortLabel.setEnabled(isEnabled && enableServerButton.getSelection() && webservicesAllowNonSslButton.getSelection());
		webservicesPortText = new Text(webservicesComposite, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
		data = new GridData();
		data.widthHint = 50;
		webservicesPortText.setLayoutData(data);
		webservicesPortText.setEnabled(isEnabled && enableServerButton.getSelection() && webservicesAllowNonSslButton.getSelection());
		if (isEnabled) {
			webservicesPortText.setText(Integer.toString(serverConfig.getHttpPort()));
		}

		webservicesPortText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					// Same parse rule: unparsable text stores -1 as the HTTP port before
					// revalidation.
					serverConfig.setHttpPort(Integer.parseInt(webservicesPortText.getText()));
				} catch (Exception ex) {
					serverConfig.setHttpPort(-1);
				}
				configDialog.validateAllComponents();
			}
		});
		webservicesPortText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter the port number WebService Requests should be listened on for non SSL requests or 0 if non SSL requests should be ignored. (default port number: 8020)."));
		webservicesAdressLabel = new Label(webservicesComposite, SWT.NONE);
		webservicesAdressLabel.setText("Bind Address:");
		webservicesAdressLabel.setEnabled(isEnabled && enableServerButton.getSelection() && webservicesAllowNonSslButton.getSelection());
		webservicesAdressText = new Text(webservicesComposite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData();
		data.widthHint = 200;
		webservicesAdressText.setLayoutData(data);
		webservicesAdressText.setEnabled(isEnabled && enableServerButton.getSelection() && webservicesAllowNonSslButton.getSelection());
		if (isEnabled) {
			webservicesAdressText.setText(serverConfig.getWebServerListenAddress());
		}
		webservicesAdressText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				serverConfig.setWebServerListenAddress(webservicesAdressText.getText());
				configDialog.validateAllComponents();
			}
		});
		webservicesOptionalLabel1 = new Label(webservicesComposite, SWT.NONE);
		webservicesOptionalLabel1.setText("(optional)");
		webservicesOptionalLabel1.setEnabled(isEnabled && enableServerButton.getSelection() && webservicesAllowNonSslButton.getSelection());

		// webServicesGroup
		webServicesGroup = new Group(managementComposite, SWT.SHADOW_ETCHED_IN);
		webServicesGroup.setText("Web Services");
		webServicesGroup.setLayout(groupLayout);
		webServicesGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		data = new GridData(GridData.FILL_HORIZONTAL);
		webServicesGroup.setLayoutData(data);

		webservicesButton = new Button(webServicesGroup, SWT.CHECK);
		webservicesButton.setText("Enable Web Services (SOAP/REST)");
		// Enabled only while the web server is checked. Its listener only writes the flag; it does
		// not revalidate or run the license check.
		webservicesButton.setEnabled(isEnabled && enableServerButton.getSelection());
		webservicesButton.setSelection(isEnabled && serverConfig.isEnableWebServices());
		webservicesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				serverConfig.setEnableWebServices(webservicesButton.getSelection());
			}
		});

		// webStartGroup
		webStartGroup = new Group(managementComposite, SWT.SHADOW_ETCHED_IN);
		webStartGroup.setText("WebStart");
		webStartGroup.setLayout(groupLayout);
		webStartGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		webStartButton = new Button(webStartGroup, SWT.CHECK);
		webStartButton.setText("Enable WebStart");
		// Enabled only while the web server is checked. Its listener also re-derives the
		// VM-argument row.
		webStartButton.setEnabled(isEnabled && enableServerButton.getSelection());
		webStartButton.setSelection(isEnabled && serverConfig.isEnableWebStart());
		webStartButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				serverConfig.setEnableWebStart(webStartButton.getSelection());
				webStartVmArgumentsLabel.setEnabled(isEnabled && webStartButton.getSelection() && enableServerButton.getSelection());
				webStartVmArgumentsText.setEnabled(isEnabled && webStartButton.getSelection() && enableServerButton.getSelection());

				checkManagementContentByLicense();
			}
		});

		// - vmArgumentsComposite
		Composite webstartComposite = UiUtils.createComposite(webStartGroup, SWT.NONE, 2, 0, 0, 8, 8, GridData.FILL_HORIZONTAL);
		webStartVmArgumentsLabel = new Label(webstartComposite, SWT.NONE);
		webStartVmArgumentsLabel.setText("VM Arguments:");
		webStartVmArgumentsLabel.setEnabled(isEnabled && webStartButton.getSelection() && enableServerButton.getSelection());
		webStartVmArgumentsText = new Text(webstartComposite, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;
		webStartVmArgumentsText.setLayoutData(data);
		webStartVmArgumentsText.setEnabled(isEnabled && webStartButton.getSelection() && enableServerButton.getSelection());
		// Filled before the listener is attached, so loading the current arguments does not write
		// them back.
		if (isEnabled) {
			webStartVmArgumentsText.setText(serverConfig.getWebStartVmArgs());
		}

		// Any text is accepted. An exception from the setter is swallowed, and revalidation still
		// runs.
		webStartVmArgumentsText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					serverConfig.setWebStartVmArgs(webStartVmArgumentsText.getText());
				} catch (Exception ex) {
				}
				configDialog.validateAllComponents();
			}
		});

		// jmxServiceGroup
		jmxServiceGroup = new Group(managementComposite, SWT.SHADOW_ETCHED_IN);
		jmxServiceGroup.setText("JMX Service");
		jmxServiceGroup.setLayout(groupLayout);
		jmxServiceGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		jmxMonitoringButton = new Button(jmxServiceGroup, SWT.CHECK);
		jmxMonitoringButton.setText("Monitoring");
		jmxMonitoringButton.setLayoutData(span5data);
		// Also gated by the JMX license flag directly, unlike the web checkboxes, which rely on
		// the group-level license check.
		jmxMonitoringButton.setEnabled(isEnabled && isJmxServiceSupported);
		if (isEnabled) {
			jmxMonitoringButton.setSelection(serverConfig.isEnableJmxMonitoring());
		}
		// A full SelectionListener sends default selection to the same handler, so it is treated
		// the same as a normal click.
		jmxMonitoringButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				serverConfig.setEnableJmxMonitoring(jmxMonitoringButton.getSelection());
				// Unchecking monitoring disables and clears management in both the widget and the
				// config, since management requires monitoring. Re-checking monitoring enables
				// management again but leaves it unchecked.
				jmxManagementButton.setEnabled(serverConfig.isEnableJmxMonitoring());
				if (!serverConfig.isEnableJmxMonitoring()) {
					jmxManagementButton.setSelection(false);
					serverConfig.setEnableJmxManagement(false);
				}

				checkManagementContentByLicense();
			}
		});
		jmxMonitoringButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Activate or deactivate the JMX interface of this Server. Activate the JMX interface to integrate the server with other monitoring tools via standardized JMX interfaces."));

		jmxManagementButton = new Button(jmxServiceGroup, SWT.CHECK);
		jmxManagementButton.setText("Management");
		jmxManagementButton.setLayoutData(span5data);
		// Management needs the page enabled, monitoring on and a JMX license; && stops before the
		// config when the page is disabled.
		jmxManagementButton.setEnabled(isEnabled && serverConfig.isEnableJmxMonitoring() && isJmxServiceSupported);
		if (isEnabled) {
			jmxManagementButton.setSelection(serverConfig.isEnableJmxManagement());
		}
		jmxManagementButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				serverConfig.setEnableJmxManagement(jmxManagementButton.getSelection());
			}
		});
		jmxManagementButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
				"Activate or deactivate the JMX interface of this Server. Activate the JMX interface to integrate the server with other monitoring tools via standardized JMX interfaces."));

		// Runs after every group exists, because the check dereferences widgets from all four
		// groups.
		checkManagementContentByLicense();
	}

	/**
	 * Holds the plain-row rule in one place for both the web server checkbox and the non-SSL
	 * checkbox. It reads widget selections, not serverConfig, so it must run after both checkboxes
	 * exist.
	 */
	private void updateNonSslRowEnabled() {
		final boolean enabled = isEnabled && enableServerButton.getSelection() && webservicesAllowNonSslButton.getSelection();
		webservicesPortLabel.setEnabled(enabled);
		webservicesPortText.setEnabled(enabled);
		webservicesAdressLabel.setEnabled(enabled);
		webservicesAdressText.setEnabled(enabled);
		webservicesOptionalLabel1.setEnabled(enabled);
	}

	/**
	 * Called after the build and after most management checkbox changes. Disabling a group blocks
	 * input to all its children in SWT without changing each child's own enabled flag, so children
	 * keep their own state beneath a disabled group.
	 */
	private void checkManagementContentByLicense() {
		webServerGroup.setEnabled(isWebServerSupported && isEditable);
		// When the web server is unlicensed its checkbox is also disabled on its own, not just
		// through the group.
		if (!isWebServerSupported) {
			enableServerButton.setEnabled(isWebServerSupported && isEditable);
		}
		webServicesGroup.setEnabled(isWebServicesSupported && isEditable);
		webStartGroup.setEnabled(isWebStartSupported && isEditable);
		jmxServiceGroup.setEnabled(isJmxServiceSupported && isEditable);
		// Both JMX checkboxes are disabled on their own when JMX is unlicensed, on top of the
		// group being disabled.
		if (!isJmxServiceSupported) {
			jmxMonitoringButton.setEnabled(isJmxServiceSupported && isEditable);
		}
		if (!isJmxServiceSupported) {
			jmxManagementButton.setEnabled(isJmxServiceSupported && isEditable);
		}
		// The SSL lock applies only when neither WAN encryption nor web services are licensed. For
		// example, with WAN encryption licensed but web services not, this block is skipped. As
		// with the collector check, setSelection here sends no event, so serverConfig's web server
		// SSL flag is left as it was.
		if (!isWanEncryptionSupported && !isWebServicesSupported) {
			webservicesAllowNonSslButton.setSelection(true);
			webservicesAllowNonSslButton.setEnabled(isWanEncryptionSupported && isEditable);
			webservicesSslAdressLabel.setEnabled(isWanEncryptionSupported && isEditable);
			webservicesSslAdressText.setEnabled(isWanEncryptionSupported && isEditable);
			webservicesSslPortLabel.setEnabled(isWanEncryptionSupported && isEditable);
			webservicesSslPortText.setEnabled(isWanEncryptionSupported && isEditable);
		}
	}

	/**
	 * Shows the server and CA certificate details from the runtime config of the inherited input.
	 * Each text falls back to a fixed error string when the config, or that particular text, is
	 * null.
	 */
	private void createCertificatesTabContent(Composite certComposite, ContextHelpAreaComponent contextHelp) {
		certificatesGroup = new Group(certComposite, SWT.SHADOW_ETCHED_IN);
		certificatesGroup.setText("Certificates");
		certificatesGroup.setLayout(UiUtils.createDefaultGridLayout());
		certificatesGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		serverCertLabel = new Label(certificatesGroup, SWT.NONE);
		serverCertLabel.setText("Server Certificate");

		// One GridData is used for both text areas, so the CA area gets the same eight-line height
		// computed from the certificate field's line height.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		serverCertText = new Text(certificatesGroup, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		data.heightHint = serverCertText.getLineHeight() * 8;
		serverCertText.setLayoutData(data);
		serverCertText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Details of the certificate the server is using for communication with clients and collectors."));
		serverCALabel = new Label(certificatesGroup, SWT.NONE);
		serverCALabel.setText("Certificate Authority");
		serverCAText = new Text(certificatesGroup, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		serverCAText.setLayoutData(data);

		serverCAText.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Details of the Certificate Authority that has signed the certificate of the server. Clients and Collectors need to have the same CA certificate in their keystore for ssl enabled communication."));

		// input is dereferenced without a check, so a non-null input must be set before
		// createContent runs.
		ServerConnectionRuntimeConfig cfg = input.getServerConnectionRuntimeConfig();

		String certText = "error getting server certificate";
		String caText = "error getting server-ca certificate";

		// Each certificate text is replaced only when present, so a config with just one of them
		// shows the error string for the other.
		if (cfg != null) {
			if (cfg.getServerCACertificateText() != null) {
				caText = cfg.getServerCACertificateText();
			}
			if (cfg.getServerCertificateText() != null) {
				certText = cfg.getServerCertificateText();
			}
		}

		// The texts are set once at build time and have no listeners; a later setInput call does
		// not refresh them.
		serverCAText.setText(caText);
		serverCertText.setText(certText);
	}

	/**
	 * No config class is supplied for this component; the method always returns null.
	 */
	protected Class<?> getConfigClass() {
		return null;
	}

	/**
	 * Checks ports in a fixed order and returns the first message, or null when every port passes,
	 * when the page is disabled, or when there is no config. Ports of disabled rows are still
	 * checked: a collector port of -1 fails even when collector connections are switched off.
	 */
	@Override
	public String validate() {

		String errorMessage;

		// do not validate config data if fields are disabled
		if (isEnabled && serverConfig != null) {

			errorMessage = null;

			// A non-null result from isValid is treated as the error message and returned at once,
			// so later ports are not checked.
			errorMessage = clientPortValidator.isValid(serverConfig.getClientListenPort());
			if (errorMessage != null) {
				return errorMessage;
			}

			errorMessage = clientSslPortValidator.isValid(serverConfig.getClientSSLListenPort());
			if (errorMessage != null) {
				return errorMessage;
			}

			// The agent port is read from the local collector sub-config, where the agent text
			// field writes it.
			errorMessage = agentPortValidator.isValid(serverConfig.getLocalCollectorConfig().getAgentListenPort());
			if (errorMessage != null) {
				return errorMessage;
			}

			errorMessage = webservicePortValidator.isValid(serverConfig.getHttpPort());
			if (errorMessage != null) {
				return errorMessage;
			}

			errorMessage = webserviceSslPortValidator.isValid(serverConfig.getHttpsPort());
			if (errorMessage != null) {
				return errorMessage;
			}

			errorMessage = collectorSslPortValidator.isValid(serverConfig.getCollectorSSLListenPort());
			if (errorMessage != null) {
				return errorMessage;
			}
			// The last check's result is returned as is, so null here means every port passed.
			errorMessage = collectorPortValidator.isValid(serverConfig.getCollectorListenPort());
			return errorMessage;

		}
		return null;
	}

	/**
	 * Write access to the server config is the only permission this page requires.
	 */
	@Override
	protected Permission[] getRequiredPermissions() {
		return new Permission[]{Permission.WriteServerConfig};
	}

	/**
	 * Picks one hint. Missing permission comes before isEnabled being false, which comes before
	 * the license notes; the general configure hint shows only when nothing is restricted.
	 */
	@Override
	public void setFocus() {
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change services.");
			return;
		}
		if (!isEnabled) {
			setHintBoxText(TextUtils.merge("Please connect to {0}.", new Object[]{Version.getServerName()}));
			return;
		}

		// Builds a sentence from clauses joined with " and ". Example: WAN encryption and
		// out-of-process collector unlicensed with all automation flags true gives "change Wan
		// Encryption settings and change Out Of Process Collector Settings".
		String licenseMessage = "";
		// JMX counts as an automation interface here. With no license found, setInput makes JMX
		// false while the others are true, so this clause still appears.
		if (!(isWebServerSupported && isWebServicesSupported && isWebStartSupported && isJmxServiceSupported)) {
			licenseMessage += "change settings of Automation Interfaces";
		}
		if (!isWanEncryptionSupported) {
			if (licenseMessage.length() > 0) {
				licenseMessage += " and ";
			}
			licenseMessage += "change Wan Encryption settings";
		}
		if (!isOopCollectorSupported) {
			if (licenseMessage.length() > 0) {
				licenseMessage += " and ";
			}
			licenseMessage += "change Out Of Process Collector Settings";
		}

		if (licenseMessage.length() > 0) {
			licenseMessage += ".";
			// The edition name is quoted when a license status exists. Without one, the two
			// surrounding spaces remain next to each other in the message.
			String message = "Sorry, your license " + (licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "") + " does not allow to " + licenseMessage + " ";
			setHintBoxText(message + "If you want to enable this feature press F1.");
		} else {
			setHintBoxText(TextUtils.merge("Configure Services of {0}.", new Object[]{Version.getServerName()}));
		}
	}
}
