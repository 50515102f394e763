/*
 * Shows the browser diagnostics preferences as a modal, resizable dialog with tabs, editing the
 * server and client configuration objects held by BrowserDiagnostics. The general and network tabs
 * are always built, and the client and advanced agent tabs are added only in debug mode. Every
 * tab's component writes into the same serverConfig and clientConfig fields, so edits are shared
 * across tabs. On OK the network tab's values are copied into the config, both configs are applied
 * to the running server and client, then stored, and the HTTP proxy settings are refreshed before
 * the dialog closes.
 */
package com.dynatrace.diagnostics.browser.client.preferences;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.HttpProxy;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.ServerConfiguration;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.io.IOException;
import java.net.BindException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class PreferencesDialog extends ConfigurationDialog {
	
	/**
	 * Taken once when the dialog is created; every tab edits this same instance, and okPressed
	 * hands it back to the server.
	 */
	private ServerConfiguration serverConfig = BrowserDiagnostics.SERVER.getConfig();
	private AgentConfigComponent agentConfigComponent;
	private ServerConfigComponent serverConfigComponent;
	private ClientConfigComponent clientConfigComponent;
	private NetworkConfigComponent networkConfigComponent;

	/**
	 * Taken once when the dialog is created and shared by the general and client tabs; okPressed
	 * hands it back to the client.
	 */
	private ClientConfiguration clientConfig = BrowserDiagnostics.CLIENT.getConfig();
	
	public PreferencesDialog(Shell parentShell) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
	}
	
	@Override
	protected Point getDefaultShellSize() {
		// Opening size in pixels; initContent sets a smaller minimum of 420 by 620, so the user
		// can shrink the dialog only that far.
		return new Point(570, 700);
	}

	@Override
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/configure.gif");
	}

	@Override
	protected String getTitleText() {
		return MessageConstants.PREFERENCES_TITLE;
	}

	@Override
	protected void initContent(Composite parent) {
		setTitle(MessageConstants.PREFERENCES_HEADER);
		getShell().setMinimumSize(new Point(420, 620));
		Composite container = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 4, 0, 0, GridData.FILL_BOTH);
		TabFolder folder = new TabFolder(container, SWT.TOP);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		createGeneralPreferences(folder);
		createNetworkPreferences(folder);
		// The client and advanced agent tabs exist only in debug mode, so clientConfigComponent
		// and agentConfigComponent stay null otherwise.
		if (ClientUtils.isDebugMode()) {
			createClientPreferences(folder);
			createAgentPreferences(folder);
		}

	}
	
	private void createClientPreferences(TabFolder folder) {
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		clientConfigComponent = new ClientConfigComponent(clientConfig, serverConfig);
		clientConfigComponent.createContent(composite);
		TabItem tab = new TabItem(folder, SWT.NONE);
		tab.setText(MessageConstants.PREFERENCES_TAB_CLIENT);
		tab.setControl(composite);
	}
	
	private void createGeneralPreferences(TabFolder folder) {
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		serverConfigComponent = new ServerConfigComponent(this, serverConfig, clientConfig);
		serverConfigComponent.createContent(composite);
		TabItem tab = new TabItem(folder, SWT.NONE);
		tab.setText(MessageConstants.PREFERENCES_TAB_GENERAL);
		tab.setControl(composite);
	}

	private void createNetworkPreferences(TabFolder folder) {
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		networkConfigComponent = new NetworkConfigComponent(this, serverConfig);
		networkConfigComponent.createContent(composite);
		TabItem tab = new TabItem(folder, SWT.NONE);
		tab.setText(MessageConstants.PREFERENCES_TAB_AGENT);
		tab.setControl(composite);
	}
	
	private void createAgentPreferences(TabFolder folder) {
		final ScrolledComposite scrollComposite = new ScrolledComposite(folder, SWT.V_SCROLL);
		Composite composite = new Composite(scrollComposite, SWT.NONE);
		scrollComposite.setContent(composite);
		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The advanced tab edits the agent configuration reached through serverConfig, so its
		// changes are applied and stored together with serverConfig on OK.
		agentConfigComponent = new AgentConfigComponent(serverConfig.getAgentConfig());
		agentConfigComponent.createContent(composite);
		TabItem tab = new TabItem(folder, SWT.NONE);
		tab.setText(MessageConstants.PREFERENCES_TAB_AGENT_ADVANCED);
		tab.setControl(scrollComposite);
		// This must run after createContent, because the minimum size is the content's preferred
		// size. With expandHorizontal and expandVertical set, the vertical scrollbar appears once
		// the tab is shorter than that size.
		scrollComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));	
	}
	
	@Override
	public void validateAllComponents() {
		String error = null;
		// Only the network tab is validated. A null result means no error, and setValidInput(null)
		// marks the input as valid.
		if (networkConfigComponent != null) {
			error = networkConfigComponent.validateComponent();
		}
		if (error != null) {
			setValidInput(error);
		} else {
			setValidInput(null);
		}
	}
	
	@Override
	protected Control createHelpControl(Composite parent) {
		Control c = super.createHelpControl(parent);
		// The inherited help control is still created but made invisible.
		c.setVisible(false);		
		return c;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only the OK button is created for the button bar, and its initial enabled state comes
		// from isOkButtonInitialEnabled.
		okButton = createButton(parent, OK, getOkButtonLabel(), isOkDefaultButton());
		enableOkButton(isOkButtonInitialEnabled());
	}
	
	@Override
	protected void okPressed() {
		// Copies the network tab's values into serverConfig first, so the update below applies
		// them too.
		networkConfigComponent.updateConfig();
		try {
			// The server is updated before the client, so if the server throws, the client update
			// is skipped. A BindException means the agent port could not be opened; the message
			// shows the port from the server's current config.
			BrowserDiagnostics.SERVER.updateConfig(serverConfig);
			BrowserDiagnostics.CLIENT.updateConfig(clientConfig);
		} catch (BindException e) {
			MessageBox messageBox = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_ERROR | SWT.OK);
			messageBox.setText(MessageConstants.MESSAGE_TEXT_WARNING);
			messageBox.setMessage("Could not bind to agent port (" + BrowserDiagnostics.SERVER.getConfig().getAgentPort() + ")");
			messageBox.open();
		} catch (Exception e) {
			ClientComposite.handleException(e);
		}
		// Storing and refreshing the proxy run even if applying failed above. The dialog then
		// closes, unless storing fails, which is reported and keeps the dialog open.
		try {
			serverConfig.store();
			clientConfig.store();
			HttpProxy.refreshProxyConfiguration();
		} catch (IOException e) {
			ClientComposite.handleException(e);
			return;
		}
		super.okPressed();
	}
}
